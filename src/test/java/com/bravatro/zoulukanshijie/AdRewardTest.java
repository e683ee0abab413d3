/*
 * Drives the running app through each place where it shows an ad before paying a reward, and
 * checks both the screen and the stub server's user record. Each test reaches Home through the
 * base class, then opens a dialog, video or page the way a user or an H5 page would. It then moves
 * the paused main looper on with waitUntil, idle or later until the expected texts appear. Bridge
 * replies are appended to answers, so a test can assert both when the page is told and in what
 * order. Tests that time a countdown pause the choreographer first, so that only later() and
 * waitUntil move the clock.
 */
package com.bravatro.zoulukanshijie;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import androidx.fragment.app.Fragment;

import com.android.base.controller.BaseFragment;
import com.android.base.helper.Pref;
import com.android.base.view.Overlay;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.other.AdFragment;
import com.bravatro.zoulukanshijie.controller.other.Lucky;
import com.bravatro.zoulukanshijie.model.MockWalkStep;
import com.bravatro.zoulukanshijie.support_tech.browser.js.JsBridgeData;
import com.bravatro.zoulukanshijie.views.VideoADButton;
import com.meltezo.adsdkgroup.loader.SdkAdLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ad.config.AdPreloader;
import app.ad.sdk.AdSdkInitializer;
import app.ad.util.ClickThrottle;
import app.remote.api.AdApi;
import app.ad.view.RewardVideoAdLoader;
import stubs.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads before rewards: the reward dialogs, the rewarded video and the draw-video page, from where the app opens them. */
public class AdRewardTest extends AppTestBase {
    /** What the page was told through the JS bridge. */
    final List<String> answers = new ArrayList<>();

    @Before
    public void fewerFrames() {
        // The dialogs animate for ever and each frame moves the clock on: fewer frames, quicker tests.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
    }

    @After
    public void plainAds() {
        // Both switches are static, so a no-fill failure or draw-video fill set by one test would
        // reach the next one unless it is cleared here; null and false give the plain rewarded
        // video.
        SdkAdLoader.failure = null;
        SdkAdLoader.drawVideo = false;
    }

    /**
     * 5000 steps make the walk tab offer saving gold, and the dialog shows 300, the most one save
     * can hold. The action plays the ad, and the server then holds 600 in all rather than 300 plus
     * 600, which matches the doubled dialog.
     */
    @Test
    public void walkSaveGoldShowsBubbleDialogWithAdAndDoubles() {
        MockWalkStep.getInstance().setStepCount(5000);
        walkTab();
        top().findView(R.id.tv_save_gold).performClick();
        waitUntil("the save-gold dialog", () -> overlayTexts().contains("300金币"));
        assertEquals(List.of("步步攒金币", "恭喜获得", "300金币", "*步步攒每次最多只能攒300金币哦", "跳过", "精选推荐", "广告", "×"),
                overlayTexts());

        overlay().getView().findViewById(R.id.iv_action).performClick();
        waitUntil("the doubled dialog", () -> overlayTexts().contains("翻倍成功"));
        assertEquals(List.of("翻倍成功", "恭喜共获得", "600金币", "精选推荐", "广告", "×"), overlayTexts());
        assertEquals(600, user().gold);

        overlay().getView().findViewById(R.id.iv_close).performClick();
        // No network reply is awaited when the dialog closes, so a single idle() is enough before
        // checking that no overlay is left.
        idle();
        assertNull(overlay());
    }

