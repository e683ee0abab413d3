/*
 * Drives the app's web pages under Robolectric: each test opens a page the way a user would, from
 * the Walk tab or from an entry of the ME tab. It then checks the URL the page's WebView last
 * loaded, read through its shadow, and checks that the server or the bundled assets really serve
 * that page. Messages from a page are simulated with WebBridgeTest's shared helpers (send,
 * sendRaw, dialog, toast), and the app's replies are read back as the last JavaScript the shadow
 * WebView evaluated. The tests rely on the controller, server stub and wait and idle helpers
 * inherited from AppTestBase. For the offline cases they rely on the one connectivity manager that
 * NetworkUtil keeps.
 */
package com.bravatro.zoulukanshijie;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.base.controller.BaseFragment;
import com.android.base.helper.Pref;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.homes.HomeGame;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.homes.HomeHowGetMoney;
import com.bravatro.zoulukanshijie.controller.homes.HomeIncome;
import com.bravatro.zoulukanshijie.controller.user.Login;
import com.bravatro.zoulukanshijie.remote.model.VmConf;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserManor;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserNoActionBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import lib.base.common.utils.NetworkUtil;
import modules.app.core.helper.common.WebUrls;

import static com.bravatro.zoulukanshijie.WebBridgeTest.dialog;
import static com.bravatro.zoulukanshijie.WebBridgeTest.send;
import static com.bravatro.zoulukanshijie.WebBridgeTest.sendRaw;
import static com.bravatro.zoulukanshijie.WebBridgeTest.started;
import static com.bravatro.zoulukanshijie.WebBridgeTest.toast;
import static com.bravatro.zoulukanshijie.WebBridgeTest.weChatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 pages (J16, J27-J30), opened where the app opens them; the server or the assets serve what they load. */
public class WebPagesTest extends AppTestBase {

