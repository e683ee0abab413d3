/*
 * Shows a non-cancelable reward overlay that pairs the reward text with a feed ad, and shows it
 * from inside the constructor. Binding the view starts a rotating image, a three-second countdown
 * on the close label and an ad load. The close label becomes clickable when the countdown ends or
 * when the loader reports a result, and that result also hides the ad container. A rendered ad
 * gets a cycling gradient, and dismissal tears down the animator, timer, gradient and loader
 * before it calls the TipCallback.
 */
package app.ui.overlay.ad;

import android.animation.Animator;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ad.config.AdEnvironment;
import ad.render.AdRenderer;
import app.ad.sdk.AdSdkInitializer;
import app.ad.view.ImageAdLoader;
import app.share.media.Disposer;
import app.share.media.stat.EventTracker;
import app.ui.anim.GradientCycler;
import app.ui.dialog.DialogHelper;
import lib.base.core.common.TipCallback;
import base.util.DimenUtil;
import ui.util.AnimatorUtils;

import com.android.base.controller.BaseFragment;
import com.android.base.view.ColorfulButton;
import com.android.base.view.Overlay;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.remote.model.VmConf;

import java.text.DecimalFormat;
import java.text.MessageFormat;

public class AdOverlayPresenter {

    /**
     * TYPE_NAME makes the headline show amountText; any other type, TYPE_AMOUNT included, shows
     * the integer amount.
     */
    public static int TYPE_AMOUNT = 0;
    public static int TYPE_NAME = 4;

    public Overlay overlay;
    public BaseFragment fragment;
    public CountDownTimer countDownTimer;
    public Animator animator;
    public ImageAdLoader adLoader;
    public GradientCycler gradient;

    public String tag = "";
    public int amount;
    public int type;
    public final String amountText;

    /**
     * In hundredths: a value above zero adds a second line, and zero or less hides it.
     */
    public final int rewardRate;
    public TipCallback listener;

    /**
     * Passes rewardRate 0 and an empty amountText, so the second line is hidden and TYPE_NAME
     * would show a blank amount.
     */
    public static AdOverlayPresenter create(
            BaseFragment fragment,
            int amount,
            String tag, int type, int id
    ){
        return new AdOverlayPresenter(fragment, amount,tag, type, id, 0, "");
    }

    public static AdOverlayPresenter createWithSlot(
            BaseFragment fragment,
            int amount,
            String tag,
            int type, int id,
            int rewardRate,
            String amountText
    ) {
        return new AdOverlayPresenter(fragment, amount, tag, type, id, rewardRate, amountText);
    }

    public View.OnClickListener closeClickListener = view -> {
        if (view.getId() == R.id.oa_tv_close) {
            DialogHelper.dismiss(overlay);
            EventTracker.trackClick(tag, "");
        }
    };

    public AdOverlayPresenter withRewardRate(int rewardRate) {
        return this;
    }

    public AdOverlayPresenter(
            BaseFragment fragment,
            int amount,
            String tag, int type, int id,
            int rewardRate,
            String amountText
    ) {
        this.fragment = fragment;
        this.amount = amount;
        this.tag = tag;
        this.type = type;
        this.rewardRate = rewardRate;
        this.amountText = amountText;

        // The overlay is built and shown here, so withListener, chained after construction, only
        // affects the dismiss callback.
        buildOverlay();
    }

    public AdOverlayPresenter withListener(TipCallback callback) {
        this.listener = callback;
        return this;
    }

