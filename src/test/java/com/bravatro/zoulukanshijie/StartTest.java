/*
 * Covers the app's start: first launch and registration, the privacy dialog, the market-review
 * path, tab switching by event, leaving with back, an invalid access key, and the WeChat sign-in
 * that also binds an inviter. Each test drives the real MainActivity and checks the outcome on
 * screen. Where the server matters, it also checks the server's record of the user, looked up by
 * the access key the app holds.
 */
package com.bravatro.zoulukanshijie;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.MainActivity;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.splash.Splash;
import com.bravatro.zoulukanshijie.controller.user.Login;
import com.bravatro.zoulukanshijie.model.Tab;
import com.bravatro.zoulukanshijie.remote.model.VmConf;
import com.bravatro.zoulukanshijie.song.dialog.PermissionDialog;
import com.bravatro.zoulukanshijie.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.presenter.CommonParams;
import app.remote.api.AccountApi;
import app.share.media.EventDispatcher;
import lib.app.core.wx.WxConfig;
import stubs.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void newUserIsRegisteredAndReachesHome() {
        home();
        // Registration happened only if the server knows the access key the app now holds.
        assertNotNull(server.user(App.user().getAccessKey()));
        List<String> texts = texts(controller.get().getWindow().getDecorView());
        // All four bottom tab labels must be on screen; if one is missing, the failure message
        // lists every visible text.
        assertTrue(texts.toString(), texts.containsAll(List.of("走路", "任务", "健康", "我的")));
    }

    @Test
    public void privacyDialogAgreeGoesOnCloseLeaves() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        // Closing the privacy dialog finishes the activity without recording agreement. The first
        // activity is torn down before the second launch builds a new one.
        assertTrue(first.get().isFinishing());
        assertFalse(MainActivity.isAgreed());
        first.pause().stop().destroy();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // After the recreation exactly one PermissionDialog may remain, so a restored dialog plus
        // a newly shown one would fail the count.
        controller.recreate(); // turned: the dialog comes back once, and still agrees
        idle();
        List<Fragment> dialogs = controller.get().getSupportFragmentManager().getFragments();
        dialogs.removeIf(f -> !(f instanceof PermissionDialog));
        assertEquals(1, dialogs.size());
        ((PermissionDialog) dialogs.get(0)).getDialog().findViewById(R.id.tv_agree).performClick();
        idle();
        assertTrue(MainActivity.isAgreed());
        assertTrue(top() instanceof Splash);
    }

    @Test
    public void marketReviewOffersTheRegisterEntry() {
        // Market review is set both on the server and in the locally remembered configuration, so
        // the flag holds whichever of the two the app reads.
        server.state().marketReview = true;
        VmConf review = new VmConf();
        review.marketReview = true;
        review.remember(); // as an earlier start left it
        launch();
        waitUntil("Login", () -> top() instanceof Login);
        assertTrue(top().findView(R.id.go_home).isShown());
        top().findView(R.id.go_home).performClick();
        waitUntil("Home", () -> top() instanceof Home);
    }

    @Test
    public void eventsSelectTheirTabs() {
        Home home = home();
        // Each row pairs an event name with the tab it must select; the wait fails with the
        // event's name when that tab is not reached.
        Object[][] events = {{"openMe", Tab.ME}, {"openTask", Tab.GAME}, {"openLucky", Tab.SIGN}, {"openWalk", Tab.WALK}};
        for (Object[] event : events) {
            EventDispatcher.post(event[0]);
            waitUntil((String) event[0], () -> home.currentTab == event[1]);
        }
    }

    @Test
    public void backTwiceLeaves() {
        home();
        // The second back press follows the first with no time passing in between.
        controller.get().onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void unknownKeyReturnsToLogin() {
        home();
        App.user().withAccessKey("unknown");
        // An invalid access key makes the server refuse the user-info call with 401, and that
        // refusal alone must send the app back to Login with a toast.
        assertEquals(401, refusal(AccountApi.getInstance().getUserInfo()).getCode());
        assertTrue(top() instanceof Login);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatResponseLogsInAndBindsTheInviter() {
        // The deviceId parameter makes this registration a separate user, the inviter. Clearing
        // the parameters afterwards keeps the launch below from reusing it.
        CommonParams.params.put("deviceId", "inviter");
        User inviter = server.user(call(AccountApi.getInstance().register()).accessKey);
        CommonParams.params.clear();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard carries the inviter's id as an invite code; the final check on user.master
        // shows that the launch used it.
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "邀请码：" + inviter.userId));
        launch();
        waitUntil("Login with a registered user", () -> top() instanceof Login && App.user().getAccessKey() != null);
        User user = server.user(App.user().getAccessKey());

        // The sign-in control sends nothing before the terms are agreed, and says so when WeChat is missing
        Login login = (Login) top();
        // Clearing earlier starts makes sure the null check below sees only what the sign-in taps
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        login.findView(R.id.wx_login).performClick();
        assertEquals("请先阅读并同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        // Without agreement no dialog is created at all. With agreement but no WeChat, a dialog
        // exists but is not showing, and no activity starts.
        assertNull(ShadowDialog.getLatestDialog());
        login.agreeCheckBox.performClick();
        login.findView(R.id.wx_login).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Once the WeChat package is installed, the tap starts an activity in it with
        // WxConfig.authState as the request state, and the dialog shows while the answer is
        // awaited.
        WebBridgeTest.install("com.tencent.mm");
        login.findView(R.id.wx_login).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals(WxConfig.authState, request.getStringExtra("_wxapi_sendauth_req_state"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // WeChat answers the SendAuth request by starting WXEntryActivity with the response in the intent
        SendAuth.Resp resp = new SendAuth.Resp();
        // The response carries the same state that the request sent.
        resp.state = WxConfig.authState;
        resp.code = "wx-code";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The message extras name the WeChat package as the sender. The checksum comes from the
        // SDK's own routine over the same version 1 and package as the other extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 1, "com.tencent.mm"));
        Robolectric.buildActivity(WXEntryActivity.class, intent).create();

        waitUntil("Home", () -> top() instanceof Home);
        // The user object looked up before sign-in now holds the WeChat code. Its master is the
        // inviter, the very same server object.
        assertEquals("wx-code", user.wxId);
        assertSame(inviter, user.master);
        assertFalse(App.isAnonymous());
    }
}
