/*
 * Shows one full-screen draw-style video ad from adData with its own text and button overlay and a
 * timed skip control, then reports back to the caller when the view is torn down. newInstance sets
 * the data and callback before the fragment is shown. onInit then finds the views and lets the ad
 * data render into the container; for the non-template type it also binds the native ad through
 * bindAd and registers the overlay as clickable. bindAd fills the overlay and hooks video and
 * download listeners that update shared flags and the action button, then schedules a delayed
 * button change that those flags can cancel. A 15.2-second countdown enables skipping, and onShow
 * fires in onDestroyView only if that countdown finished.
 */
package com.bravatro.zoulukanshijie.controller.other;

import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.base.core.contract.EventPayload;
import base.util.DimenUtil;
import lib.base.core.util.StringUtils;
import app.share.media.Disposer;
import ad.callback.SingleCallback;

import com.android.base.controller.BaseFragment;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.meltezo.adsdkgroup.model.video.CAdVideoData;
import com.meltezo.adsdkgroup.model.video.CAdVideoTTDraw;
import com.meltezo.adsdkgroup.model.video.CAdVideoTTDrawTemplate;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.remote.model.VmConf;
import com.bravatro.zoulukanshijie.views.VideoADButton;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// 穿山甲 Draw 广告展示页
public class AdFragment extends BaseFragment {
    /**
     * May be null; onDestroyView calls its onShow only after the countdown has finished.
     */
    public SingleCallback adListener;
    /**
     * onInit branches on the runtime type of this value; a type that matches neither branch gets
     * no rendering.
     */
    public CAdVideoData adData;
    public FrameLayout adContainer;
    public RelativeLayout adLayout;
    public ImageView coverImage;
    public ImageView iconImage;
    public TextView sourceText;
    public TextView descriptionText;
    public VideoADButton actionButton;
    public TextView skipText;
    public CountDownTimer countdownTimer;

    /**
     * Set by the countdown's onFinish and read in onDestroyView to decide whether to report the ad
     * as shown.
     */
    public boolean countdownFinished;
    /**
     * Read from VmConf in onInit before bindAd runs. When false, the overlay height is fixed at
     * 190dp and no skip label appears during the countdown.
     */
    public boolean clickChance;
    /**
     * Cleared by the download-finished and installed callbacks so the delayed update in
     * scheduleStatusUpdate cannot overwrite the button status they set.
     */
    public boolean autoStatusEnabled = true;
    /**
     * Each of these three flags is set true the first time its download event arrives.
     */
    public boolean downloadStarted = false;
    public boolean downloadFinished = false;
    public boolean installDone = false;

    /**
     * Creates the fragment with adData and adListener already in place, because onInit reads
     * adData when the view is set up.
     */
    public static AdFragment newInstance(CAdVideoData adData, SingleCallback adListener) {
        AdFragment fragment = new AdFragment();
        fragment.adData = adData;
        fragment.adListener = adListener;
        return fragment;
    }


    /**
     * Needs the views that onInit looks up first. A null ad closes the fragment and skips all
     * later setup, including the scheduled button update.
     */
    public final void bindAd(TTDrawFeedAd ad) {
        if (ad == null) {
            close();
            return;
        }
        setRandomCover();
        adLayout.setVisibility(View.VISIBLE);
        if (!clickChance) {
            DimenUtil.setHeight(adLayout, DimenUtil.dpToPx(190));
        }
        // Uses a fixed label when the ad reports no source.
        sourceText.setText(StringUtils.isEmpty(ad.getSource()) ? "精选" : ad.getSource());
        descriptionText.setText(ad.getDescription());
        actionButton.setVisibility(View.VISIBLE);

        // 4 为下载类广告
        if (ad.getInteractionType() != 4) {
            actionButton.setStatus(8);
        } else {
            actionButton.setStatus(1);
        }


        // Only the error callback acts. It reveals the skip label and makes it clickable at once,
        // even before the countdown ends, so a failed video does not hold the user on this screen.
        ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ttFeedAd) {
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                DimenUtil.show(skipText);
                skipText.setClickable(true);
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ttFeedAd) {
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
            }

