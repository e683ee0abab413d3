/*
 * Uses the same static AppTestBase helpers as the tests, but builds MainActivity itself and owns
 * the server's lifetime instead of inheriting them.
 */
package com.bravatro.zoulukanshijie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bravatro.zoulukanshijie.controller.MainActivity;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.user.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StubServer;

/**
 * The start command (README): runs the backend replacement where the API setting points (port 8090), launches
 * the launcher activity, agrees to the terms, leaves Login for Home, prints the visible texts and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(8090);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AppTestBase.idle();
        // Once the launch has idled, the terms dialog is the latest dialog; agreeing is what lets
        // the launch go on to Login.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        AppTestBase.waitUntil("Login", () -> activity.fragmentStack().top() instanceof Login);
        // Login is closed only after the access key exists, so Home starts with a registered user.
        AppTestBase.waitUntil("registration", () -> com.bravatro.zoulukanshijie.application.App.user().getAccessKey() != null);
        activity.fragmentStack().top().findView(R.id.close).performClick();
        AppTestBase.waitUntil("Home", () -> activity.fragmentStack().top() instanceof Home);
        // Twenty short waits, each followed by 50 ms of sleep, give Home about one second of
        // wall-clock time to finish loading before the screen is read.
        for (int i = 0; i < 20; i++) {
            AppTestBase.waitUntil("", () -> true);
            Thread.sleep(50);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen texts: " + AppTestBase.texts(root));
        // The decor view only has a size after layout; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for PNG, which is lossless. The relative path needs
            // a target directory in the working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        controller.pause().stop().destroy();
        server.stop();
    }
}
