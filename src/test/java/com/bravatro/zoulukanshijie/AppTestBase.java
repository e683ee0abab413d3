/*
 * Starts each test with a fresh stub server and points the app's API setting at it. It also clears
 * static state the app keeps across tests, and afterwards tears the activity down before stopping
 * the server. Subclasses reach screens through launch, home, profile and openFromProfile.
 * waitUntil keeps them in step with network replies by spinning the paused main looper until a
 * condition holds, and call and refusal run one API request the way pages do.
 */
package com.bravatro.zoulukanshijie;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.base.controller.BaseFragment;
import com.android.base.helper.Pref;
import com.android.base.net.exception.ApiException;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.user.Login;
import com.bravatro.zoulukanshijie.controller.MainActivity;
import com.bravatro.zoulukanshijie.model.Tab;
import com.bravatro.zoulukanshijie.walk.fragment.HomeProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.ad.util.ClickThrottle;
import app.ad.view.RewardVideoAdLoader;
import app.presenter.BaseObserver;
import app.presenter.CommonParams;
import io.reactivex.Observable;
import stubs.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the real app against the backend replacement, which listens on a free port that the API base URL setting
 * points at.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /**
     * Replaced before each test and stopped after it, so no test sees another test's users or
     * state.
     */
    protected StubServer server;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which port() then gives back to build the
        // URL.
        server = StubServer.start(0);
        Pref.edit().putString("apiBaseUrl", "http://127.0.0.1:" + server.port() + "/").commit();
        // CommonParams.params is static, and clearing it keeps request parameters from an earlier
        // test out of this one.
        CommonParams.params.clear();
        // FileProvider keeps its roots in a static map; each test has other storage folders
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // pendingRoot is static on MainActivity, so a root left by an earlier test would otherwise
        // be picked up at launch.
        MainActivity.pendingRoot = null;
    }

    @After
    public void stopServer() {
        // Tests that never launch leave controller null; the others are taken through pause, stop
        // and destroy.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Starts MainActivity as the launcher does, the privacy terms already agreed to. */
    protected MainActivity launch() {
        Pref.edit().putInt(MainActivity.KEY_AGREED, 1).commit();
        // setup() runs the activity through create, start and resume, and idle() then runs
        // whatever it posted on the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Launches the app and goes on from Login (after the anonymous registration) to Home, as a user does. */
    protected Home home() {
        launch();
        // The app registers an anonymous user by itself, so the test waits until Login is on top
        // and an access key exists before closing Login.
        waitUntil("Login with a registered user",
                () -> top() instanceof Login && App.user().getAccessKey() != null);
        top().findView(R.id.close).performClick();
        waitUntil("Home", () -> top() instanceof Home);
        return (Home) top();
    }

    /** Subscribes as the pages do (BaseObserver) and returns the value; fails on an error. */
    public static <T> T call(Observable<T> observable) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<ApiException> error = new AtomicReference<>();
        // The callbacks store the result in two references that the loop below polls, because
        // replies arrive on other threads.
        observable.subscribe(new BaseObserver<T>(null) {
            @Override
            public void onSuccess(T data) {
                value.set(data);
            }

            @Override
            public void onApiError(ApiException e) {
                // super is called first so that BaseObserver still handles the error as pages see
                // it, toast included.
                super.onApiError(e);
                error.set(e);
            }
        });
        waitUntil("a reply", () -> value.get() != null || error.get() != null);
        if (error.get() != null) {
            // The ApiException is rethrown unchanged, which lets refusal catch it and hand it
            // back.
            throw error.get();
        }
        return value.get();
    }

    /** Like call, but expects the refusal and returns it (BaseObserver has shown its toast). */
    public static ApiException refusal(Observable<?> observable) {
        try {
            call(observable);
        } catch (ApiException e) {
            return e;
        }
        // Reached only when call returned a value, which counts as a test failure here.
        throw new AssertionError("the server did not refuse");
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The limit is 15 s of wall clock, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each round moves the looper clock 100 ms and then sleeps 20 ms of real time, so
            // network threads can post their replies. An app delay of 3 s therefore takes about 30
            // rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the last round left posted before the caller checks anything.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page on top of MainActivity's stack. */
    protected BaseFragment top() {
        // Reads the page stack MainActivity keeps itself, not the fragment manager.
        return controller.get().fragmentStack().top();
    }

    /** Texts of the visible TextViews under a view, as a user reads them. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden views and everything under them are left out, as are empty texts, and the rest
        // come in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Goes to Home and taps the ME tab; returns HomeProfile once it shows the user. */
    protected HomeProfile profile() {
        Home home = home();
        for (int i = 0; i < home.tabLayout.getTabCount(); i++) {
            // Tabs are matched by their tag, so the ME tab is found wherever it sits in the bar.
            if (home.tabLayout.getTabAt(i).getTag() == Tab.ME) {
                home.tabLayout.getTabAt(i).view.performClick();
            }
        }
        // The test also waits for userInfo, so the profile has loaded its user from the server
        // before it is used.
        waitUntil("the ME tab", () -> home.fragmentMap.get(Tab.ME) instanceof HomeProfile
                && ((HomeProfile) home.fragmentMap.get(Tab.ME)).userInfo != null);
        return (HomeProfile) home.fragmentMap.get(Tab.ME);
    }

    /** The download progress floats the app has added to MainActivity's window manager. */
    protected List<View> floats() {
        // Copied into a new list, so removeIf leaves the shadow's own list alone; only views
        // holding a progress_bar are kept.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(controller.get().getWindowManager())).getViews());
        views.removeIf(v -> v.findViewById(R.id.progress_bar) == null);
        return views;
    }

    /** Taps an entry row of HomeProfile; returns the page it opens. */
    protected BaseFragment openFromProfile(int entryId) {
        HomeProfile me = profile();
        BaseFragment before = top();
        me.findView(entryId).performClick();
        // Compares identity, so any new page on top counts as the entry's page.
        waitUntil("the page of the entry", () -> top() != before);
        return top();
    }

    /** The app's static cool-downs (on the wall clock) outlive a test: each test starts without them. */
    @Before
    public void noCooldowns() {
        // Both are static and timed on the wall clock, so without this reset a reward or a tap in
        // one test would block the next.
        RewardVideoAdLoader.lastRewardTime = 0;
        ClickThrottle.lastClickTime = 0;
    }
}
