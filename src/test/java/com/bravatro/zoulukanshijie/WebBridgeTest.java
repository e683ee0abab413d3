/*
 * Exercises the page-to-app message bridge. Each test opens an H5 page in the app, hands JSON
 * messages to the web view's JavaScript interface as a page would, and checks the page changes,
 * popups, toasts, started activities and server records that follow. send builds the {func,
 * params} JSON, and sendRaw delivers it with a fresh callback id. reply and replied look for that
 * id in the last script the app evaluated in the web view. Since only that last script is
 * inspected, each test reads a reply before sending the next message that could answer.
 */
package com.bravatro.zoulukanshijie;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.widget.TextView;

import com.android.base.jsbridge.BridgeWebView;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.user.Login;
import com.bravatro.zoulukanshijie.model.Tab;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserActivity;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserManor;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserNoActionBar;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserNoBarLeadApp;
import com.bravatro.zoulukanshijie.walk.fragment.CircleSheet;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.ad.view.RewardVideoAdLoader;
import lib.app.core.wx.WxConfig;
import lib.base.core.permission.PermissionHelper;
import modules.app.core.helper.common.WebUrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The JS bridge (jobs.md §F, J54-J62): messages reach the app as a page's WebViewJavascriptBridge.send delivers them,
 * through the page's AppBridge object, and the replies are read from the script the app runs in the page.
 */
public class WebBridgeTest extends AppTestBase {
    /**
     * Grows across all tests and is never reset, so every callback id in a run is distinct and a
     * reply cannot be mistaken for an earlier one.
     */
    private static int seq;

    @Before
    public void noVideoCooldown() {
        RewardVideoAdLoader.lastRewardTime = 0;// static: a video of an earlier test would block the first one here
    }

    /** Home, Walk tab, punch card: the H5 page (no title bar) the messages below come from. */
    private BrowserNoActionBar punchCard() {
        home();
        // The punch-card button is found through the activity's view tree, and the page is awaited
        // because it opens asynchronously.
        controller.get().findViewById(R.id.tv_go_next).performClick();
        waitUntil("the punch card page", () -> top() instanceof BrowserNoActionBar);
        return (BrowserNoActionBar) top();
    }

    /** Sends {func, params} as the page does; returns the id its reply will carry. */
    static String send(BridgeWebView view, String func, String... params) {
        // LinkedHashMap keeps func before params and the params in the given order. params come as
        // name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException. For example,
        // send(v, "signRemind", "taskId", "1") sends
        // {"func":"signRemind","params":{"taskId":"1"}}.
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("func", func);
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        message.put("params", map);
        return sendRaw(view, new Gson().toJson(message));
    }

    static String sendRaw(BridgeWebView view, String json) {
        // Pre-increment makes the first id cb_1. The interface is fetched from the shadow by its
        // registered name and called directly, and idle() lets the app's handling run before the
        // id is returned.
        String id = "cb_" + (++seq);
        ((BridgeWebView.JsInterface) shadowOf(view).getJavascriptInterface(BridgeWebView.JS_OBJECT)).send(json, id);
        idle();
        return id;
    }