    @Test
    public void everyFourthSkipPlaysVideoThatDoublesTheGold() {
        // The skip counter starts at 3. The first skip raises it to 4 and just returns to the walk
        // tab, with no ad and 300 gold. The second skip, made with the counter at 4, plays a video
        // first and pays the doubled 600. The user then holds 300 + 600 = 900 and the counter
        // reads 1 again.
        Pref.edit().putInt("SKIP_SONG_TIMES", 3).commit();
        MockWalkStep.getInstance().setStepCount(5000);
        walkTab();
        top().findView(R.id.tv_save_gold).performClick();
        waitUntil("the save-gold dialog", () -> overlayTexts().contains("300金币"));
        // Changing today's steps before the skip makes the refreshed walk tab show 8000, which is
        // how the test knows the skip has returned to the page.
        App.setTodayStep(8000);
        clickText(overlay().getView(), "跳过");
        waitUntil("the walk tab with 8000 steps", () -> texts(top().getView()).contains("8000") && overlay() == null);
        assertFalse(texts(content()).contains("广告"));
        assertEquals(300, user().gold);
        assertEquals(4, Pref.getInt("SKIP_SONG_TIMES", 0));

        top().findView(R.id.tv_save_gold).performClick();
        waitUntil("the second save-gold dialog", () -> overlayTexts().contains("300金币"));
        clickText(overlay().getView(), "跳过");
        // The video plays in the activity's content view, not in an overlay, so the ad text shows
        // there while no overlay exists.
        waitUntil("the video", () -> texts(content()).contains("广告"));
        assertNull(overlay());
        waitUntil("the doubled dialog", () -> overlayTexts().contains("翻倍成功"));
        assertEquals(List.of("翻倍成功", "恭喜共获得", "600金币", "精选推荐", "广告", "×"), overlayTexts());
        assertEquals(900, user().gold);
        assertEquals(1, user().videoCount);
        assertEquals(1, Pref.getInt("SKIP_SONG_TIMES", 0));
    }

    /**
     * Bubble 1 pays 10 gold, its skip text must appear only after three seconds, and the action
     * doubles the reward to 20.
     */
    @Test
    public void walkBubbleDialogShowsSkipAfterThreeSecondsAndDoubles() {
        MockWalkStep.getInstance().setStepCount(5000);
        walkTab();
        ShadowChoreographer.setPaused(true);// frames no longer move the clock: the skip delay can be timed
        top().findView(R.id.tv_bubble_1).performClick();
        waitUntil("the bubble dialog", () -> overlayTexts().contains("10金币"));
        assertEquals(List.of("金币奖励", "恭喜获得", "10金币", "精选推荐", "广告", "×"), overlayTexts());
        // With frames paused, it is waitUntil's 100 ms steps that carry the clock past the three
        // seconds.
        waitUntil("the skip button after 3 s", () -> overlayTexts().contains("跳过"));

        overlay().getView().findViewById(R.id.iv_action).performClick();
        waitUntil("the doubled dialog", () -> overlayTexts().contains("20金币"));
        assertEquals(20, user().gold);
    }

    @Test
    public void drawVideoPageBlocksBackAndRewardsOnlyAfterItsSkip() {
        home();
        // With draw-video fill switched on, the video task opens a full AdFragment page instead of
        // the plain rewarded video.
        SdkAdLoader.drawVideo = true;// the network fills a draw video
        ((Home) top()).tabLayout.getTabAt(1).select();
        waitUntil("the task list", () -> texts(top().getView()).contains("看视频得金靴"));
        ShadowChoreographer.setPaused(true);// frames no longer move the clock: the delays can be timed
        taskIcon("看视频得金靴").performClick();
        waitUntil("the draw video page", () -> top() instanceof AdFragment);
        AdFragment page = (AdFragment) top();
        assertTrue(texts(page.getView()).containsAll(List.of("广告", "精选")));
        VideoADButton action = page.findView(R.id.ad_action_button);
        // The action button starts in status 8 and reads 2 once 3 s have passed; both are
        // VideoADButton's own status values.
        assertEquals(8, action.status);
        TextView skip = page.findView(R.id.ad_skip);
        assertEquals(View.GONE, skip.getVisibility());

        // The back press must be swallowed: 3000 ms later the same page is still on top.
        controller.get().onBackPressed();
        later(3000);
        assertSame(page, top());
        assertEquals(2, action.status);

        // At 3000 + 12300 = 15300 ms after the page opened, the skip text is visible. Task 102
        // stays at state 0 until that skip is tapped, and only the tap finishes the task and
        // returns to Home.
        later(12300);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(0, user().businessTasks.get(102).state);
        skip.performClick();
        waitUntil("the finished task", () -> user().businessTasks.get(102).state == 1);
        assertTrue(top() instanceof Home);
    }

