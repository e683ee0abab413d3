/*
 * Shows a non-cancelable reward overlay as soon as create runs, with an icon and a rotating
 * backdrop chosen by style and a text built from amount. Both close buttons dismiss it and record
 * a click. On dismissal the rotation is cancelled and the optional TipCallback runs. The overlay
 * is already showing when setCallback is chained after create, so the callback only runs if it is
 * set before the user closes the overlay.
 */
package app.ui.overlay;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ui.util.AnimatorUtils;
import app.share.media.stat.EventTracker;
import app.ui.anim.GradientCycler;
import app.ui.dialog.DialogHelper;
import lib.base.core.common.TipCallback;

import com.android.base.controller.BaseFragment;
import com.android.base.view.Overlay;
import com.bravatro.zoulukanshijie.R;

public class RewardOverlayPresenter {

    public int amount;
    public int style;
    public BaseFragment fragment;
    public GradientCycler gradient;

    public Animator animator;
    public Overlay overlay;

    public String tag = "";
    public TipCallback callback;

    public static RewardOverlayPresenter create(
            BaseFragment fragment,
            int amount,
            int style
    ) {
        RewardOverlayPresenter presenter = new RewardOverlayPresenter();
        presenter.fragment = fragment;
        presenter.amount = amount;
        presenter.style = style;
        presenter.tag = (1 == style) ? "" : "";

        presenter.buildOverlay();

        return presenter;
    }

    public final void buildOverlay() {
        Overlay overlay = Overlay.create(R.layout.overlay_reward)
                .cancelable(false);
        overlay.setViewBinder(new Overlay.ViewBinder() {

            @Override
            public void bind(Overlay overlay, View view) {
                EventTracker.trackShow(tag);

                ImageView ivRotate = view.findViewById(R.id.or_iv_1);
                ImageView ivIcon = view.findViewById(R.id.or_iv_2);
                TextView tv = view.findViewById(R.id.or_tv);
                ImageView cancel = view.findViewById(R.id.or_iv_cancel_1);
                ImageView next = view.findViewById(R.id.or_iv_cancel_2);

                cancel.setOnClickListener(listener);
                next.setOnClickListener(listener);

                if (1 == style) {
                    ivIcon.setImageResource(R.mipmap.rw_bonus);
                    ivRotate.setImageResource(R.mipmap.rw_fx_tagh);
                } else {
                    ivIcon.setImageResource(R.mipmap.rw_water);
                    ivRotate.setImageResource(R.mipmap.rw_fx_wave);
                }
                // The Animator is kept so that the dismiss listener can cancel the rotation.
                animator = AnimatorUtils.startRotation(ivRotate);

                tv.setText("" + amount + (1 == style ? "" : ""));
            }

            // As a field of the anonymous binder it is set up before bind runs, so it is non-null
            // when given to the buttons. Both ids lead to the same dismiss and click record.
            public View.OnClickListener listener = view -> {
                int id = view.getId();
                if (id == R.id.or_iv_cancel_1) {
                    DialogHelper.dismiss(RewardOverlayPresenter.this.overlay);
                    EventTracker.trackClick(tag, "");
                } else if (id == R.id.or_iv_cancel_2) {
                    DialogHelper.dismiss(RewardOverlayPresenter.this.overlay);
                    EventTracker.trackClick(tag, "");
                }
            };
        });
        // Runs on every dismissal: it stops the rotation, releases any gradient, and only then
        // notifies the caller.
        overlay.setDismissListener(() -> {
            AnimatorUtils.cancelAll(animator);

            if (null != gradient) {
                gradient.stop();
                gradient = null;
            }
            if (null != callback) {
                callback.onTip();
            }
        });
        overlay.show(fragment.getHostActivity());
        // Stored after show, and the click listener reads it only at click time.
        this.overlay = overlay;
    }

    public RewardOverlayPresenter setCallback(TipCallback callback) {
        this.callback = callback;
        return this;
    }
}