    /** Waits for the page's reply to the message id. */
    static String reply(BridgeWebView view, String id) {
        // The reply script contains ._reply("id","payload"). The payload runs from after the head
        // to the script's end minus two characters, taken as the closing quote and parenthesis.
        // For example, ._reply("cb_3","success") yields success. Escaped quotes inside the payload
        // stay escaped.
        String head = "._reply(\"" + id + "\",\"";
        // String.valueOf turns a missing script into "null", so the check works before the app has
        // evaluated anything.
        waitUntil("the reply to " + id, () -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).contains(head));
        String js = shadowOf(view).getLastEvaluatedJavascript();
        return js.substring(js.indexOf(head) + head.length(), js.length() - 2);
    }

    static boolean replied(BridgeWebView view, String id) {
        // Only the last evaluated script is checked, so the tests call it right after the step
        // that would reply, to show that no answer came.
        return String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).contains("._reply(\"" + id + "\"");
    }

    /** The showing popup with text among its texts (the last shown, if more). */
    static Dialog dialog(String text) {
        // Every dialog ever shown is scanned. The last one that is still showing and contains the
        // text wins, and the one-element array lets the lambda hand it back.
        Dialog[] found = new Dialog[1];
        waitUntil("a popup showing " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).toString().contains(text)) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void toast(String text) {
        // Only the latest toast counts, so a matching toast that a later one has replaced fails
        // the wait.
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The 3 s (of the wall clock) the app keeps between two rewarded videos. */
    static void pause() {
        // Sleeps 100 ms past the 3 s, so the next video is not refused right at the boundary.
        sleep(3100);
    }

    /** Taps a button of a popup; the app takes one such tap a second (wall clock). */
    static void tap(Dialog dialog, int button) {
        sleep(1000);
        dialog.findViewById(button).performClick();
        idle();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Unlike WalkTest's sleep, this one idles the main looper afterwards, so work posted
        // during the wait runs before the caller checks anything.
        idle();
    }

    /** The next activity the app started, past the permission requests. */
    static Intent started() {
        Intent intent;
        do {
            // Each call consumes the intents it skips. null means nothing else was started, which
            // the weibo check relies on.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registering the package lets the app's installed-app checks and share targets find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** J54: open-web, open-web-no-actionbar, closeCurPage, backLastPage, mallClick, goRecord, open_task_tab. */
    @Test
    public void navigationMessagesOpenAndCloseThePages() {
        BrowserNoActionBar page = punchCard();
        String lottery = WebUrls.buildUrl("lottery.html");

        // open-web pushes a BrowserManor loaded with the given URL. closeCurPage sent from that
        // page pops it, leaving the same punch-card instance on top.
        send(page.webView, "open-web", "url", lottery);
        assertEquals(BrowserManor.class, top().getClass());
        assertEquals(lottery, shadowOf(((BrowserManor) top()).webView).getLastLoadedUrl());
        send(((BrowserManor) top()).webView, "closeCurPage");
        assertSame(page, top());

        send(page.webView, "open-web-no-actionbar", "url", lottery);
        assertEquals(BrowserNoActionBar.class, top().getClass());
        // The cast works because BrowserNoActionBar is a BrowserManor, so both page kinds expose
        // the same webView.
        send(((BrowserManor) top()).webView, "backLastPage");
        assertSame(page, top());

        send(page.webView, "mallClick");
        assertTrue(top() instanceof CircleSheet);
        waitUntil("the empty show-order list", () -> texts(top().getView()).contains("还没有人晒单，快去兑换吧"));
        assertTrue(texts(top().getView()).contains("晒单"));
        controller.get().onBackPressed();
        assertSame(page, top());

        send(page.webView, "goRecord");
        // goRecord starts a separate BrowserActivity. Robolectric does not launch it, so it is
        // built by hand from the started intent, and its top fragment must have loaded
        // record.html.
        Intent record = started();
        assertEquals(BrowserActivity.class.getName(), record.getComponent().getClassName());
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, record).setup().get();
        idle();
        BrowserManor recordPage = (BrowserManor) activity.fragmentStack().top();
        assertEquals(WebUrls.buildUrl("record.html"), shadowOf(recordPage.webView).getLastLoadedUrl());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("提现明细"));

        send(page.webView, "open_task_tab");
        // open_task_tab returns to Home and selects the GAME tab rather than a tab named for
        // tasks.
        waitUntil("the Task tab", () -> top() instanceof Home && ((Home) top()).currentTab == Tab.GAME);
    }

    /** As WXEntryActivity hands WeChat's answer to the Login page. */
    static void weChatAnswers(Login login, int errCode, String code) {
        // The state must equal WxConfig.authState for Login to accept the answer as its own
        // request. Here errCode 0 is the answer that signs in, as the reload test shows.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = WxConfig.authState;
        resp.code = code;
        login.onResp(resp);
    }

    /** J55: wechatlogin opens Login; the page reloads only when the WeChat sign-in went through. */
    @Test
    public void webLoginReloadsThePageOnlyAfterASignIn() {
        BrowserNoActionBar page = punchCard();
        String key = App.user().getAccessKey();

        send(page.webView, "wechatlogin");
        assertTrue(top() instanceof Login);
        // Backing out of Login without an answer leaves the page with no reload.
        controller.get().onBackPressed();
        assertSame(page, top());
        assertEquals(0, shadowOf(page.webView).getReloadInvocations());

        send(page.webView, "wechatlogin");
        // The successful answer binds the code to the same account: the server stores it as wxId,
        // and the access key does not change.
        weChatAnswers((Login) top(), 0, "wx-web-login");
        waitUntil("back on the page", () -> top() == page);
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());
        assertEquals("wx-web-login", server.user(key).wxId);
        assertEquals(key, App.user().getAccessKey());
    }

    /** J56: callShareChannel shares the poster to QQ/WeChat (or says the app is missing); other channels do nothing. */
    @Test
    public void shareMessageSharesThePosterToTheChosenApp() {
        BrowserNoActionBar page = punchCard();

        // Without the QQ package installed, the app only toasts.
        send(page.webView, "callShareChannel", "channel", "qq");
        toast("未安装QQ");

        install("com.tencent.mm");
        send(page.webView, "callShareChannel", "channel", "moment");
        Intent[] share = new Intent[1];
        waitUntil("the share to WeChat Moments", () -> (share[0] = started()) != null);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share[0].getComponent().getClassName());
        // The share carries the poster as an EXTRA_STREAM attachment.
        assertTrue(share[0].hasExtra(Intent.EXTRA_STREAM));

        send(page.webView, "callShareChannel", "channel", "weibo");
        idle();
        // After idling, no activity was started for the weibo channel.
        assertNull(started());
    }

    /** A calendar provider in memory: rows by table, queried by id. */
    public static class Calendar extends ContentProvider {
        final Map<String, Map<Long, ContentValues>> tables = new HashMap<>();
        /**
         * A single id counter for all tables. It starts at 1, and ids are never reused after a
         * delete.
         */
        long next = 1;

        Map<Long, ContentValues> table(Uri uri) {
            // computeIfAbsent creates a table on first use, so a query of an unknown table returns
            // an empty cursor.
            return tables.computeIfAbsent(uri.getPathSegments().get(0), t -> new LinkedHashMap<>());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns only _id. A one-segment URI lists every row, and a URI with an appended id
            // matches just that row, so .../events/2 returns one row if id 2 exists. Selection,
            // arguments and order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            for (Long id : table(uri).keySet()) {
                if (uri.getPathSegments().size() == 1 || ContentUris.parseId(uri) == id) {
                    cursor.addRow(new Object[]{id});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Stores the values under the current id, returns the URI with that id appended, and
            // then advances the counter.
            table(uri).put(next, values);
            return ContentUris.withAppendedId(uri, next++);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes the row whose id ends the URI, returning 1 if one existed and 0 otherwise.
            return table(uri).remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** J57: signRemind adds the daily reminder ("success"), then removes it ("false"); denied, it leads to the settings. */
    @Test
    public void signReminderTogglesTheDailyCalendarEvent() throws Exception {
        // Registering the provider under the calendar authority routes the app's calendar reads
        // and writes to this in-memory map.
        Calendar calendar = Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        BrowserNoActionBar page = punchCard();

        String denied = send(page.webView, "signRemind", "taskId", "1");
        // Without calendar permissions the PermissionHelper fragment asks first. Answering with
        // empty arrays counts as a denial, after which the app toasts, opens its details settings,
        // and never replies.
        PermissionHelper.RequestFragment asking = (PermissionHelper.RequestFragment) controller.get()
                .getSupportFragmentManager().findFragmentByTag("lib.base.core.permission.PermissionHelper");
        asking.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("请在设置中打开淘新闻日历的权限后再添加日程", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivityForResult().intent.getAction());
        assertFalse(replied(page.webView, denied));

        // signRemind needs the calendar alone: location may stay refused
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once calendar access is granted, the first signRemind inserts one daily event, stores
        // calender_open as true and reloads the page. The second signRemind deletes the event and
        // answers false.
        assertEquals("success", reply(page.webView, send(page.webView, "signRemind", "taskId", "1")));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("calender_open", false));
        assertEquals(1, calendar.tables.get("events").size());
        assertEquals("FREQ=DAILY", calendar.tables.get("events").values().iterator().next()
                .getAsString(CalendarContract.Events.RRULE));
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());

        assertEquals("false", reply(page.webView, send(page.webView, "signRemind", "taskId", "1")));
        assertTrue(calendar.tables.get("events").isEmpty());
    }

    /** J58: ME, lead-app page: hasImproveInstall, checkAppInstall, downloadApk (with its float), openApp. */
    @Test
    public void appLeadMessagesCheckDownloadAndOpenApps() {
        BrowserNoBarLeadApp lead = (BrowserNoBarLeadApp) openFromProfile(R.id.profile_lead);
        assertEquals(WebUrls.buildUrl("lead.html"), lead.url);
        assertEquals("false", reply(lead.webView, send(lead.webView, "hasImproveInstall")));
        install("com.tencent.mm");
        // The reply holds a JSON object whose quotes arrive escaped, so they are unescaped before
        // comparing. The installed package maps to true and the unknown one to false.
        assertEquals("{\"com.tencent.mm\":true,\"com.example.none\":false}",
                reply(lead.webView, send(lead.webView, "checkAppInstall", "data", "[\"com.tencent.mm\",\"com.example.none\"]"))
                        .replace("\\\"", "\""));

        String apk = WebUrls.buildUrl("app/walker.apk");
        // downloadApk toasts, enqueues a DownloadManager request for the exact URL, and shows a
        // floating view whose title ends with the apk's file name.
        send(lead.webView, "downloadApk", "url", apk, "appName", "走路助手", "appLogo", "");
        assertEquals("开始下载走路助手", ShadowToast.getTextOfLatestToast());
        android.app.DownloadManager downloads = (android.app.DownloadManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(Uri.parse(apk), request.getUri());
        assertEquals("走路看世界walker.apk", ((TextView) floats().get(0).findViewById(R.id.tv_title)).getText().toString());

        send(lead.webView, "openApp", "pkgName", "com.example.none");
        assertEquals("还没有安装这个应用", ShadowToast.getTextOfLatestToast());
        // openApp with the app's own package starts its main activity. An absent package only
        // toasts.
        send(lead.webView, "openApp", "pkgName", "com.bravatro.zoulukanshijie");
        assertEquals("com.bravatro.zoulukanshijie.controller.MainActivity", started().getComponent().getClassName());
    }

    /** J59: rewardAlert, nativeSign, taskComplete, adPaoPaoReward, popAdNoCD show their popups; no server call. */
    @Test
    public void rewardPopupMessagesShowTheAmountAndAnswerWhenTapped() {
        BrowserNoActionBar page = punchCard();
        // The gold is read first, so the end can show that none of these popups changed it on the
        // server.
        int gold = server.user(App.user().getAccessKey()).gold;

        send(page.webView, "rewardAlert", "value", "30", "type", "0");
        tap(dialog("30金币"), R.id.iv_close);
        send(page.webView, "rewardAlert", "value", "2", "type", "1");
        tap(dialog("2个碎片"), R.id.iv_close);

        // nativeSign, taskComplete and adPaoPaoReward reply success only after their popup's
        // confirm button is tapped. An empty water value is shown as +0g.
        String sign = send(page.webView, "nativeSign", "water", "10");
        tap(dialog("+10g"), R.id.surebutton);
        assertEquals("success", reply(page.webView, sign));
        String task = send(page.webView, "taskComplete", "water", "");
        tap(dialog("+0g"), R.id.surebutton);
        assertEquals("success", reply(page.webView, task));
        String pao = send(page.webView, "adPaoPaoReward", "paoId", "2", "type", "1", "gold", "25");
        tap(dialog("+25g"), R.id.surebutton);
        assertEquals("success", reply(page.webView, pao));

        send(page.webView, "popAdNoCD", "gold", "40");
        // popAdNoCD only shows its popup, and nothing here waits for a reply to it.
        dialog("+40");
        assertEquals(gold, server.user(App.user().getAccessKey()).gold);
    }

    /** J60: videoAd, videoAdCallback, watchADVideo, videoTask, quickBuyVideoAd; each video is counted by the server. */
    @Test
    public void videoMessagesAnswerSuccessAfterTheVideoAndErrorWhenRefused() {
        BrowserNoActionBar page = punchCard();
        stubs.server.User user = server.user(App.user().getAccessKey());
        int videos = user.videoCount;

        // An empty posId still plays a video and answers success. The next video inside the
        // cooldown is refused with an error reply.
        String first = send(page.webView, "videoAd", "posId", "", "posName", "首页");
        assertEquals("观看完视频可获得奖励…", ShadowToast.getTextOfLatestToast());
        assertEquals("success", reply(page.webView, first));
        String tooSoon = send(page.webView, "videoAdCallback", "posId", "1000292", "posName", "首页");
        assertEquals("不能频繁观看视频，请于3秒后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("error", reply(page.webView, tooSoon));

        // pause() before each further video lets the wall-clock cooldown expire.
        pause();
        assertEquals("success", reply(page.webView, send(page.webView, "watchADVideo")));
        pause();
        assertEquals("success", reply(page.webView, send(page.webView, "videoTask", "taskId", "3")));
        pause();
        // leftTimes 0 only toasts and never replies. So the server counts four videos: videoAd,
        // watchADVideo, videoTask and the second quickBuyVideoAd.
        String none = send(page.webView, "quickBuyVideoAd", "leftTimes", "0");
        assertEquals("视频次数已用完，每天20:00更新视频次数~", ShadowToast.getTextOfLatestToast());
        assertEquals("success", reply(page.webView, send(page.webView, "quickBuyVideoAd", "leftTimes", "2")));
        assertFalse(replied(page.webView, none));
        waitUntil("the videos counted", () -> user.videoCount == videos + 4);
    }

    /** J61: goto_reward_video, waterNotEnough, videoPaoPaoReward: video, then the server's (or the page's) reward. */
    @Test
    public void videoRewardMessagesCreditTheServerAndAnswerSuccess() {
        BrowserNoActionBar page = punchCard();
        stubs.server.User user = server.user(App.user().getAccessKey());
        int gold = user.gold;
        int water = user.water;

        String join = send(page.webView, "goto_reward_video");
        // goto_reward_video shows the server's 100-gold reward after the video. Tapping the main
        // button replies success, and the server's gold rises by 100.
        tap(dialog("100"), R.id.iv_action);
        assertEquals("success", reply(page.webView, join));
        assertEquals(gold + 100, user.gold);

        pause();
        String drops = send(page.webView, "waterNotEnough", "water", "5");
        // waterNotEnough credits 10 water on the server before answering success.
        tap(dialog("+10g"), R.id.surebutton);
        assertEquals("success", reply(page.webView, drops));
        assertEquals(water + 10, user.water);

        pause();
        String pao = send(page.webView, "videoPaoPaoReward", "paoId", "1", "type", "1", "gold", "15");
        tap(dialog("+15g"), R.id.surebutton);
        assertEquals("success", reply(page.webView, pao));
        // The page's 15 gold is only shown. The server's gold is still the earlier value plus the
        // first 100.
        assertEquals(gold + 100, user.gold);
    }

    /** J62: add_bless_overlay, speedIncomeAd: the option popup plays a video or spends an invite ticket. */
    @Test
    public void videoOptionMessagesOfferAVideoOrAnInviteTicket() {
        BrowserNoActionBar page = punchCard();

        String bless = send(page.webView, "add_bless_overlay", "addBlessValue", "祝福", "leftTimes", "3",
                "elementUri", "", "assetsType", "1", "inviteTicket", "0");
        // With leftTimes 3, confirming answers success.
        tap(dialog("还剩"), R.id.btnConfirm);
        assertEquals("success", reply(page.webView, bless));

        pause();
        String noTicket = send(page.webView, "add_bless_overlay", "addBlessValue", "祝福", "leftTimes", "0",
                "elementUri", "", "assetsType", "3", "inviteTicket", "0");
        // With leftTimes 0, assetsType 3 and no invite ticket, confirming only toasts and never
        // replies.
        tap(dialog("还剩"), R.id.btnConfirm);
        assertEquals("邀请券数量不足", ShadowToast.getTextOfLatestToast());
        assertFalse(replied(page.webView, noTicket));

        String speed = send(page.webView, "speedIncomeAd", "addBlessValue", "加速", "leftTimes", "0",
                "elementUri", "", "assetsType", "5", "inviteTicket", "1", "speedTimes", "2");
        // The speed-up popup carries no text this test waits for, so it waits for the latest
        // dialog to be showing.
        waitUntil("the speed-up popup", () -> ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog(), R.id.btnConfirm);
        assertEquals("success", reply(page.webView, speed));

        // With assetsType 7, the app toasts an error.
        send(page.webView, "add_bless_overlay", "addBlessValue", "祝福", "leftTimes", "3",
                "elementUri", "", "assetsType", "7", "inviteTicket", "0");
        assertEquals("出了点问题，稍后再试吧~", ShadowToast.getTextOfLatestToast());
    }

    /** Messages the code checks are refused: no crash, no page change, no reply. */
    @Test
    public void malformedMessagesAreRefusedWithoutACrash() {
        BrowserNoActionBar page = punchCard();

        // A body that is not JSON, a message without func and an unknown func each get no reply. A
        // non-numeric assetsType shows the retry toast. None of them moves the app off the
        // punch-card page.
        String notJson = sendRaw(page.webView, "not json");
        String noFunc = sendRaw(page.webView, "{\"params\":{\"url\":\"x\"}}");
        String unknown = send(page.webView, "noSuchFunc");
        send(page.webView, "add_bless_overlay", "addBlessValue", "祝福", "leftTimes", "3",
                "elementUri", "", "assetsType", "one", "inviteTicket", "0");
        assertEquals("出了点问题，请再试一次吧~", ShadowToast.getTextOfLatestToast());
        assertSame(page, top());
        assertFalse(replied(page.webView, notJson) || replied(page.webView, noFunc) || replied(page.webView, unknown));
    }
}
