/*
 * Drives the settings screens of the ME tab through their own controls and checks what each
 * control changed: the clipboard, toasts, the fragment stack, files on disk, and the app's user
 * and environment state. settings() opens Settings from a loaded profile. clipboard() reads back
 * what a click copied. doubleTap() sends the touches that open the debug panel.
 */
package com.bravatro.zoulukanshijie;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.settings.About;
import com.bravatro.zoulukanshijie.controller.settings.AboutDec;
import com.bravatro.zoulukanshijie.controller.settings.EasterAgg;
import com.bravatro.zoulukanshijie.controller.settings.Settings;
import com.bravatro.zoulukanshijie.controller.settings.Unregister;
import com.bravatro.zoulukanshijie.controller.user.Login;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserManor;
import com.bravatro.zoulukanshijie.walk.fragment.HomeProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import lib.common.base.env.AppEnv;
import lib.common.base.util.path.AppPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The settings side of the ME tab: Settings, logout, About, AboutDec, Unregister and the debug panel. */
public class ProfileSettingsTest extends AppTestBase {
    /**
     * The official QQ number that the settings page, its copy control and the Unregister page must
     * all show or copy; one constant keeps the three checks in step.
     */
    private static final String QQ = "628374951";

    /**
     * Waits for the profile's officialQq to be non-empty before tapping the settings entry, so the
     * page that opens is not checked before that value has arrived. Returns the Settings fragment
     * once it is on top of the stack.
     */
    private Settings settings(HomeProfile me) {
        waitUntil("the official QQ", () -> !me.officialQq.isEmpty());
        me.findView(R.id.profile_settings).performClick();
        waitUntil("Settings", () -> top() instanceof Settings);
        return (Settings) top();
    }

    private static String clipboard() {
        ClipboardManager manager = (ClipboardManager) App.instance().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the primary clip. With nothing on the clipboard this
        // line fails with a NullPointerException instead of returning null, so a missing copy
        // fails the test.
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static void doubleTap(View view) {
        for (int i = 0; i < 2; i++) {
            // Each pass stamps a fresh ACTION_DOWN at (1, 1), using the current uptime as both the
            // down time and the event time. No ACTION_UP follows, so the view receives two downs
            // in quick succession.
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
    }

    @Test
    public void settingsShowsQqCopiesItChecksTheVersionAndOpensTheAgreement() {
        Settings settings = settings(profile());
        assertTrue(texts(settings.getView()).contains(QQ));
        // The starting user here is anonymous. The logout test below remembers a WeChat code first
        // to make this same view appear.
        assertFalse("anonymous users have no avatar to log out with", settings.avatarView.isShown());

        settings.findView(R.id.rl_qq).performClick();
        assertEquals(QQ, clipboard());
        assertEquals("官方QQ号已复制", ShadowToast.getTextOfLatestToast());

        settings.findView(R.id.tv_check_version).performClick();
        waitUntil("the version answer", () -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));

        settings.findView(R.id.tv_license).performClick();
        idle();
        assertTrue(((BrowserManor) top()).url.endsWith("h5/agreement.html"));
    }

    @Test
    public void clearCacheDeletesCachedFiles() throws Exception {
        Settings settings = settings(profile());
        File cached = new File(App.instance().getCacheDir(), "page.html");
        File root = new File(Environment.getExternalStorageDirectory(), AppPaths.ROOT_DIR);
        File download = new File(root, "app.apk");
        // The chain short-circuits, so the external root directory is created only when it is
        // missing. The assertion fails if any of the three files cannot be created, so the later
        // check cannot pass on files that never existed.
        assertTrue(cached.createNewFile() && (root.isDirectory() || root.mkdirs()) && download.createNewFile());

        settings.findView(R.id.rl_clear_cache).performClick();
        // Both the internal cache file and the download under the external root must disappear.
        waitUntil("the cache cleared", () -> !cached.exists() && !download.exists());
    }

    @Test
    public void logoutAsksThenReturnsToLogin() {
        HomeProfile me = profile();
        // Remembering a user with a WeChat code makes the account non-anonymous, which is what
        // shows the avatar used to log out.
        App.user().withWxCode("wx-1").remember();
        Settings settings = settings(me);
        assertTrue(settings.avatarView.isShown());

        settings.avatarView.performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("确定要退出登录吗？"));
        dialog.findViewById(R.id.btn_logout_confirm).performClick();
        waitUntil("Login", () -> top() instanceof Login);
        // Only Login may remain on the fragment stack, so Settings and Home were removed, not just
        // covered.
        assertEquals(1, controller.get().fragmentStack().size());
        assertTrue(App.user().isAnonymous());
    }

    @Test
    public void aboutDecAboutAndUnregisterPages() {
        HomeProfile me = profile();
        me.findView(R.id.profile_about_dec).performClick();
        idle();
        assertTrue(top() instanceof AboutDec);
        assertTrue(texts(top().getView()).contains("走路看世界"));
        // Closing AboutDec returns to the profile, so the same HomeProfile can open Settings next.
        top().close();
        idle();

        Settings settings = settings(me);
        settings.findView(R.id.rl_about_us).performClick();
        idle();
        assertTrue(top() instanceof About);
        assertTrue(texts(top().getView()).contains("走路看世界\n@All Rights Reserved."));
        top().findView(R.id.iv_back).performClick();
        idle();

        // After the About page's back button, Settings is on top again and opens Unregister.
        settings.findView(R.id.tv_down_off).performClick();
        idle();
        assertTrue(top() instanceof Unregister);
        top().findView(R.id.iv_qq).performClick();
        assertEquals(QQ, clipboard());
    }

    @Test
    public void easterEggOpensTheDebugPanelAndSwitchesToTheTestEnvironment() {
        Settings settings = settings(profile());
        // Both views must receive their taps, the first view and then the second, before the debug
        // panel opens.
        doubleTap(settings.findView(R.id.easter_egg_first));
        doubleTap(settings.findView(R.id.easter_egg_second));
        idle();
        assertTrue(top() instanceof EasterAgg);
        EasterAgg panel = (EasterAgg) top();
        String key = App.user().getAccessKey();
        assertTrue(texts(panel.getView()).contains("AccessKey：" + key));
        assertTrue(panel.productionTab.isSelected());
        panel.accessKeyView.performClick();
        assertEquals(key, clipboard());

        // Selecting the test tab switches the environment, replaces the access key, finishes the
        // activity and kills the process. Robolectric's ShadowProcess only records the kill, so
        // the test can still assert afterwards.
        panel.testTab.performClick();
        assertEquals("test", AppEnv.getEnv());
        assertNotEquals(key, App.user().getAccessKey());
        assertTrue(controller.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
