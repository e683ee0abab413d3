/*
 * Checks the splash activity shown when the app comes back to the foreground, and each way that
 * splash can finish. Ads go through SdkAdLoader's static switches: a test sets failure to get an
 * unfilled ad or silent to get one that never answers. splash() builds each SplashHotActivity and
 * records it in splashes, and plainAds resets both switches and tears the activities down after
 * every test. startedSplash() drains the main activity's queue of started intents, so each call
 * consumes what it reads.
 */
package com.bravatro.zoulukanshijie;

import android.content.Intent;
import android.view.View;

import com.bravatro.zoulukanshijie.controller.ad.SplashHotActivity;
import com.bravatro.zoulukanshijie.remote.model.VmConf;
import com.meltezo.adsdkgroup.loader.SdkAdLoader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hot-start splash: the app coming back to the foreground shows a splash ad, which closes by each of its paths. */
public class HotStartTest extends AppTestBase {
    final List<ActivityController<SplashHotActivity>> splashes = new ArrayList<>();

    @After
    public void plainAds() {
        // The ad switches are static, so leaving them set would change the ads of the next test.
        SdkAdLoader.failure = null;
        SdkAdLoader.silent = false;
        for (ActivityController<SplashHotActivity> splash : splashes) splash.pause().stop().destroy();
    }

    @Test
    public void comingBackToForegroundShowsSplashAdThatCloses() {
        home();
        // A first start shows no splash.
        assertNull(startedSplash());

        // Pausing and stopping, then restarting and resuming, the main activity plays leaving the
        // app and coming back, which is what starts the splash.
        controller.pause().stop();
        controller.restart().resume();
        Intent intent = startedSplash();

        SplashHotActivity splash = splash(intent);
        assertEquals(List.of("广告", "跳过"), texts(splash.getWindow().getDecorView()));
        AdRewardTest.clickText(splash.getWindow().getDecorView(), "跳过");
        assertTrue(splash.isFinishing());
        // Closing the splash starts no further splash.
        assertNull(startedSplash());
    }

    @Test
    public void splashClosesOnClickOnTimeOverOnNoAdAndOnTimeout() {
        launch();
        // The server's settings set the ad timeout to 3000 ms, which the hanging case below
        // depends on.
        waitUntil("the server's settings", () -> VmConf.get().splashAdTimeOut == 3000);

        SplashHotActivity clicked = splash(null);
        ((android.view.ViewGroup) clicked.findViewById(R.id.splashContainer)).getChildAt(0).performClick();
        assertTrue(clicked.isFinishing());

        SplashHotActivity watched = splash(null);
        // A shown ad finishes on its own between 900 and 1100 ms after the splash opened.
        later(900);
        assertFalse(watched.isFinishing());
        later(200);
        assertTrue(watched.isFinishing());

        SdkAdLoader.failure = "no fill";
        SplashHotActivity unfilled = splash(null);
        // An ad that fails to load closes the splash at once, without any clock advance.
        assertTrue(unfilled.isFinishing());

        SdkAdLoader.failure = null;
        SdkAdLoader.silent = true;
        SplashHotActivity hanging = splash(null);
        // An ad that never answers keeps the splash visible until the 3000 ms timeout: still open
        // at 2900 ms, finished by 3100 ms.
        later(2900);
        assertFalse(hanging.isFinishing());
        assertEquals(View.VISIBLE, hanging.findViewById(R.id.splashRoot).getVisibility());
        later(200);
        assertTrue(hanging.isFinishing());
    }

    /** The intent that started SplashHotActivity from MainActivity, or null. */
    Intent startedSplash() {
        // getNextStartedActivity removes each intent it returns, so intents for other activities
        // are dropped along the way and a later call sees only newer starts.
        for (Intent i; (i = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(SplashHotActivity.class.getName())) {
                return i;
            }
        }
        return null;
    }

    SplashHotActivity splash(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the ad has
        // begun loading by the time it returns.
        ActivityController<SplashHotActivity> splash = Robolectric.buildActivity(SplashHotActivity.class, intent).setup();
        splashes.add(splash);
        idle();
        return splash.get();
    }

    static void later(long millis) {
        // Advances the main looper's clock by millis and runs the tasks due within it; the timing
        // checks rely on this clock instead of real time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