            @Override
            public void onVideoAdComplete(TTFeedAd ttFeedAd) {
            }
        });


        // The download listener is attached only for download-type ads, so the progress and
        // install states apply only to them.
        if (ad.getInteractionType() == 4) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    // Guards against dividing by zero when the total size is unknown. Multiplying
                    // before dividing keeps whole percentages in long arithmetic: 3000 of 12000
                    // bytes gives 100*3000/12000 = 25.
                    if (totalBytes <= 0L) {
                        actionButton.setProgress(0);
                    } else {
                        actionButton.setProgress((int) (100L * currBytes / totalBytes));
                    }
                    if (ad != null && !downloadStarted) {
                        downloadStarted = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    actionButton.setStatus(3);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    // Turns off the automatic update so a delayed call that has not yet run leaves
                    // status 5 in place.
                    autoStatusEnabled = false;
                    actionButton.setStatus(5);
                    if (!downloadFinished) {
                        downloadFinished = true;
                    }
                }


                @Override
                public void onInstalled(String fileName, String appName) {
                    autoStatusEnabled = false;
                    actionButton.setStatus(6);
                    if (!installDone) {
                        installDone = true;
                    }
                }
            });
        }
        // Scheduled after the listeners are set, so a finish or install that arrives within the
        // delay can suppress it.
        scheduleStatusUpdate(ad);
    }

    /**
     * The cover is fixed and the icon is picked at random. nextInt(5) yields 0 to 4, so every
     * result hits one of the five cases.
     */
    public final void setRandomCover() {
        coverImage.setImageResource(R.mipmap.ad_draw_cover);
        int imageCase = new Random().nextInt(5);
        switch (imageCase) {
            case 0:
                iconImage.setImageResource(R.mipmap.ic_ad_draw_1);
                break;
            case 1:
                iconImage.setImageResource(R.mipmap.ic_ad_draw_2);
                break;
            case 2:
                iconImage.setImageResource(R.mipmap.ic_ad_draw_3);
                break;
            case 3:
                iconImage.setImageResource(R.mipmap.ic_ad_draw_4);
                break;
            case 4:
                iconImage.setImageResource(R.mipmap.ic_ad_draw_5);
                break;
        }
    }

    //延迟控制广告按钮状态
    public final void scheduleStatusUpdate(TTDrawFeedAd ad) {
        // new Handler() binds to the calling thread's Looper, which here is the thread running
        // onInit. After 3000 ms, a type-4 ad gets status 3, a type-5 ad gets 7 and any other ad
        // gets 2, followed by the button animation.
        new Handler().postDelayed(() -> {
            if (!autoStatusEnabled)
                return; // 下载完成或已安装后不再自动设置
            switch (ad.getInteractionType()) {
                case 4:
                    actionButton.setStatus(3);
                    break;
                case 5:
                    actionButton.setStatus(7);
                    break;
                default:
                    actionButton.setStatus(2);
                    break;
            }
            actionButton.playAnimation();
        }, 3000); // 3秒后自动设置
    }


    @Override
    public void onInit() {
        // These lookups must come before bindAd, which writes to all of these views.
        adContainer = findView(R.id.ad_contain);
        adLayout = findView(R.id.ad_layout);
        sourceText = findView(R.id.ad_source);
        coverImage = findView(R.id.ad_cover);
        iconImage = findView(R.id.ad_icon);
        descriptionText = findView(R.id.ad_description);
        actionButton = findView(R.id.ad_action_button);

        // Stays hidden until bindAd shows it, so template ads never show this overlay.
        adLayout.setVisibility(View.GONE);

        //跳过
        skipText = findView(R.id.ad_skip);
        // Clickability is switched by the countdown and by the video error handler; the listener
        // itself always closes.
        skipText.setOnClickListener(view -> close());
        //show chance
        clickChance = VmConf.get().ttDrawAdClickChance;

        // Template ads render into the container themselves and get no overlay binding.
        if (adData instanceof CAdVideoTTDrawTemplate) {
            CAdVideoTTDrawTemplate data = (CAdVideoTTDrawTemplate) adData;
            data.renderDraw(adContainer);
        }


        // Native draw ads are rendered, then bound to the overlay, and adLayout is registered as
        // their click area.
        if (adData instanceof CAdVideoTTDraw) {
            CAdVideoTTDraw data = (CAdVideoTTDraw) adData;
            data.renderDraw(adContainer);

            bindAd(data.getAdEntity());

            List<View> clickViews = new ArrayList<>();
            clickViews.add(adLayout);
            data.registerClickViews(adLayout, clickViews);
        }

        //总时长15.2s 结束后可跳过
        countdownTimer = new CountDownTimer(15200, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int countdownTime = (int) (millisUntilFinished / 1000);
                if (countdownTime <= 5 && clickChance) {
                    DimenUtil.show(skipText);
                    skipText.setClickable(false);
                    skipText.setText(MessageFormat.format("{0}S 跳过", countdownTime));
                }
            }

            @Override
            public void onFinish() {
                // At the end the skip label is shown and made clickable whatever clickChance is,
                // and its text gives way to a background image.
                DimenUtil.show(skipText);
                countdownFinished = true;
                skipText.setClickable(true);
                skipText.setText("");
                skipText.setBackgroundResource(R.mipmap.bg_ad_skip);
            }
        };
        countdownTimer.start();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public int layoutId() {
        return R.layout.frag_ad_draw;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Disposer.dispose(countdownTimer);
        // Closing early, for example through skip after a video error, never reaches onShow
        // because countdownFinished is still false.
        if (adListener != null && countdownFinished) {
            adListener.onShow();
        }
    }


}
