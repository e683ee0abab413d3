/*
 * Shows a coin reward popup with cancelable turned off and a feed ad inside it, and on some paths
 * a rewarded video that runs the reward callback. The constructor builds and shows the overlay at
 * once. The view binder then sets the texts for the reward type, wires the action, close and skip
 * buttons, and starts loading the feed ad into the ad container. The binder copies its ad loader
 * into a field so the resume and dismiss listeners can reach it, and the dismiss listener also
 * cancels the rotation and stops the gradient. showVideoAd reads the overlay field to close the
 * popup once the video shows or finishes.
 */
package app.ad.overlay;

import android.animation.Animator;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import lib.base.core.common.TipCallback;
import base.util.DimenUtil;
import app.ad.sdk.AdSdkInitializer;
import ad.callback.SingleCallback;
import app.ad.view.ImageAdLoader;
import app.ad.view.RewardVideoAdLoader;
import ad.config.AdPreloader;
import ad.render.AdRenderer;
import ui.util.AnimatorUtils;
import app.ad.util.AdEnvironment;
import app.ad.util.ClickThrottle;
import core.app.main.click.ThrottledClickListener;
import app.share.media.Disposer;
import app.share.media.FeatureFlags;
import app.share.media.stat.EventTracker;
import app.ui.anim.GradientCycler;
import app.ui.dialog.DialogHelper;

import com.android.base.controller.BaseFragment;
import com.android.base.helper.Pref;
import com.android.base.view.Overlay;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.remote.model.VmConf;

import java.text.MessageFormat;

public class RewardBubbleDialog {

    public Overlay overlay;
    public BaseFragment fragment;
    public Animator animator;
    public CountDownTimer timer;
    public int count;
    /**
     * Picks the branch in the binder: 1 and 4 can lead to a rewarded video, 2 shows twice the
     * count, 3 shows the count with a close button; any other value keeps the layout's own texts
     * and visibilities.
     */
    public int rewardType;
    /**
     * Used in the type 1 limit note and passed to the feed ad loader as its second argument.
     */
    public String text = "";

    /**
     * Reward callback: run by the action button on paths without a video, and by showVideoAd as
     * soon as the video is shown.
     */
    public TipCallback callback;
    /**
     * Public so callers can assign it; the dismiss listener runs it on every close, before the
     * gradient and ad loader are released.
     */
    public TipCallback dismissListener;
    /**
     * Runs when the skip button closes the popup without starting a video.
     */
    public TipCallback clickListener;

    /**
     * The three video listeners are read only when showVideoAd's callbacks fire: finish on the
     * loader's result, close on its video callback, skip on its tip callback.
     */
    public TipCallback videoFinishListener;
    public TipCallback videoCloseListener;
    public TipCallback videoSkipListener;

    /**
     * Null until the binder has run, which is why the resume and dismiss listeners test it before
     * use.
     */
    public ImageAdLoader adLoader;
    /**
     * Set by the ad render listener, stopped and cleared by the dismiss listener.
     */
    public GradientCycler gradient;

    /**
     * The popup is already showing when this returns; listeners given later through the setters
     * still take effect because every handler reads the fields when it fires.
     */
    public RewardBubbleDialog(@NonNull BaseFragment fragment, int count, int rewardType, String text, TipCallback callback) {
        this.fragment = fragment;
        this.count = count;
        this.rewardType = rewardType;
        this.text = text;
        this.callback = callback;

        buildOverlay();
    }

    public static RewardBubbleDialog create(@NonNull BaseFragment fragment, int count, int rewardType, String text, TipCallback callback) {
        return new RewardBubbleDialog(fragment, count, rewardType, text, callback);
    }

