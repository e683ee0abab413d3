/*
 * Builds and shows a reward-video prompt as soon as it is constructed: the view binder fills texts
 * from the VideoRewardOption, spins a decoration, binds the confirm button, loads an image ad into
 * its container and starts a countdown that gates the close label. The confirm button either plays
 * a reward video through playVideo or, when no views remain and the tip is shown, spends a coupon
 * through the callback. The animator, ad loader, gradient and timer fields are shared between the
 * binder and the dismiss listener, which releases them.
 */
package app.reward.video.overlay;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import lib.base.core.common.TipCallback;
import base.util.DimenUtil;
import lib.base.core.util.ToastUtil;
import app.ad.sdk.AdSdkInitializer;
import ad.callback.SingleCallback;
import ad.config.AdEnvironment;
import ad.config.AdPreloader;
import app.ad.view.ImageAdLoader;
import app.ad.view.RewardVideoAdLoader;
import ad.render.AdRenderer;
import ui.util.AnimatorUtils;
import core.app.main.click.ThrottledClickListener;
import app.ui.dialog.DialogHelper;
import app.ui.anim.GradientCycler;
import app.share.media.Disposer;
import app.share.media.stat.EventTracker;

import com.android.base.controller.BaseFragment;
import com.android.base.view.ColorfulButton;
import com.android.base.view.Overlay;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.remote.model.VmConf;

import java.text.MessageFormat;

public class RewardVideoDialog {

    /**
     * Assigned only after show returns; the button handlers use it to dismiss the prompt.
     */
    public Overlay overlay;

    /**
     * Created when an ad renders; stopped and cleared on dismiss.
     */
    public GradientCycler gradient;

    public BaseFragment fragment;

    public final String title;
    /**
     * Daily views left as a decimal string; bindButton parses it, so non-numeric text throws
     * NumberFormatException.
     */
    public final String remainingCount;
    /**
     * Label passed to the click and show tracking events.
     */
    public final String source;

    public final TipCallback couponCallback;
    /**
     * Coupons held; zero or less makes the coupon button show a toast instead of calling
     * couponCallback.
     */
    public final int couponCount;
    public final VideoRewardOption reward;

    public Animator animator;
    public ImageAdLoader adLoader;
    /**
     * Gates the close label; disposed on dismiss or when the ad loader reports its result.
     */
    public CountDownTimer countDownTimer;

    public RewardVideoDialog(@NonNull BaseFragment fragment, String title, String remainingCount, String source,
                             int couponCount, VideoRewardOption reward, TipCallback couponCallback) {
        this.fragment = fragment;
        this.title = title;
        this.remainingCount = remainingCount;
        this.source = source;
        this.couponCallback = couponCallback;
        this.couponCount = couponCount;
        this.reward = reward;

        // Showing happens inside construction, so creating an instance is enough to display the
        // prompt.
        initOverlay();
    }