    @Test
    public void taskTabVideoTaskThenBootAndCashDialogs() {
        home();
        // Starting the bag at 9 means the one boot from this task fills it to 10/10.
        user().bagCount = 9;
        ((Home) top()).tabLayout.getTabAt(1).select();
        waitUntil("the task list", () -> texts(top().getView()).contains("看视频得金靴"));
        taskIcon("看视频得金靴").performClick();
        waitUntil("the video", () -> texts(content()).contains("广告"));
        // The task counts as done once the server marks task 102 as state 1 and the ad text has
        // left the content view.
        waitUntil("the finished task", () -> user().businessTasks.get(102) != null
                && user().businessTasks.get(102).state == 1 && !texts(content()).contains("广告"));

        // After the reward, the task row moves to the first position of the list, and its first
        // text is the title. The test waits for that before tapping the icon again to claim.
        waitUntil("the task first as claimable", () -> "看视频得金靴".equals(texts(((ViewGroup) top().findView(2131231687)).getChildAt(0)).get(0)));
        taskIcon("看视频得金靴").performClick();
        waitUntil("the boot dialog", () -> overlayTexts().contains("1个金靴"));
        assertEquals(List.of("恭喜获得", "1个金靴", "精选推荐", "广告", "×"), overlayTexts());
        // The claim dialog's action adds the boot to the bag.
        ClickThrottle.lastClickTime = 0;// the next tap comes more than a second (of real time) later
        overlay().getView().findViewById(R.id.iv_action).performClick();
        waitUntil("the bag full", () -> overlay() == null && texts(top().getView()).contains("10/10"));

        // With the bag at 10/10, tapping this view opens the cash dialog. The server then records
        // 3000 while the dialog shows 0.3元, and closing the dialog empties the bag to 0/10.
        top().findView(2131231271).performClick();
        waitUntil("the cash dialog", () -> overlayTexts().contains("0.3元"));
        assertEquals(3000, user().cash);
        overlay().getView().findViewById(R.id.iv_close).performClick();
        waitUntil("the bag emptied", () -> overlay() == null && texts(top().getView()).contains("0/10"));
    }

    @Test
    public void jsWaterNotEnoughPaysWaterAfterVideoAndAnswersSuccess() {
        home();
        js("waterNotEnough", "water", "5");
        waitUntil("the video", () -> texts(content()).contains("广告"));
        waitUntil("the water popup", () -> overlayTexts().contains("+10g"));
        assertEquals(10, user().water);
        assertEquals(1, user().videoCount);
        assertEquals(List.of(), answers);
        overlay().getView().findViewById(R.id.surebutton).performClick();
        idle();
        assertNull(overlay());
        assertEquals(List.of("success"), answers);
    }

    @Test
    public void jsRewardVideoJoinsActivityThenGoldDialogAnswersSuccess() {
        home();
        js("goto_reward_video");
        waitUntil("the gold dialog", () -> overlayTexts().contains("100金币"));
        assertEquals(List.of("金币奖励", "恭喜获得", "100金币", "精选推荐", "广告", "×"), overlayTexts());
        assertEquals(100, user().gold);
        assertEquals(List.of(), answers);
        overlay().getView().findViewById(R.id.iv_action).performClick();
        later(100);
        assertNull(overlay());
        assertEquals(List.of("success"), answers);
    }

