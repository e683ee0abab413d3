/*
 * Shows a non-cancelable reward popup over the fragment's host activity as soon as the controller
 * is constructed. The popup carries the reward amount, images chosen by style, and an embedded
 * image ad. The view binder wires the buttons and starts the ad load, storing the loader and
 * gradient in fields that the resume and dismiss listeners later read. Depending on the style, the
 * confirm button either launches a reward video, whose callbacks close the popup, or hands off to
 * the optional reward listener. Dismissal cancels the animator, disposes the timer, stops the
 * gradient and destroys the ad loader.
 */
package app.ad.overlay;

import android.animation.Animator;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ad.sdk.AdSdkInitializer;
import ad.callback.SingleCallback;
import app.ad.view.ImageAdLoader;
import app.ad.view.RewardVideoAdLoader;
import ad.render.AdRenderer;
import ui.util.AnimatorUtils;
import core.app.main.click.ThrottledClickListener;
import app.ad.util.AdEnvironment;
import app.share.media.Disposer;
import app.share.media.stat.EventTracker;
import app.ui.dialog.DialogHelper;
import app.ui.anim.GradientCycler;
import lib.base.core.common.TipCallback;
import base.util.DimenUtil;

import com.android.base.controller.BaseFragment;
import com.android.base.view.Overlay;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.remote.model.VmConf;

import java.text.MessageFormat;

public class RewardOverlayController {

    public CountDownTimer countDownTimer;
    public Overlay overlay;
    public ImageAdLoader adLoader;
    public GradientCycler gradient;
    public BaseFragment fragment;
    public String adPage = "";
    public int rewardAmount;
    /**
     * Chooses both the button images and the confirm action. Values 0 to 3 get explicit images,
     * and any other value keeps the images from the layout.
     */
    public final int styleType;
    /**
     * closeListener fires when the reward video is shown. rewardListener is what the confirm
     * button calls for styles other than 0 and 2.
     */
    public TipCallback closeListener;
    public TipCallback rewardListener;
    public Animator animator;

    public RewardOverlayController(@NonNull BaseFragment fragment, int amount, String adPage, int style, TipCallback closeListener) {
        this.fragment = fragment;
        this.rewardAmount = amount;
        this.adPage = adPage;
        this.styleType = style;
        this.closeListener = closeListener;
        createOverlay();
    }

    public static RewardOverlayController newInstance(@NonNull BaseFragment fragment, int amount, String adPage, int style, TipCallback closeListener) {
        return new RewardOverlayController(fragment, amount, adPage, style, closeListener);
    }