    public final void buildOverlay() {
        Overlay overlay = Overlay.create(R.layout.overlay_ad)
                .cancelable(false);
        overlay.setViewBinder(new Overlay.ViewBinder() {

            @Override
            public void bind(Overlay overlay, View view) {
                EventTracker.trackShow(tag);

                ImageView imv = view.findViewById(R.id.oa_iv);
                TextView gold_tv = view.findViewById(R.id.oa_gold_tv);
                TextView amount_tv = view.findViewById(R.id.oa_amount_tv);
                TextView rate_tv = view.findViewById(R.id.oa_rate_tv);
                TextView clickAd_tv = view.findViewById(R.id.oa_click_tv);
                clickAd_tv.setVisibility(View.GONE);
                ColorfulButton sure = view.findViewById(R.id.oa_sure);
                sure.setVisibility(View.GONE);
                // 广告位
                ViewGroup adContainer = view.findViewById(R.id.oa_ad_container);
                TextView bottomTips = view.findViewById(R.id.oa_ad_tips);
                ImageView close = view.findViewById(R.id.oa_close);
                TextView close_tv = view.findViewById(R.id.oa_tv_close);

                if (type == TYPE_NAME) {
                    // MessageFormat formats a number with the default locale's grouping, so amount
                    // 12000 shows as "+12,000" in an English locale; amountText is inserted as
                    // given.
                    gold_tv.setText(MessageFormat.format("+{0}{1}", amountText, ""));
                } else {
                    gold_tv.setText(MessageFormat.format("+{0}{1}", amount, ""));
                }

                if (rewardRate > 0) {
                    // Example: rewardRate 250 gives 2.5, which the 0.00 pattern writes as "2.50".
                    float cost = rewardRate / 100f;
                    amount_tv.setText(MessageFormat.format("+{0}{1}", new DecimalFormat("0.00").format(cost), ""));
                    amount_tv.setTextColor(App.resources().getColor(R.color.colorAccent));

                    DimenUtil.show(amount_tv);
                    amount_tv.setTextSize(31);
                    DimenUtil.setMarginsRes(rate_tv,
                            R.dimen.dp_17, R.dimen.dp_20, R.dimen.dp_17, R.dimen.dp_18_7);
                } else {
                    DimenUtil.hide(amount_tv);
                }
                gold_tv.setTextColor(App.resources().getColor(R.color.colorAccent));
                gold_tv.setTextSize(31);
                DimenUtil.setMarginsRes(gold_tv,
                        R.dimen.dp_17, R.dimen.dp_23, R.dimen.dp_17, R.dimen.dp_18_7);
                DimenUtil.setMarginsRes(amount_tv,
                        R.dimen.dp_17, R.dimen.dp_13_5, R.dimen.dp_17, R.dimen.dp_49);
                DimenUtil.show(rate_tv);

                animator = AnimatorUtils.startRotation(imv);
                startCountdown(close_tv);

                // Both sizes shrink as density grows: at density 2.0 the width argument is 74306.
                ImageAdLoader imageAdLoader = ImageAdLoader.create(
                        fragment,
                        tag,
                        0,
                        adContainer,
                        AdEnvironment.feedId,
                        (int) (148613.0f / DimenUtil.density),
                        (int) (107776.0f / DimenUtil.density)
                );
                // When an ad arrives, a renderer for its render type draws it into the container.
                // The callback passed to bindListener dismisses the overlay, and picking a dislike
                // option hides the container.
                imageAdLoader.setLoadCallback(ad -> {
                    AdRenderer adRenderer = AdSdkInitializer.createRendererChecked(ad.getRenderType());
                    adRenderer.setListener(() -> {
                        // Types 1007 and 1014 get 15 px padding, which leaves the container's
                        // gradient background visible around the ad. Other types run the gradient
                        // on the inner ad_view and shift the tips and close label by
                        // multiAdDistance.
                        if (ad.getAdType() == 1007
                                || ad.getAdType() == 1014) {
                            adContainer.setPadding(15, 15, 15, 15);
                            gradient = new GradientCycler();
                            gradient.withView(adContainer).start();
                        } else {
                            int offset = VmConf.get().multiAdDistance;
                            // Example: multiAdDistance 6 gives the tips a bottom margin of 10 and
                            // the close label a top margin of 6.
                            DimenUtil.setMargins(bottomTips, 0, 15, 0, 16 - offset);
                            DimenUtil.setMargins(close_tv, 0, offset, 0, 0);

                            ViewGroup adView = adContainer.findViewById(R.id.ad_view);
                            gradient = new GradientCycler();
                            gradient.withView(adView).start();
                        }
                    });
                    adRenderer.bindListener(() -> DialogHelper.dismiss(overlay));
                    adRenderer.render(ad, fragment, adContainer);
                    ad.setDislikeListener(new DislikeListener(adContainer));
                });
                // This and the countdown's onFinish both wire the close label; whichever runs
                // later replaces the listener, and both dismiss and record the same click.
                imageAdLoader.setResultCallback(result -> {
                    bindCloseButton(close_tv);

                    Disposer.dispose(countDownTimer);
                    DimenUtil.hide(adContainer);
                });
                imageAdLoader.loadAd(false);

                adLoader = imageAdLoader;
            }

        });
        overlay.setResumeListener(() -> {
            if (null != adLoader) {
                adLoader.resume();
            }
        });
        // Stops the rotation and the countdown first, then the gradient timer and the loader, and
        // calls the caller's callback last.
        overlay.setDismissListener(() -> {
            AnimatorUtils.cancelAll(animator);
            Disposer.dispose(countDownTimer);

            if (null != gradient) {
                gradient.stop();
                gradient = null;
            }
            if (adLoader != null) {
                adLoader.destroy();
            }
            if (null != listener) listener.onTip();
        });
        overlay.show(fragment.getHostActivity());
        this.overlay = overlay;
    }

    public void bindCloseButton(TextView close_tv) {
        close_tv.setText("");
        close_tv.setOnClickListener(view -> {
            DialogHelper.dismiss(overlay);
            EventTracker.trackClick(tag, "");
        });
    }

    public final void startCountdown(TextView close_tv) {
        // The first tick, near 3100 ms, shows 3, and later ticks show 2 and 1; the division
        // truncates, so 2099 ms shows 2.
        countDownTimer = new CountDownTimer(3100, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                close_tv.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                close_tv.setText("");
                close_tv.setOnClickListener(closeClickListener);
            }
        };
        countDownTimer.start();
    }
}