    public final void buildOverlay() {
        Overlay dialog = Overlay.create(R.layout.dialog_reward_bubble)
                .cancelable(false);
        dialog.setViewBinder(new Overlay.ViewBinder() {
                @Override
                public void bind(final Overlay dialog, View v) {
                    EventTracker.trackShow("奖励弹窗");

                    ImageView ivRotate = v.findViewById(R.id.iv_rotate);
                    ImageView ivAction = v.findViewById(R.id.iv_action);
                    ViewGroup adContainer = v.findViewById(R.id.ad_container);
                    TextView hint = v.findViewById(R.id.hint);
                    ImageView close = v.findViewById(R.id.iv_close);
                    TextView tvHeader = v.findViewById(R.id.tv_header);
                    TextView tvReward = v.findViewById(R.id.tv_reward);
                    TextView tvSub = v.findViewById(R.id.tv_sub);
                    TextView btnSkip = v.findViewById(R.id.btn_skip);
                    TextView tvExtra = v.findViewById(R.id.tv_extra);

                    // Type 1 hides the close button, so the popup is left through the action
                    // button or the skip button once it is visible.
                    if (rewardType == 1) {
                        close.setVisibility(View.GONE);
                        tvHeader.setVisibility(View.VISIBLE);
                        tvHeader.setText("步步攒金币");
                        tvSub.setVisibility(View.VISIBLE);
                        tvSub.setText("*步步攒每次最多只能攒" + text + "金币哦");
                        // With the flag on, the confirm icon is used and the skip button is not
                        // revealed here; with it off, the video icon is used and skip appears
                        // after three seconds.
                        if(FeatureFlags.isEnabled()){
                            ivAction.setImageResource(R.mipmap.btn_bubble_ok);
                        } else {
                            ivAction.setImageResource(R.mipmap.btn_bubble_video);
                            btnSkip.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    btnSkip.setVisibility(View.VISIBLE);
                                }
                            }, 3 * 1000);
                        }
                        tvExtra.setText("恭喜获得");
                        // With the flag on, each skip reads a stored counter that starts at 1 and
                        // saves it plus one; when the value read equals adSkipTimes + 1, a video
                        // is shown and the counter goes back to 1. With adSkipTimes 2 the reads go
                        // 1, 2, 3, so the third skip shows the video. The popup is dismissed
                        // before that check.
                        btnSkip.setOnClickListener(view -> {
                            if(FeatureFlags.isEnabled()) {
                                int adSkipTimes = VmConf.get().adSkipTimes;
                                int realTimes = Pref.getInt("SKIP_SONG_TIMES", 1);
                                Pref.edit().putInt("SKIP_SONG_TIMES", realTimes + 1).apply();

                                DialogHelper.dismiss(dialog);
                                if (realTimes == adSkipTimes + 1) {
                                    showVideoAd();
                                    Pref.edit().putInt("SKIP_SONG_TIMES", 1).apply();
                                } else {
                                    // Skips that start no video hand over to clickListener, not
                                    // the reward callback.
                                    if (clickListener != null) {
                                        clickListener.onTip();
                                    }
                                    DialogHelper.dismiss(dialog);
                                }
                            } else {
                                if (clickListener != null) {
                                    clickListener.onTip();
                                }
                                DialogHelper.dismiss(dialog);
                            }
                        });
                        // MessageFormat formats count with the locale's number format, so 12000
                        // shows with grouping separators, such as 12,000.
                        tvReward.setText(MessageFormat.format("{0}{1}", count, "金币"));


                    } else if (rewardType == 2) {
                        close.setVisibility(View.VISIBLE);
                        tvHeader.setText("翻倍成功");
                        tvHeader.setVisibility(View.VISIBLE);
                        tvSub.setVisibility(View.GONE);
                        btnSkip.setVisibility(View.GONE);
                        ivAction.setImageResource(R.mipmap.btn_bubble_ok);
                        tvExtra.setText("恭喜共获得");
                        tvReward.setText(MessageFormat.format("{0}{1}", count * 2, "金币"));
                    } else if (rewardType == 3) {
                        close.setVisibility(View.VISIBLE);
                        tvHeader.setText("金币奖励");
                        tvSub.setVisibility(View.GONE);
                        btnSkip.setVisibility(View.GONE);
                        ivAction.setImageResource(R.mipmap.btn_bubble_ok);
                        tvExtra.setText("恭喜获得");
                        tvReward.setText(MessageFormat.format("{0}{1}", count, "金币"));
                    } else if (rewardType == 4) {
                        close.setVisibility(View.GONE);
                        tvHeader.setText("金币奖励");
                        tvSub.setVisibility(View.GONE);
                        btnSkip.setVisibility(View.GONE);
                        ivAction.setImageResource(R.mipmap.btn_bubble_video);
                        tvExtra.setText("恭喜获得");
                        if(FeatureFlags.isEnabled()){
                            ivAction.setImageResource(R.mipmap.btn_bubble_ok);
                        } else {
                            ivAction.setImageResource(R.mipmap.btn_bubble_video);
                        }
                        btnSkip.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                btnSkip.setVisibility(View.VISIBLE);
                            }
                        }, 3 * 1000);
                        // Same skip cycle as type 1 but under its own key, so skips in one type
                        // never advance the other's count.
                        btnSkip.setOnClickListener(view -> {
                            if(!FeatureFlags.isEnabled()) {
                                int adSkipTimes = VmConf.get().adSkipTimes;
                                int realTimes = Pref.getInt("bubble_skip_times", 1);
                                Pref.edit().putInt("bubble_skip_times", realTimes + 1).apply();

                                DialogHelper.dismiss(dialog);
                                if (realTimes == adSkipTimes + 1) {
                                    showVideoAd();
                                    Pref.edit().putInt("bubble_skip_times", 1).apply();
                                } else {
                                    if (clickListener != null) {
                                        clickListener.onTip();
                                    }
                                    DialogHelper.dismiss(dialog);
                                }
                            } else {
                                DialogHelper.dismiss(dialog);
                                if (clickListener != null) {
                                    clickListener.onTip();
                                }
                            }
                        });

                        tvReward.setText(MessageFormat.format("{0}{1}", count, "金币"));
                    }

                    close.setOnClickListener(view -> {
                        DialogHelper.dismiss(dialog);
                    });

                    // Only the rotation's animator is kept, for the dismiss listener to cancel;
                    // the pulse's return value is not stored.
                    AnimatorUtils.startPulseShake(ivAction, 0.9f, 1.1f, 7.0f, 1400);
                    animator = AnimatorUtils.startRotation(ivRotate);

                    ivAction.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {

                            // The video path needs the flag off and type 1 or 4. ClickThrottle can
                            // block the video, but the click is still tracked and the popup still
                            // closes below.
                            if(!FeatureFlags.isEnabled()){
                                if(rewardType == 1 || rewardType == 4) {
                                    if (ClickThrottle.allowClick()) {
                                        RewardBubbleDialog.this.showVideoAd();
                                    }

                                    EventTracker.trackClick("奖励弹窗", "金币翻倍");
                                } else {
                                    if (callback != null) {
                                        callback.onTip();
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onTip();
                                }
                            }

                            // Closes on every path. showVideoAd's video loader is a local object
                            // apart from the feed loader field, so the destroy call in the dismiss
                            // listener leaves it alone.
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

                    // 信息流广告
                    int slotId = AdEnvironment.feedSlotId;
                    // Width and height are the constants divided by the screen density, with the
                    // int cast dropping any fraction.
                    ImageAdLoader adLoader = ImageAdLoader
                            .create(fragment, text,
                                    0, adContainer,
                                    slotId, (int) (148613 / DimenUtil.density),
                                    (int) (107776 / DimenUtil.density));

                    // Runs once an ad loads: picks a renderer for its render type, renders the ad
                    // into the container, then attaches a dislike listener.
                    adLoader.setLoadCallback(ad -> {
                        AdRenderer adRenderer = AdSdkInitializer.createRendererChecked(ad.getRenderType());
                        // After rendering, ad types 1007 and 1014 get padding 15 and the gradient
                        // on the whole container. Others get it on the description layout, with
                        // margins from multiAdDistance: offset 6 gives a hint bottom margin of 10
                        // and a close top margin of 6.
                        adRenderer.setListener(() -> {
                            if (ad.getAdType() == 1007 || ad.getAdType() == 1014) {
                                adContainer.setPadding(15, 15, 15, 15);
                                gradient = new GradientCycler();
                                gradient.withView(adContainer);
                                gradient.start();
                            } else {
                                int offset = VmConf.get().multiAdDistance;
                                DimenUtil.setMargins(hint, 0, 15, 0, 16 - offset);
                                DimenUtil.setMargins(close, 0, offset, 0, 0);
                                ViewGroup container = adContainer.findViewById(R.id.ad_desc_layout);
                                gradient = new GradientCycler();
                                gradient.withView(container);
                                gradient.start();
                            }
                        });
                        adRenderer.bindListener(() -> DialogHelper.dismiss(dialog));
                        adRenderer.render(ad, fragment, adContainer);

                        // 设置广告关闭
                        ad.setDislikeListener(new DislikeCloseListener(this, adContainer));
                    });

                    // On the loader's result, the timer is disposed and the ad views are removed,
                    // leaving the container empty.
                    adLoader.setResultCallback(result -> {
                        Disposer.dispose(timer);
                        DimenUtil.clearChildren(adContainer);
                    });

                    adLoader.loadAd(false);

                    // The local loader shadows this field; copying it here lets the resume and
                    // dismiss listeners, made outside the binder, reach it.
                    RewardBubbleDialog.this.adLoader = adLoader;

                }
            });

        // Resumes the feed ad whenever the overlay resumes, once the binder has set the loader.
        dialog.setResumeListener(() -> {
            if(adLoader != null) {
                adLoader.resume();
            }
        });

        // Releases animation, timer, gradient and ad loader on every close path. gradient is nulled
        // so a second dismiss does not stop it again.
        dialog.setDismissListener(() -> {
            AnimatorUtils.cancelAll(animator);
            Disposer.dispose(timer);
            // Runs before the gradient and loader are released, so the listener may still see them
            // live.
            if (dismissListener != null) {
                dismissListener.onTip();
            }
            if(gradient != null) {
                gradient.stop();
                gradient = null;
            }

            if(adLoader != null) {
                adLoader.destroy();
            }
        });
        // overlay is set only after show returns, so code reading it earlier, such as showVideoAd,
        // would find null.
        dialog.show(fragment.getHostActivity());
        overlay = dialog;
    }

    /**
     * Rewarded video on the banner slot. The reward callback runs in onShow, when the video starts
     * rather than when it ends, and the popup is dismissed there; the result callback dismisses it
     * again, then runs videoFinishListener.
     */
    public final void showVideoAd() {
        RewardVideoAdLoader adLoader = RewardVideoAdLoader.create(fragment,
                "任务翻倍", 0,
                new SingleCallback() {
                    @Override
                    public void onShow() {
                        AdPreloader.preload();
                        EventTracker.trackShow("激励视频广告");
                        if (callback != null) {
                            callback.onTip();
                        }
                        DialogHelper.dismiss(overlay);
                    }
                }, AdEnvironment.bannerSlotId);

        adLoader.setResultCallback(result -> {
            DialogHelper.dismiss(overlay);
            if(videoFinishListener != null) {
                videoFinishListener.onTip();
            }
        });

        adLoader.setTipCallback(() -> {
            if(videoSkipListener != null) {
                videoSkipListener.onTip();
            }
        });

        adLoader.setVideoCallback(ad -> {
            if(videoCloseListener != null) {
                videoCloseListener.onTip();
            }
        });

        adLoader.show();
    }

    /**
     * Setters return this for chaining after create, though the popup is already showing by then.
     */
    public RewardBubbleDialog setVideoFinishListener(TipCallback videoFinishListener) {
        this.videoFinishListener = videoFinishListener;
        return this;
    }

    public RewardBubbleDialog setVideoCloseListener(TipCallback videoCloseListener) {
        this.videoCloseListener = videoCloseListener;
        return this;
    }

    public RewardBubbleDialog setClickListener(TipCallback clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}