    public final void bindButton(final ColorfulButton btnConfirm) {

        // Chooses between two click behaviours. Example: remainingCount "0" with a tip-visible
        // option gives the coupon branch, while WatchVideoDoubleLocked, whose tip is hidden, still
        // plays a video at 0.
        final int rest = Integer.parseInt(remainingCount);
        if (rest > 0 || !reward.isTipVisible()) {
            btnConfirm.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    playVideo();

                    // Type 6 logs a fixed event instead of the option's event id.
                    if (reward.getType() == 6)
                        EventTracker.trackClick("", "", "当前宠物最高等级");
                    else
                        EventTracker.trackClick(reward.getEventId(), "", source);

                }
            });
        } else {
            if (reward.getType() == 3)
                btnConfirm.setText("");
            else
                btnConfirm.setText("");
            // The coupon branch swaps the button background to the coupon image.
            DimenUtil.applyBackground(btnConfirm, R.mipmap.bg_btn_coupon, 1);
            btnConfirm.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    EventTracker.trackClick(reward.getEventId(), "", source);

                    // The prompt is dismissed after this click whether or not a coupon was
                    // available.
                    if (couponCount <= 0) {
                        ToastUtil.show("邀请券数量不足");
                    } else {
                        if (couponCallback != null) {
                            couponCallback.onTip();
                        }
                    }
                    if (overlay != null)
                        overlay.dismiss();
                }
            });
        }
    }

    /**
     * Turns the countdown label into the close control; reached from the countdown's finish and
     * from the ad loader's result callback, whichever comes first.
     */
    public void bindDismissButton(TextView view) {
        view.setText("");
        view.setOnClickListener(v -> {
            DialogHelper.dismiss(overlay);
            if (reward.getType() == 6)
                EventTracker.trackClick("", "");
            else
                EventTracker.trackClick(reward.getEventId(), "", source);
        });
    }

    @SuppressLint("")
    public final void initOverlay() {
        Overlay overlay = Overlay.create(R.layout.overlay_reward_video).cancelable(false);
        overlay.setViewBinder((dialogOverlay, view) -> {
            EventTracker.trackShow(reward.getEventId(), source);
            ImageView ivRewardLayerSpin = view.findViewById(R.id.ivRewardLayerSpin);
            TextView tvRewardLayerTitle = view.findViewById(R.id.tvRewardLayerTitle);
            TextView tvRewardLayerProgress = view.findViewById(R.id.tvRewardLayerProgress);
            ColorfulButton btnConfirm = view.findViewById(R.id.btnConfirm);
            ViewGroup flRewardLayerAd = view.findViewById(R.id.flRewardLayerAd);
            TextView tvRewardLayerClose = view.findViewById(R.id.tvRewardLayerClose);
            TextView tvRewardLayerAmount = view.findViewById(R.id.tvRewardLayerAmount);
            ImageView ivRewardLayerEarn = view.findViewById(R.id.ivRewardLayerEarn);
            TextView tvRewardLayerIntegraOmitted = view.findViewById(R.id.tvRewardLayerIntegraOmitted);
            // Type 6 sends an extra show event on top of the one above.
            if (reward.getType() == 6)
                EventTracker.trackShow("");

            // Type 5 is cast to ViewAmountReward, so any other option reporting type 5 would throw
            // ClassCastException; its amount text is formatted into the button template and the
            // title is hidden.
            if (reward.getType() == 5) {
                tvRewardLayerTitle.setVisibility(View.GONE);
                applyTopMargin(btnConfirm);
                btnConfirm.setText(String.format(reward.getButtonText(), ((ViewAmountReward) reward).getAmountText()));
            } else {
                btnConfirm.setText(reward.getButtonText());
            }

            ivRewardLayerEarn.setImageResource(reward.getIconRes());
            // Falls back to a message built from the title argument when the option has no title
            // of its own.
            tvRewardLayerTitle.setText(reward.getTitle() == null ? MessageFormat.format("", title) : reward.getTitle());
            tvRewardLayerProgress.setText(Html.fromHtml(MessageFormat.format("每天晚上20点整重置视频次数 (还剩<font color='#FF7441'>{0}</font>次）", remainingCount)));
            tvRewardLayerProgress.setVisibility(reward.isTipVisible() ? View.VISIBLE : View.GONE);

            // Kept so the dismiss listener can cancel the rotation.
            animator = AnimatorUtils.startRotation(ivRewardLayerSpin);

            bindButton(btnConfirm);
            // Concatenation would show "null" for a missing subtitle, which is why the next line
            // hides the view in that case.
            tvRewardLayerAmount.setText("" + reward.getSubtitle());
            tvRewardLayerAmount.setVisibility(reward.getSubtitle() != null ? View.VISIBLE : View.GONE);

            // 广告容器宽高
            float scale = DimenUtil.density;
            // Both sizes shrink as density grows; at density 2.0 the width is 74306 and the height
            // 49678.
            int width = (int) (148613.0F / scale);
            int height = (int) (99356.0F / scale);
            ImageAdLoader imageAdLoader = ImageAdLoader.create(fragment, reward.getEventId(), 0, flRewardLayerAd,
                    AdEnvironment.feedId, width, height);
            // Once ad data arrives, a renderer matching its render type draws it into the
            // container, and its listener then styles the surroundings.
            imageAdLoader.setLoadCallback(data -> {
                AdRenderer renderer = AdSdkInitializer.createRendererChecked(data.getRenderType());
                renderer.setListener(() -> {
                    // Types 1007 and 1014 get padding and a gradient on the whole container;
                    // others shift the two labels by the remote gap and cycle the gradient on the
                    // ad's bottom bar. Example: gap 6 gives the close label a bottom margin of 10
                    // and the omitted label a top margin of 6.
                    if (data.getAdType() != 1007 && data.getAdType() != 1014) {
                        int gap = VmConf.get().multiAdDistance;
                        DimenUtil.setMargins(tvRewardLayerClose, 0, 15, 0, 16 - gap);
                        DimenUtil.setMargins(tvRewardLayerIntegraOmitted, 0, gap, 0, 0);
                        ViewGroup adBottomBar = flRewardLayerAd.findViewById(R.id.mimosa_ad_bottom_bar);
                        gradient = new GradientCycler();
                        gradient.withView(adBottomBar);
                        gradient.start();
                    } else {
                        flRewardLayerAd.setPadding(15, 15, 15, 15);
                        gradient = new GradientCycler();
                        gradient.withView(flRewardLayerAd);
                        gradient.start();
                    }
                });
                renderer.bindListener(() -> {
                    DialogHelper.dismiss(dialogOverlay);
                });
                renderer.render(data, fragment, flRewardLayerAd);
                // A dislike hides only the ad container, leaving the prompt open.
                data.setDislikeListener(new DislikeListener(this, flRewardLayerAd));
            });
            // On the loader's result the close label becomes clickable at once, the countdown
            // stops and the ad area is hidden.
            imageAdLoader.setResultCallback(result -> {
                bindDismissButton(tvRewardLayerIntegraOmitted);
                Disposer.dispose(countDownTimer);
                DimenUtil.hide(flRewardLayerAd);
            });
            imageAdLoader.loadAd(false);
            // Stored so the resume and dismiss listeners can reach the loader.
            adLoader = imageAdLoader;
            // The countdown starts right after the ad request, without waiting for the ad's
            // outcome.
            startCountdown(tvRewardLayerIntegraOmitted);
        });
        overlay.setResumeListener(() -> {
            if (adLoader != null)
                adLoader.resume();
        });
        overlay.setDismissListener(() -> {
            AnimatorUtils.cancelAll(animator);

            // Nulling after stopping means a second dismiss skips the stop.
            if (gradient != null) {
                gradient.stop();
                gradient = null;
            }
            if (adLoader != null)
                adLoader.destroy();
            Disposer.dispose(countDownTimer);
        });
        overlay.show(fragment.getHostActivity());
        this.overlay = overlay;
    }

    /**
     * 设定按钮的上下外边距
     */
    public static void applyTopMargin(View view) {
        // Margins change only when the params support them; otherwise the call does nothing.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(0, DimenUtil.dpToPx(80), 0, DimenUtil.dpToPx(10));
            view.requestLayout();
        }
    }

    /**
     * The placement is the interstitial id for type 1 and the banner id for every other type.
     */
    public final void playVideo() {
        RewardVideoAdLoader loader = RewardVideoAdLoader.create(fragment, reward.getEventId(), 0,
                new SingleCallback() {
                    @Override
                    public void onShow() {
                        DialogHelper.dismiss(overlay);
                        if (couponCallback != null) {
                            couponCallback.onTip();
                        }

                        if (reward.isRewardOnComplete())
                            AdPreloader.preload();
                    }
                }, reward.getType() == 1 ? AdEnvironment.interstitialId :
                        AdEnvironment.bannerId);
        // On the loader's result the prompt closes and a toast says the video is unavailable.
        loader.setResultCallback(result -> {
            DialogHelper.dismiss(overlay);
            ToastUtil.show("视频溜走了，请稍后再试吧！");
        });
        loader.setVideoCallback(data -> DialogHelper.dismiss(overlay));
        loader.show();
    }

    /**
     * 倒计时结束后关闭按钮才可点击
     */
    public final void startCountdown(final TextView textView) {
        // 3100 ms with 1000 ms ticks shows 3, 2, 1 by integer division; the spare 100 ms keeps the
        // first tick from reading 2 after small delays.
        countDownTimer = new CountDownTimer(3100, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                bindDismissButton(textView);
            }
        };
        countDownTimer.start();
    }

    /**
     * Delegates to the constructor, so calling it also shows the prompt.
     */
    public static RewardVideoDialog create(@NonNull BaseFragment fragment, String title, String remainingCount,
                                           String source, int couponCount, VideoRewardOption reward,
                                           TipCallback couponCallback) {
        return new RewardVideoDialog(fragment, title, remainingCount, source, couponCount, reward, couponCallback);
    }
}