    public final void createOverlay() {
        Overlay overlay = Overlay.create(R.layout.app_layout_reward_image_pop).cancelable(false);

        // Everything that needs the panel's views, including the ad loader, is set up inside this
        // binder, which is why adLoader can still be null in the resume listener.
        overlay.setViewBinder((dialog, panel) -> {
            EventTracker.trackShow(adPage);
            TextView money = panel.findViewById(R.id.rewardMoney);
            ImageView sureBtn = panel.findViewById(R.id.surebutton);
            ViewGroup imageArea = panel.findViewById(R.id.imageArea);
            TextView desc = panel.findViewById(R.id.bottom_desc);
            ImageView closeBtn = panel.findViewById(R.id.closeBtn);
            ImageView sunBehind = panel.findViewById(R.id.sunbehind);
            ImageView rewardPop = panel.findViewById(R.id.reward_pop);


            closeBtn.setOnClickListener(v -> DialogHelper.dismiss(dialog));

            // Even styles (0, 2) use the hp_0 confirm image and odd styles (1, 3) the hp_1 image;
            // the popup image is the same for all four.
            if (styleType == 0) {
                rewardPop.setImageResource(R.drawable.app_reward_image_hp_0);
                sureBtn.setImageResource(R.drawable.app_reward_image_surebutton_hp_0);
            } else if (styleType == 1) {
                rewardPop.setImageResource(R.drawable.app_reward_image_hp_0);
                sureBtn.setImageResource(R.drawable.app_reward_image_surebutton_hp_1);
            } else if (styleType == 2) {
                rewardPop.setImageResource(R.drawable.app_reward_image_hp_0);
                sureBtn.setImageResource(R.drawable.app_reward_image_surebutton_hp_0);
            } else if (styleType == 3) {
                rewardPop.setImageResource(R.drawable.app_reward_image_hp_0);
                sureBtn.setImageResource(R.drawable.app_reward_image_surebutton_hp_1);
            }

            AnimatorUtils.startRotation(sunBehind);
            AnimatorUtils.startPulseShake(sureBtn, 0.9f, 1.1f, 7.0f, 1400);
            // MessageFormat formats the int with locale grouping, so 50 becomes "+50g" and 1500
            // becomes "+1,500g" in an English locale.
            money.setText(MessageFormat.format("+{0}{1}", this.rewardAmount, "g"));

            sureBtn.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Styles 0 and 2 log the click and start the reward video before the popup
                    // closes. Other styles call rewardListener only if one was set. In every case
                    // the popup is then dismissed.
                    if (styleType == 0 || styleType == 2) {
                        EventTracker.trackClick("静态图弹窗", "看视频翻倍");
                        startRewardTask();
                    } else if (null != rewardListener) {
                        rewardListener.onTip();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            // The requested width and height are the two constants divided by DimenUtil.density,
            // each truncated to int.
            adLoader = ImageAdLoader.create(
                    fragment,
                    adPage,
                    0,
                    imageArea,
                    AdEnvironment.feedSlotId,
                    (int) (148613.0F / DimenUtil.density),
                    (int) (107776.0F / DimenUtil.density));
            adLoader.setLoadCallback(ad -> {
                // The renderer comes from the ad's render type through createRendererChecked,
                // which returns null for types other than 1, 2 and 3.
                AdRenderer renderer = AdSdkInitializer.createRendererChecked(ad.getRenderType());
                renderer.setListener(() -> {
                    // Ad types 1007 and 1014 get a 15 px inner padding with the gradient cycling
                    // over the whole image area. Other types move the description and close button
                    // instead, and run the gradient on the ad's adDesc view.
                    if (ad.getAdType() == 1007 || ad.getAdType() == 1014) {
                        imageArea.setPadding(15, 15, 15, 15);
                        gradient = new GradientCycler();
                        gradient.withView(imageArea);
                        gradient.start();
                    } else {
                        // With multiAdDistance 4, the last margin argument for desc is 16 - 4 = 12
                        // and the second one for closeBtn is 4. A larger distance lowers the first
                        // by exactly what it adds to the second.
                        int pad = VmConf.get().multiAdDistance;
                        // Shift the space between the description and the close button by the configured distance
                        DimenUtil.setMargins(desc, 0, 15, 0, 16 - pad);
                        DimenUtil.setMargins(closeBtn, 0, pad, 0, 0);

                        ViewGroup adDesc = imageArea.findViewById(R.id.adDesc);

                        gradient = new GradientCycler();
                        gradient.withView(adDesc);
                        gradient.start();
                    }
                });
                renderer.bindListener(() -> DialogHelper.dismiss(dialog));
                renderer.render(ad, fragment, imageArea);
                // Choosing a dislike reason hides only imageArea, so the popup itself stays open.
                ad.setDislikeListener(new DislikeRemoveListener(this, imageArea));
            });
            // Whatever result the loader reports, the timer is disposed and the ad area is hidden
            // while the popup stays up.
            adLoader.setResultCallback(result -> {
                Disposer.dispose(countDownTimer);

                DimenUtil.hide(imageArea);
            });
            adLoader.loadAd(false);
        });
        overlay.setResumeListener(() -> {
            // adLoader stays null until the view listener has run.
            if (adLoader != null) {
                adLoader.resume();
            }
        });
        overlay.setDismissListener(() -> {
            // Dismiss tears down the animation, the timer, the gradient and the ad instance.
            // gradient is nulled so it is stopped only once.
            AnimatorUtils.cancelAll(animator);

            Disposer.dispose(countDownTimer);

            if (gradient != null) {
                gradient.stop();
                gradient = null;
            }
            // overlay 消失时候, 销毁广告实例
            if (adLoader != null) {
                adLoader.destroy();
            }
        });
        // The overlay field is assigned only after show(), and startRewardTask dismisses through
        // that field, so it depends on being reached from a click on the shown popup.
        overlay.show(fragment.getHostActivity());
        this.overlay = overlay;
    }

    /**
     * Launches the reward video on bannerSlotId. Both onShow and the result callback dismiss the
     * overlay, but only onShow logs the show event and notifies closeListener.
     */
    public final void startRewardTask() {
        RewardVideoAdLoader videoLoader = RewardVideoAdLoader.create(fragment,
                "任务翻倍",
                0,
                new SingleCallback() {
                    @Override
                    public void onShow() {
                        EventTracker.trackShow("激励视频广告");
                        if (null != closeListener) {
                            closeListener.onTip();
                        }
                        DialogHelper.dismiss(overlay);
                    }
                }, AdEnvironment.bannerSlotId);

        videoLoader.setResultCallback(result -> DialogHelper.dismiss(overlay));
        videoLoader.show();
    }

    /**
     * Returns this so it can be chained after newInstance. The overlay is already showing by then,
     * which still works because rewardListener is read only when the confirm button is tapped.
     */
    public RewardOverlayController withRewardListener(TipCallback listener) {
        this.rewardListener = listener;
        return this;
    }
}
