/*
 * Handles a tap on the spin image. It spins the image, and when the animation ends (through
 * SpinAnimEndListener) it requests the new-user reward; a positive reward shows a result overlay
 * with the formatted amount and a button to the mall page. The final fields give the end listener
 * access to the spin overlay, which it dismisses, and to the fragment, which shows the result and
 * navigates. A positive reward also marks the stored config as a new user and saves it.
 */
package app.ui.dialog;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.lib.helper.SpanBuilder;
import lib.common.base.util.MoneyFormat;
import event.report.ReasonReporter;
import app.presenter.BaseObserver;
import app.remote.api.ConfigApi;
import app.share.media.stat.EventTracker;
import modules.app.core.helper.common.WebUrls;

import com.android.base.controller.BaseFragment;
import com.android.base.net.exception.ApiException;
import com.android.base.view.Overlay;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.remote.model.VmConf;
import com.bravatro.zoulukanshijie.remote.model.VmResultInt;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserManor;

public final class SpinClickListener implements View.OnClickListener {
    public final ImageView imageView;
    public final Overlay dialog;
    public final BaseFragment fragment;

    public SpinClickListener(ImageView imageView, Overlay dialog, BaseFragment fragment) {
        this.imageView = imageView;
        this.dialog = dialog;
        this.fragment = fragment;
    }

    /**
     * Static entry point used by the animation end listener to start the reward request.
     */
    public static void runTask(SpinClickListener spinClickListener) {
        spinClickListener.requestNewUserTask();
    }

    public final void requestNewUserTask() {
        ConfigApi.getInstance().getRedBag()
                .subscribe(new BaseObserver<VmResultInt>(null) {
                    @Override
                    public void onApiError(ApiException e) {
                        super.onApiError(e);
                        // Failures are reported under the "newUserTask" reason together with the
                        // error's display message.
                        ReasonReporter.reportGold("newUserTask", e.getDisplayMessage());
                    }

                    @Override
                    public void onSuccess(VmResultInt vm) {
                        int reward = vm.result;
                        // Only a positive amount shows the result overlay and sets the new-user
                        // flag. Zero or a negative amount is reported as a reason with the raw
                        // number, and no overlay appears.
                        if (reward > 0) {
                            Overlay overlay = Overlay.create(R.layout.dialog_spin_result).cancelable(false);
                            overlay.setViewBinder((dialog, view) -> {
                                        View.OnClickListener listener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View it) {
                                                switch (it.getId()) {
                                                    case R.id.btn_go:
                                                        // Opens the mall page in the in-app browser from the
                                                        // fragment, then closes the result overlay.
                                                        fragment.open(BrowserManor.newInstance(WebUrls.buildUrl("mall.html")));
                                                        EventTracker.trackClick("", "");
                                                        DialogHelper.dismiss(dialog);
                                                        break;

                                                    case R.id.close:
                                                        EventTracker.trackClick("", "");
                                                        DialogHelper.dismiss(dialog);
                                                        break;
                                                }
                                            }
                                        };
                                        view.findViewById(R.id.btn_go).setOnClickListener(listener);
                                        view.findViewById(R.id.close).setOnClickListener(listener);
                                        TextView tvMoney = view.findViewById(R.id.tv_money);
                                        String coin = MoneyFormat.format(vm.result);
                                        // Formats the reward and applies size 18 to the range from
                                        // length minus 1 to length, which is the final character
                                        // only. For example, a 4-character string gets the span on
                                        // index 3.
                                        tvMoney.setText(SpanBuilder.of(coin).size(18, coin.length() - 1, coin.length()).build());

                                        EventTracker.trackShow("");
                                    });
                            overlay.show(fragment.getHostActivity());
                            // The new-user flag is saved as soon as the overlay is shown, whether
                            // the user then presses go or close.
                            VmConf conf = VmConf.get();
                            conf.newUser = true;
                            conf.remember();
                        } else {
                            ReasonReporter.reportGold("newUserTask", String.valueOf(vm.result));
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each tap builds a new animator with its own end listener, so every tap that finishes its
        // animation sends its own reward request.
        ObjectAnimator animator = SpinDialogs.spin(imageView);
        animator.addListener(new SpinAnimEndListener(this));
        animator.start();
        EventTracker.trackClick("", "");
    }
}