    @Test
    public void videoWithinThreeSecondsOfTheLastRewardIsRefused() {
        home();
        js("videoAd", "posName", "首页");
        waitUntil("the video reward", () -> answers.contains("success"));
        assertEquals(1, user().videoCount);
        js("videoAd", "posName", "首页");
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("不能频繁观看视频"));
        assertEquals(List.of("success", "error"), answers);
    }

    @Test
    public void jsPopAdClosesOnlyAfterCountdownAndTellsThePage() {
        home();
        ShadowChoreographer.setPaused(true);// frames no longer move the clock: the countdown can be timed
        js("popAdNoCD", "gold", "50");
        assertEquals(List.of("+50", "奖励已到账", "精选推荐", "广告", "×", "3"), overlayTexts());
        TextView close = overlay().getView().findViewById(R.id.oa_tv_close);
        close.performClick();
        later(3000);
        assertTrue(overlay() != null);
        later(100);
        close.performClick();
        later(100);
        assertNull(overlay());
        assertEquals(List.of("close"), answers);
    }

    @Test
    public void jsBlessOverlayPlaysVideoOrSpendsTicket() {
        home();
        js("add_bless_overlay", "addBlessValue", "20", "leftTimes", "3", "elementUri", "page", "assetsType", "1", "inviteTicket", "0");
        waitUntil("the video dialog", () -> overlayTexts().contains("观看视频获得"));
        assertEquals(List.of("每天晚上20点整重置视频次数 (还剩3次）", "观看视频获得", "精选推荐", "广告", "×"), overlayTexts());
        ShadowChoreographer.setPaused(true);// frames no longer move the clock past the video
        overlay().getView().findViewById(R.id.btnConfirm).performClick();
        waitUntil("the video", () -> texts(content()).contains("广告"));
        assertNull(overlay());
        waitUntil("the reward", () -> answers.contains("success"));
        assertEquals(1, user().videoCount);

        js("add_bless_overlay", "addBlessValue", "20", "leftTimes", "0", "elementUri", "page", "assetsType", "1", "inviteTicket", "0");
        // The out-of-times dialog is checked by no text, so the test waits only for its view to be
        // bound.
        waitUntil("the dialog out of times", () -> overlay() != null && overlay().getView() != null);
        ClickThrottle.lastClickTime = 0;// the next tap comes more than a second (of real time) later
        overlay().getView().findViewById(R.id.btnConfirm).performClick();
        idle();
        assertEquals("邀请券数量不足", ShadowToast.getTextOfLatestToast());
        assertNull(overlay());
        assertEquals(List.of("success"), answers);
    }

    @Test
    public void jsBlessOverlayTellsWhenNoVideoLoads() {
        home();
        js("add_bless_overlay", "addBlessValue", "20", "leftTimes", "3", "elementUri", "page", "assetsType", "3", "inviteTicket", "0");
        waitUntil("the video dialog", () -> overlay() != null && overlay().getView() != null);
        // Set only once the dialog is up, so that the dialog itself still opens and only the video
        // load fails.
        SdkAdLoader.failure = "no fill";
        overlay().getView().findViewById(R.id.btnConfirm).performClick();
        idle();
        assertEquals("视频溜走了，请稍后再试吧！", ShadowToast.getTextOfLatestToast());
        assertNull(overlay());
        assertEquals(List.of(), answers);
        assertEquals(0, user().videoCount);
    }

    @Test
    public void scratchCardPrizeOverlayClosesTheCardAndRulesDialogCloses() {
        home();
        ((Home) top()).tabLayout.getTabAt(2).select();
        // isShown keeps the test from tapping a card that exists but still sits hidden in a tab
        // that is not yet shown.
        waitUntil("the cards", () -> top().findView(R.id.health_card_1) != null && top().findView(R.id.health_card_1).isShown());
        top().findView(R.id.health_card_1).performClick();
        waitUntil("the scratch card", () -> top() instanceof Lucky);
        top().findView(R.id.rule_button).performClick();
        waitUntil("the rules", () -> overlayTexts().contains("刮中3个相同图案即可中奖"));
        overlay().getView().findViewById(R.id.confirm).performClick();
        idle();
        assertNull(overlay());

        scratch(top().findView(R.id.scratch_view));
        waitUntil("the prize", () -> overlayTexts().contains("100"));
        assertEquals(100, user().gold);
        overlay().getView().findViewById(R.id.or_iv_cancel_2).performClick();
        waitUntil("the card closed", () -> top() instanceof Home && overlay() == null);
    }

    @Test
    public void jsRewardAlertShowsGoldOrPieces() {
        home();
        js("rewardAlert", "value", "30", "type", "0");
        waitUntil("the gold dialog", () -> overlayTexts().contains("30金币"));
        assertEquals(List.of("恭喜获得", "30金币", "精选推荐", "广告", "×"), overlayTexts());
        overlay().getView().findViewById(R.id.iv_close).performClick();
        idle();
        assertNull(overlay());
        js("rewardAlert", "value", "2", "type", "1");
        waitUntil("the pieces dialog", () -> overlayTexts().contains("2个碎片"));
    }

    @Test
    public void adSdkStartsWithTheAppAndPreloadReachesTheServer() {
        home();
        assertTrue(AdSdkInitializer.isInitialized());
        AdPreloader.preload();
        waitUntil("the preload", () -> user().videoCount == 1);
        assertEquals("ok", call(AdApi.getInstance().getVideoAd()).result);
    }

    // ---- helpers ----

    Home walkTab() {
        // Waits after home() for the walk message, which tells the test that the walk tab has
        // loaded its gold before a test taps save.
        Home home = home();
        waitUntil("the walk message", () -> texts(top().getView()).contains("金币已满快来领取吧"));
        return home;
    }

    User user() {
        // The server keeps one User per access key, and this reads the record for the key the app
        // registered.
        return server.user(App.user().getAccessKey());
    }

    View content() {
        // Ads play in the activity's content view, so tests look for the ad text there rather than
        // in an overlay.
        return controller.get().findViewById(android.R.id.content);
    }

    /** The overlay on top, once its view is bound, or null. */
    Overlay overlay() {
        // Each later match in the manager's list replaces the earlier one, so the last bound
        // overlay wins. Overlays with no view yet are skipped, so callers can use getView() at
        // once.
        Overlay found = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof Overlay && f.isAdded() && f.getView() != null) found = (Overlay) f;
        }
        return found;
    }

    List<String> overlayTexts() {
        Overlay overlay = overlay();
        // Gives an empty list when no overlay is shown, so waitUntil conditions can call contains
        // on it at any time.
        return overlay == null ? List.of() : texts(overlay.getView());
    }

    /** The state icon of the task list row titled title. */
    View taskIcon(String title) {
        // Climbs from the title text to the first ancestor that holds iv_state, which is the row;
        // returns null when no visible text matches.
        View text = withText(top().getView(), title);
        if (text == null) return null;
        View row = text;
        while (row.findViewById(R.id.iv_state) == null) row = (View) row.getParent();
        return row.findViewById(R.id.iv_state);
    }

    public static void clickText(View root, String text) {
        // Taps the first visible TextView, found depth-first, whose whole text equals text.
        withText(root, text).performClick();
    }

    static View withText(View view, String text) {
        // Hidden subtrees are skipped entirely, so text behind a gone view is never found; the
        // match is exact equality, not contains.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs the main looper for millis of its clock. (idle() would let the dialogs' endless animations move the
     * clock on by seconds.)
     */
    static void later(long millis) {
        // idleFor moves the looper clock forward by exactly millis and runs what falls due, which
        // lets countdowns be timed to the millisecond.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Scratches row after row across the card, as a finger does. */
    static void scratch(View card) {
        // Moving half the erase size per step makes each stroke overlap the last one, so no strip
        // is left unscratched.
        float step = card.getResources().getDimension(R.dimen.scratch_view_erase_size) / 2f;
        // Every event shares one timestamp; only the positions change, from DOWN at the corner,
        // through MOVE over the grid, to UP at the far corner.
        long t = android.os.SystemClock.uptimeMillis();
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (float y = 0; y <= card.getHeight(); y += step) {
            for (float x = 0; x <= card.getWidth(); x += step) {
                card.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, card.getWidth(), card.getHeight(), 0));
    }

    /** Sends a bridge message as an H5 page on top would. */
    void js(String func, String... params) {
        JsBridgeData data = new JsBridgeData(func);
        // Params are key-value pairs, a key at each even index followed by its value, so their
        // count must be even.
        for (int i = 0; i < params.length; i += 2) data.putParam(params[i], params[i + 1]);
        // The reply callback appends to answers, and later(100) then lets the main-thread work
        // started by the dispatch run.
        data.dispatch((BaseFragment) top(), answers::add, data);
        later(100);
    }
}
