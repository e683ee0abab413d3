/*
 * Shows a splash ad in its own activity and closes the activity when the ad shows, is dismissed or
 * reports a result, or when a fallback countdown runs out. onInit finds the container, starts the
 * ad load and then the countdown. A successful ad callback cancels the countdown, leaving the ad
 * callbacks to close the page. Every exit goes through finishIfAlive, so several triggers firing
 * in turn do not finish a destroyed activity, and onDestroy stops the countdown.
 */
package com.bravatro.zoulukanshijie.controller.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.FrameLayout;

import app.ad.sdk.AdSdkInitializer;
import ad.callback.DualCallback;
import app.ad.view.SplashAdLoader;
import app.ad.util.AdEnvironment;
import app.share.media.stat.EventTracker;

import com.android.base.controller.BaseActivity;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.remote.model.VmConf;

/**
 * 开屏类型 : 热启动
 */
public class SplashHotActivity extends BaseActivity {
    /**
     * Null whenever no countdown is running; startTimer only creates one while it is null, and
     * cancelTimer and SplashCountdown.onFinish set it back to null.
     */
    public SplashCountdown timer;
    public FrameLayout splashContainer;

    /**
     * Does nothing when no activity is given.
     */
    public static void invoke(final Activity activity) {
        if (activity == null) return;
        activity.startActivity(
                new Intent(activity, SplashHotActivity.class)
        );
    }


    public final String getPageKey() {
        return "hotSplash";
    }

    @Override
    public void onInit() {
        super.onInit();

        splashContainer = findView(R.id.splashContainer);

        loadSplashAd();

        startTimer();

        // 事件
        EventTracker.trackShow(getPageKey());
    }

    public final void loadSplashAd() {
        AdSdkInitializer.initIfNeeded();
        // 加载开屏
        SplashAdLoader loader = SplashAdLoader.create(
                this,// context
                getPageKey(),
                0,
                splashContainer,
                AdEnvironment.splashSlotId,
                new DualCallback() {
                    @Override
                    public void onShow() {
                        finishIfAlive();
                    }

                    @Override
                    public void onDismiss() {
                        finishIfAlive();
                    }
                }
        );
        // Fires when the ad data arrives; stopping the countdown here means the timeout no longer
        // closes the page.
        loader.setSplashCallback((data) -> {
            cancelTimer();// 成功返回
            EventTracker.trackShow("开屏广告");
        });
        // Closes the page whatever result value is passed in.
        loader.setResultCallback((s) -> {
            finishIfAlive();
        });

        loader.load();
    }

    public final void startTimer() {
        try {
            if (timer == null) {
                // The timeout from VmConf is in milliseconds with one tick per second, so a value
                // of 5000 closes the page about five seconds after start unless cancelled first.
                // Any exception while reading the config or starting the timer is only printed,
                // leaving the ad callbacks as the only way out.
                timer = new SplashCountdown(VmConf.get().splashAdTimeOut, 1000);
                timer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void finishIfAlive() {
        // Show, dismiss, result and the countdown can all call this, so the check keeps finish
        // from running on an activity that is already destroyed.
        if (!isDestroyed()) {
            finish();
        }
    }

    @Override
    public int viewId() {
        return R.id.splashRoot;
    }

    @Override
    public int layoutId() {
        return R.layout.activity_splash_hot;
    }

    @Override
    public void onDestroy() {
        // Cancelled before super so the countdown cannot fire on a destroyed activity.
        cancelTimer();
        super.onDestroy();
    }

    /**
     * Fallback timeout; ticks are ignored and only the end of the countdown matters.
     */
    public class SplashCountdown extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SplashCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            finishIfAlive();
            // Cleared so that a later startTimer can create a new countdown.
            timer = null;
        }
    }
}