    /** What the server answers to a GET of url. */
    static String fetch(String url) throws IOException {
        // Opens a real connection, so the server at that URL must be reachable; any status but 200
        // fails the assertion, with the URL as its message, before the body is read.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // readAllBytes reads to the end of the stream, so the whole page is decoded at once as
            // UTF-8, which the Chinese titles checked by the tests need.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String asset(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String loaded(BrowserManor page) {
        // The shadow records the last URL passed to loadUrl on this page's WebView.
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    /** The connectivity NetworkUtil reads (it keeps the first one it was given). */
    static ConnectivityManager network() {
        // Reads the private field by reflection, so the shadow of this very instance must be
        // changed for NetworkUtil to see the network go offline or come back; if that field is
        // renamed, every offline test here breaks.
        return ReflectionHelpers.getField(NetworkUtil.getInstance(RuntimeEnvironment.getApplication()), "connectivityManager");
    }

    /** Home, the ME tab, then one of its entries. */
    private BaseFragment openFromMe(int entry) {
        // An empty action: nothing is changed between the tab being shown and the click.
        return openFromMe(entry, () -> {
        });
    }

    private BaseFragment openFromMe(int entry, Runnable before) {
        // Tab index 3 is the ME tab; if the tab order changes, a different page is selected.
        home().tabLayout.getTabAt(3).select();
        // Waiting until the entry is shown, not just present, makes sure the ME page is the one on
        // screen before its entry is clicked.
        waitUntil("the ME tab", () -> controller.get().findViewById(entry) != null
                && controller.get().findViewById(entry).isShown());
        // before runs after the tab is shown but before the click, so the settings it changes
        // (config, network) are the ones the page reads when it opens.
        before.run();
        controller.get().findViewById(entry).performClick();
        // Idling lets the click's posted work run, so top() returns the page that the entry
        // opened.
        idle();
        return top();
    }

    private View withText(View view, String text) {
        // contentEquals compares characters, so a TextView holding a styled CharSequence still
        // matches the plain string; hidden views are skipped, so only what a user could tap is
        // found.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth-first in child order: the first shown match in the tree wins, and
        // null comes back when no view matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private BrowserNoActionBar opens(String page) {
        waitUntil(page, () -> top() instanceof BrowserNoActionBar);
        BrowserNoActionBar browser = (BrowserNoActionBar) top();
        // The page must be exactly the URL WebUrls builds for this name, with no extra query.
        assertEquals(WebUrls.buildUrl(page), loaded(browser));
        // These pages must keep the browser's title bar hidden.
        assertFalse(browser.getTitleBar().isShown());
        // Going back closes the page, so the caller finds Home on top again and can click the next
        // entry; the browser returned is already leaving.
        controller.get().onBackPressed();
        return browser;
    }

    /** J16: the Walk tab's punch card, lottery and championship (daily task 2_4) open server pages without a title bar. */
    @Test
    public void walkTabOpensThePunchCardLotteryAndChampionshipPages() throws Exception {
        home();
        controller.get().findViewById(R.id.tv_go_next).performClick();
        opens("punchCard.html");
        View lottery = controller.get().findViewById(R.id.tv_check_lottery);
        // The lottery view exists before its click listener does, and the listener is set only
        // once the walk message arrives, so clicking earlier would do nothing.
        waitUntil("the walk message (it sets the lottery click)", lottery::hasOnClickListeners);
        lottery.performClick();
        opens("lottery.html");
        // The championship task's button is looked up by its shown text anywhere in the window,
        // once the task list shows it.
        waitUntil("the championship task", () -> withText(controller.get().getWindow().getDecorView(), "去报名") != null);
        withText(controller.get().getWindow().getDecorView(), "去报名").performClick();
        opens("championship/index.html");

        // These fetches check, by each page's title, that the server really serves every page the
        // app opened.
        assertTrue(fetch(WebUrls.buildUrl("punchCard.html")).contains("<title>每日打卡</title>"));
        assertTrue(fetch(WebUrls.buildUrl("lottery.html")).contains("<title>幸运抽奖</title>"));
        assertTrue(fetch(WebUrls.buildUrl("championship/index.html")).contains("<title>步数竞技赛</title>"));
    }

    /** J27: ME, game: the bundled game; its overlay goes on pageLoaded; webLeave/webReload; .apk downloads (+ J59's
     * quickBuyAddPpb, which only the game page takes). */
    @Test
    public void gamePageLoadsTheBundledGameAndTalksToIt() throws Exception {
        HomeGame game = (HomeGame) openFromMe(R.id.profile_game);
        String url = shadowOf(game.webView).getLastLoadedUrl();
        // The bundled game is loaded from the assets with a time query; the four slashes are what
        // the app builds, so the prefix is compared exactly as it is.
        assertTrue(url, url.startsWith("file:////android_asset/web/index.html?time="));
        // The bundled page must send pageLoaded itself, since that message is what removes the
        // overlay checked next.
        assertTrue(asset("web/index.html").contains("func: \"pageLoaded\""));

        assertNotNull(game.findView(R.id.webLoadingLayout));
        send(game.webView, "pageLoaded");
        assertNull(game.findView(R.id.webLoadingLayout));

        // Worked example: gold 20 and ppb 150 give a dialog showing +20 and +1.50, so ppb is shown
        // divided by 100 with two decimals.
        send(game.webView, "quickBuyAddPpb", "gold", "20", "ppb", "150", "type", "0");
        Dialog ad = dialog("+20");
        assertTrue(texts(ad.getWindow().getDecorView()).contains("+1.50"));
        ad.dismiss();

        // Opening another web page from the game makes the app send the game webLeave; coming back
        // must send it webReload.
        send(game.webView, "open-web", "url", WebUrls.buildUrl("mall.html"));
        assertTrue(shadowOf(game.webView).getLastEvaluatedJavascript().contains("webLeave"));
        controller.get().onBackPressed();
        idle();
        // Back closes the mall page and leaves the same game fragment on top, not a new one.
        assertSame(game, top());
        assertTrue(shadowOf(game.webView).getLastEvaluatedJavascript(), shadowOf(game.webView).getLastEvaluatedJavascript().contains("webReload"));

        String apk = WebUrls.buildUrl("app/game.apk");
        // Simulates the WebView starting an .apk download: the app must show 开始下载 and queue a
        // DownloadManager request for that URL.
        shadowOf(game.webView).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        android.app.DownloadManager downloads = (android.app.DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // getRequest(0) is the first request queued on the shadow download manager in this test.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(Uri.parse(apk), request.getUri());
    }

    /** J27: the hosted game (config remote) and the dev game (not production) are pages of the API host setting; the
     * overlay goes 5 s after the page finished; offline, a reload button reloads once the network is back. */
    @Test
    public void gamePageLoadsTheHostedOrDevGameFromTheServer() throws Exception {
        HomeGame game = (HomeGame) openFromMe(R.id.profile_game, () -> {
            // remote is stored with remember before the click, so the game opens the hosted page
            // instead of the bundled one.
            VmConf conf = VmConf.get();
            conf.remote = true;
            conf.remember();
            // The device is offline from the start, so the page must show its reload button.
            shadowOf(network()).setActiveNetworkInfo(null);
        });
        String hosted = shadowOf(game.webView).getLastLoadedUrl();
        // The hosted game is a page on the same API host that WebUrls builds, still with a time
        // query.
        assertTrue(hosted, hosted.startsWith(WebUrls.buildUrl("index.html?time=")));
        assertTrue(fetch(hosted).contains("<title>走路看世界</title>"));
        shadowOf(game.webView).getWebViewClient().onPageFinished(game.webView, hosted);
        // Running the main looper for 5100 ms goes just past the 5 s delay after onPageFinished
        // that removes the overlay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertNull(game.findView(R.id.webLoadingLayout));

        View reload = game.findView(R.id.networkErrorReloadButton);
        assertTrue(reload.isShown());
        // Clicking while still offline keeps the button and must not reload; the reload count of 1
        // checked below proves it.
        reload.performClick();
        assertTrue(reload.isShown());
        // NetworkUtil reads this manager, so a connected Wi-Fi network makes the next click reload
        // the page.
        shadowOf(network()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        reload.performClick();
        assertFalse(reload.isShown());
        assertEquals(1, shadowOf(game.webView).getReloadInvocations());

        send(game.webView, "closeCurPage");
        // An apiEnv other than production (here staging) makes the game entry load the dev game,
        // piggame/index.html.
        Pref.edit().putString("apiEnv", "staging").commit();
        controller.get().findViewById(R.id.profile_game).performClick();
        idle();
        String dev = shadowOf(((HomeGame) top()).webView).getLastLoadedUrl();
        assertTrue(dev, dev.startsWith(WebUrls.buildUrl("piggame/index.html?time=")));
        // For the dev game, only the 200 status is checked; its content is not asserted.
        fetch(dev);
    }

    /** J28: a new user's spin on the game page credits the red bag once, shows it, and leads to the mall. */
    @Test
    public void newUserSpinsTheRedBagOnceThenGoesToTheMall() throws Exception {
        HomeGame game = (HomeGame) openFromMe(R.id.profile_game);
        // The server stub's record for this user, found by the app's access key, so the credit can
        // be checked where the server keeps it.
        stubs.server.User user = server.user(App.user().getAccessKey());
        int gold = user.gold;

        dialog("翻牌领金币").findViewById(R.id.btn_go).performClick();
        Dialog result = dialog("恭喜获得");
        // The spin credits 888 gold on the server, and the dialog shows that reward as 0.09元.
        assertEquals(gold + 888, user.gold);
        assertTrue(texts(result.getWindow().getDecorView()).contains("0.09元"));
        assertTrue(VmConf.get().newUser);

        result.findViewById(R.id.btn_go).performClick();
        idle();
        BrowserManor mall = (BrowserManor) top();
        assertEquals(WebUrls.buildUrl("mall.html"), loaded(mall));
        assertTrue(fetch(loaded(mall)).contains("<title>金币商城</title>"));

        send(mall.webView, "closeCurPage");
        // Both pages are closed, so the next click opens a fresh game page that must not offer the
        // spin again.
        send(game.webView, "closeCurPage");
        controller.get().findViewById(R.id.profile_game).performClick();
        // Three seconds of main-looper time let any dialog the reopened page posts appear; the
        // latest dialog must not be showing, so the spin is offered only once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J29: ME, mall: mall.html, the WeChat invite, other schemes to the system, reload after a web login, and a
     * malformed message refused. */
    @Test
    public void mallPageInvitesReloadsAfterLoginAndHandsOtherLinksToTheSystem() throws Exception {
        HomeIncome mall = (HomeIncome) openFromMe(R.id.profile_mall);
        String url = WebUrls.buildUrl("mall.html");
        assertEquals(url, shadowOf(mall.webView).getLastLoadedUrl());
        assertTrue(fetch(url).contains("<title>金币商城</title>"));

        controller.get().findViewById(R.id.tv_invite_wechat).performClick();
        // Robolectric has no WeChat installed, so the invite must end in this toast.
        toast("未安装微信");

        String weixin = "weixin://dl/business/?t=walk";
        // A weixin: link is taken away from the WebView (true) and handed to the system as a
        // started intent carrying that link.
        assertTrue(shadowOf(mall.webView).getWebViewClient().shouldOverrideUrlLoading(mall.webView, weixin));
        assertEquals(weixin, started().getDataString());
        // The mall's own URL returns false, so it stays in the WebView.
        assertFalse(shadowOf(mall.webView).getWebViewClient().shouldOverrideUrlLoading(mall.webView, url));

        // Loading about:blank first changes the last loaded URL, so the wait below passes only
        // once the mall is loaded again after the login.
        mall.webView.loadUrl("about:blank");
        send(mall.webView, "wechatlogin");
        // wechatlogin opens the Login screen; answering it with a code completes the login, which
        // must reload the mall.
        weChatAnswers((Login) top(), 0, "wx-mall");
        waitUntil("the mall again", () -> url.equals(shadowOf(mall.webView).getLastLoadedUrl()));
        assertSame(mall, top());
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(l -> l.type == Log.ERROR)); // each login event taken

        // A message that is not JSON must be ignored, so the page stays on top.
        sendRaw(mall.webView, "not json");
        assertSame(mall, top());
    }

    /** J30: ME, how to earn: the bundled howEarn.html; back walks the web history, then returns to Home. */
    @Test
    public void howToEarnPageShowsTheBundledPage() throws Exception {
        HomeHowGetMoney page = (HomeHowGetMoney) openFromMe(R.id.profile_how_earn);
        assertTrue(texts(page.getView()).contains("怎么赚钱"));
        // Bundled pages are loaded here with three slashes, unlike the game's four.
        assertEquals("file:///android_asset/web/howEarn.html", loaded(page));
        assertTrue(asset("web/howEarn.html").contains("<title>怎么赚钱</title>"));

        // With web history, the first back goes back once in the WebView and keeps the fragment;
        // without history, back closes the page and Home is on top.
        shadowOf(page.webView).setCanGoBack(true);
        controller.get().onBackPressed();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        shadowOf(page.webView).setCanGoBack(false);
        controller.get().onBackPressed();
        idle();
        assertTrue(top() instanceof Home);
    }
}
