/*
 * Shows a splash screen and then leaves it for the Login or Home screen. When fromHome or the
 * feature flag is set, it waits 800 ms. Otherwise it loads a splash ad into adContainer, and the
 * ad's show, dismiss and error callbacks jump with no delay. Every route ends in scheduleJump,
 * which picks the target only when the posted task runs and then finishes the splash.
 */
package com.bravatro.zoulukanshijie.controller.splash;

import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

import ad.callback.DualCallback;
import app.ad.util.AdEnvironment;
import app.ad.view.SplashAdLoader;
import app.share.media.FeatureFlags;
import app.share.media.stat.EventTracker;

import app.base.lib.util.LifecycleUtils;
import lib.base.core.util.StringUtils;

import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.base.HomeBase;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.user.Login;

public class Splash extends HomeBase {

    /**
     * Looked up in onInit and handed to SplashAdLoader, so it must be set before loadAd runs.
     */
    public FrameLayout adContainer;
    public boolean fromHome;

    /**
     * The flag set here does two things: onInit skips the ad, and the later jump always goes to
     * Login.
     */
    public static Splash create(boolean fromHome) {
        Log.e("Splash", "");
        Splash splash = new Splash();
        splash.fromHome = fromHome;
        return splash;
    }

    public final void loadAd() {
        // The show and dismiss callbacks both jump at once; the jump is still posted through a
        // Handler rather than run inline.
        SplashAdLoader loader = SplashAdLoader.create(getHostActivity(), "Splash", 0, adContainer, AdEnvironment.splashSlotId, new DualCallback() {
            @Override
            public void onShow() {
                scheduleJump(0);
                Log.e("Splash", "====click==jump");
            }

            @Override
            public void onDismiss() {
                scheduleJump(0);
                Log.e("Splash", "====dismiss==jump");
            }
        });
        // A failed ad load also jumps, so the user is not left on the splash screen waiting for an
        // ad that will not come.
        loader.setResultCallback(error -> {
            scheduleJump(0);
            Log.e("Splash", "====errorCall==jump");
        });
        // A successful load only records a show event; leaving the screen is left to onShow and
        // onDismiss.
        loader.setSplashCallback(data -> {
            EventTracker.trackShow("");
            Log.e("Splash", "====successCall==jump");
        });

        loader.load();
    }

    @Override
    public void onInit() {
        super.onInit();

        // Must run before loadAd, which passes this container to the loader.
        adContainer = findView(R.id.ad_container);
        // fromHome 或 Feature Flags 启用时不加载开屏广告，延时跳转
        if (fromHome || FeatureFlags.isEnabled()) {
            scheduleJump(800);
            Log.e("Splash", "====isFirstInstall==jump");
        } else {
            loadAd();
            Log.e("Splash", "====loadAd==jump");
        }

        // Recorded on both branches, whether or not an ad was requested.
        EventTracker.trackShow("");
    }

    // 延时后跳转首页或登录页
    public final synchronized void scheduleJump(long delay) {
        // Uses a Handler on the calling thread's looper; synchronized only covers posting, not the
        // later run.
        new Handler().postDelayed(() -> {
            // After the delay the fragment may already be gone, so nothing is opened for a dead
            // screen.
            if (!LifecycleUtils.isAlive(this)) {
                return;
            }

            // Login wins if any of the three holds; for example fromHome false, a non-empty user
            // id and not anonymous opens Home.
            if (fromHome || StringUtils.isEmpty(App.user().getUserId()) || App.isAnonymous()) {
                open(Login.create(false));
                Log.e("Splash", "====openLogin==jump");
            } else {
                open(Home.create());
                Log.e("Splash", "====Home==jump");
            }

            // Finishes after opening the next screen so the splash does not stay behind it.
            finish();
        }, delay);
    }

    @Override
    public int layoutId() {
        return R.layout.splash;
    }

}
