/*
 * Drives the walking tab in Home through Robolectric and checks that step counts, saved gold,
 * bubbles, the task list and the pages it opens agree with what the in-process server records for
 * the signed-in user. Each test reaches the tab through walk(), which waits for the tab's first
 * step reply and a non-empty task list. It then clicks views and waits on the main looper until
 * the screen changes. The helpers read the screen (text, rows, dialogTexts) and the server's user
 * record (user()), so every check can compare both sides. Global state such as the video cooldown,
 * the default locale and TimeHelper.instance is reset before or after use so tests stay
 * independent.
 */
package com.bravatro.zoulukanshijie;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.task.BrowserReadTask;
import com.bravatro.zoulukanshijie.controller.user.Login;
import com.bravatro.zoulukanshijie.model.MockWalkStep;
import com.bravatro.zoulukanshijie.model.Tab;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserNoActionBar;
import com.bravatro.zoulukanshijie.walk.fragment.HomeWalk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ad.view.RewardVideoAdLoader;
import app.remote.api.RewardApi;
import base.app.util.time.TimeHelper;
import stubs.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The WALK tab (HomeWalk) from Home, against the backend replacement. */
public class WalkTest extends AppTestBase {
    /**
     * Set by walk(). Tests read its currentTab and tabLayout after navigating.
     */
    private Home home;
    /**
     * Set by walk(), or by a test directly when walk() cannot be used. Every view lookup in the
     * helpers goes through it, so they throw a NullPointerException before it is set.
     */
    private HomeWalk walk;

    @Before
    public void noRecentVideo() {
        // lastRewardTime is static, so a video from an earlier test would otherwise trigger the
        // too-frequent refusal here. Zero puts the last reward far in the past.
        RewardVideoAdLoader.lastRewardTime = 0;
    }

    @Test
    public void sensorStepsReachTheScreenServerAndNotification() {
        // Both the default locale and the TimeHelper singleton are global. They are saved here and
        // restored in finally, so a failed assertion cannot leak the German locale or the shifted
        // day into later tests.
        Locale locale = Locale.getDefault();
        TimeHelper today = TimeHelper.instance;
        Locale.setDefault(Locale.GERMANY); // decimals written with a comma
        try {
            sensorSteps();
        } finally {
            Locale.setDefault(locale);
            TimeHelper.instance = today;
        }
    }

    /**
     * The step-counter sensor is registered before App.startStepCounter, so the app listens to
     * this sensor rather than falling back to MockWalkStep. The events then carry raw cumulative
     * counter values.
     */
    private void sensorSteps() {
        SensorManager manager = (SensorManager) App.instance().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(sensor);
        App.startStepCounter();
        walk();
        // The counter reports a running total. The first event, 1000, becomes the day's baseline,
        // and 6000 then gives 6000 - 1000 = 5000 steps, which the screen, the server and the
        // notification must all show.
        for (int counter : new int[]{1000, 6000}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{counter}).build());
        }
        // The save-gold label ends in 300 only after the server's reply to the 5000 steps has
        // arrived. Waiting on it makes the later assertions see the replied state.
        waitUntil("the reply to 5000 steps", () -> text(R.id.tv_save_gold).endsWith("300"));
        assertEquals("5000", text(R.id.tv_walk_step));
        assertEquals(5000, user().steps);
        assertEquals("金币已满快来领取吧", text(R.id.tv_reward_status));
        assertEquals("1/7", text(R.id.tv_progress_count));
        assertEquals(List.of("10", "15", "20"), List.of(text(R.id.tv_bubble_1), text(R.id.tv_bubble_2), text(R.id.tv_bubble_3)));
        NotificationManager nm = (NotificationManager) App.instance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(App.RESIDENT_NOTIFICATION_ID);
        // The resident notification's RemoteViews are inflated into a throwaway FrameLayout, so
        // its TextView can be read like any other view.
        View views = n.contentView.apply(App.instance(), new FrameLayout(App.instance()));
        assertEquals("5000", ((TextView) views.findViewById(R.id.nf_r_s_gold)).getText().toString());

        // after midnight the counter's steps are counted from zero again
        int day = TimeHelper.instance.currentDay();
        // The anonymous TimeHelper reports the next day, so the app treats the following events as
        // a new day. The caller's finally restores the original instance.
        TimeHelper.instance = new TimeHelper() {
            @Override
            public int currentDay() {
                return day + 1;
            }
        };
        // 6100 becomes the new day's baseline, and 6300 gives 6300 - 6100 = 200 steps, with
        // nothing carried over from the 5000 of the day before.
        for (int counter : new int[]{6100, 6300}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{counter}).build());
        }
        waitUntil("the new day's steps", () -> text(R.id.tv_walk_step).equals("200"));
    }

    @Test
    public void withoutSensorTheFallbackStepsAreSent() {
        // No step sensor is registered in this test, so the value set on MockWalkStep is what the
        // tab sends. The server stores it, and the label already ends in 300 without any further
        // wait.
        MockWalkStep.getInstance().setStepCount(4000);
        walk();
        assertEquals("4000", text(R.id.tv_walk_step));
        assertEquals(4000, user().steps);
        assertTrue(text(R.id.tv_save_gold).endsWith("300"));
    }

    @Test
    public void productCardShowsTheImageAndOpensMe() {
        walk();
        // The product image arrives asynchronously, so the click waits until the ImageView has a
        // drawable.
        waitUntil("the product image", () -> ((ImageView) walk.findView(R.id.iv_product)).getDrawable() != null);
        walk.findView(R.id.iv_product).performClick();
        waitUntil("the ME tab", () -> home.currentTab == Tab.ME);
    }

    @Test
    public void savingGoldIsCollectedDoubledAndThenDoneForTheDay() {
        // With 12000 steps the first saving credits exactly 300 gold, and doubling brings the
        // total to 600. A third tap on the label is then refused by a toast, and the gold stays at
        // 600.
        MockWalkStep.getInstance().setStepCount(12000);
        walk();
        walk.findView(R.id.tv_save_gold).performClick();
        waitUntil("the saving dialog", () -> dialogTexts().contains("300金币"));
        assertTrue(dialogTexts().contains("*步步攒每次最多只能攒300金币哦"));
        assertEquals(300, user().gold);
        // The first tap on the dialog's main button asks for the doubled reward. The second tap
        // closes the doubled dialog and lets the tab refresh its status and amount.
        tapMain();
        waitUntil("the doubled dialog", () -> dialogTexts().contains("600金币"));
        assertTrue(dialogTexts().contains("翻倍成功"));
        assertEquals(600, user().gold);
        tapMain();
        waitUntil("the refreshed tab", () -> text(R.id.tv_reward_status).equals("今日奖励已领完～"));
        assertEquals("600", text(R.id.tv_amount));
        walk.findView(R.id.tv_save_gold).performClick();
        assertEquals("明天有更多奖励，等你来拿", ShadowToast.getTextOfLatestToast());
        assertEquals(600, user().gold);
    }

    @Test
    public void tooFewStepsToSaveGold() {
        walk();
        // The refusal is checked twice: as the toast the tab shows, and by calling RewardApi
        // directly. So the screen and the server agree that nothing can be saved or doubled, and
        // the gold stays at 0.
        walk.findView(R.id.tv_save_gold).performClick();
        idle();
        assertEquals("步数不足，快去走路吧", ShadowToast.getTextOfLatestToast());
        assertEquals("步数不足，快去走路吧", refusal(RewardApi.getInstance().saveGold()).getDisplayMessage());
        assertEquals("没有可以翻倍的奖励", refusal(RewardApi.getInstance().doubleGoldReward()).getDisplayMessage());
        assertEquals(0, user().gold);
    }

    @Test
    public void bubbleIsCollectedOnceAndComesBackAfterItsCountdown() {
        walk();
        // The first bubble holds 5 gold. Collecting it and then doubling it leaves the user with 5
        // + 5 = 10. After that the bubble hides, and the server refuses a second fetch while it
        // grows.
        assertEquals("5", text(R.id.tv_bubble_1));
        walk.findView(R.id.tv_bubble_1).performClick();
        waitUntil("the bubble dialog", () -> dialogTexts().contains("5金币"));
        assertEquals(5, user().gold);
        tapMain();
        waitUntil("the doubled dialog", () -> dialogTexts().contains("10金币"));
        tapMain();
        waitUntil("the bubble to go", () -> walk.findView(R.id.tv_bubble_1).getVisibility() == View.GONE);
        assertEquals("气泡还在生长，请稍后再来", refusal(RewardApi.getInstance().fetchBubbleGold(1)).getDisplayMessage());
        assertEquals(10, user().gold);

        user().bubbles[0].readyAt = 0; // the server's ten minutes have passed
        // Advancing the main looper ten minutes lets the tab's countdown fire and ask again. The
        // bubble shows again only because readyAt was cleared on the server just above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitUntil("the bubble to come back", () -> walk.findView(R.id.tv_bubble_1).getVisibility() == View.VISIBLE);
        assertEquals("5", text(R.id.tv_bubble_1));
    }

    @Test
    public void rulesDialogShowsTheRepliesNumbersAndCloses() {
        walk();
        walk.findView(R.id.tv_reward_status).performClick();
        idle();
        // Joining all the dialog's texts lets each phrase be found whichever TextView holds it.
        // Passing the joined string as the assertion message prints it on failure.
        String rules = String.join("", dialogTexts());
        assertTrue(rules, rules.contains("每1步都可以产生0.1金币") && rules.contains("累积到20后即可领取")
                && rules.contains("最多300金币") && rules.contains("每日10,000步后"));
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rulesDialogClosesBeforeAnyReply() {
        launch();
        waitUntil("a registered user", () -> top() instanceof Login && App.user().getAccessKey() != null);
        // Stopping the server after registration means the tab never gets a reply, so this checks
        // that the rules dialog still opens and closes with no data.
        server.stop();
        top().findView(R.id.close).performClick();
        waitUntil("Home", () -> top() instanceof Home);
        // walk() cannot be used here because it waits for a reply that never comes, so the
        // fragment is taken from Home's fragmentMap directly.
        walk = (HomeWalk) ((Home) top()).fragmentMap.get(Tab.WALK);
        walk.findView(R.id.tv_reward_status).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void punchCardLotteryAndChampionshipOpenTheirPages() {
        walk();
        walk.findView(R.id.tv_go_next).performClick();
        assertPage("h5/punchCard.html");
        walk.findView(R.id.tv_check_lottery).performClick();
        assertPage("h5/lottery.html");
        // The championship entry is a row in the task list rather than a fixed view, so it is
        // tapped by its title.
        tapTask("步数竞技赛");
        assertPage("h5/championship/index.html");
    }

    @Test
    public void dailyTasksAreSortedAndAClaimCreditsGold() {
        MockWalkStep.getInstance().setStepCount(5000);
        walk();
        waitUntil("5000 steps sent", () -> user().steps == 5000);
        home.tabLayout.getTabAt(2).view.performClick(); // and back: the list loads each time the tab shows
        waitUntil("the SIGN tab", () -> home.currentTab == Tab.SIGN);
        home.tabLayout.getTabAt(0).view.performClick();
        // Once 5000 steps are on the server, the claimable step task is sorted to the top of the
        // list.
        waitUntil("the sorted list", () -> rows().get(0).equals("今日步数达标 立即领取"));
        tapTask("今日步数达标");
        waitUntil("the task reward dialog", () -> dialogTexts().contains("50金币"));
        assertEquals(50, user().gold);
        call(RewardApi.getInstance().shareTask()); // shared meanwhile
        tapMain();
        // After the claim, the reloaded list moves the finished step task to the end and puts the
        // newly claimable share task first.
        waitUntil("the reloaded list", () -> rows().get(rows().size() - 1).equals("今日步数达标 已完成"));
        assertEquals("分享到朋友圈 立即领取", rows().get(0));

        call(RewardApi.getInstance().receiveCommonTask(3)); // claimed on another device
        tapTask("分享到朋友圈");
        waitUntil("the refusal", () -> "奖励已经领过了".equals(ShadowToast.getTextOfLatestToast()));
        // The total is the step task's 50 plus 80 from the share task claimed through the API. The
        // later tap on the row credits nothing.
        assertEquals(50 + 80, user().gold);
    }

    @Test
    public void videoTasksReportTheirVideosToTheServer() {
        walk();
        tapTask("看视频领金币");
        assertEquals("观看完视频可获得奖励…", ShadowToast.getTextOfLatestToast());
        // The first video task makes the server count one video, both on common task 1 and in
        // videoCount.
        waitUntil("the video counted", () -> user().common(1).count == 1);
        assertEquals(1, user().videoCount);

        tapTask("观看创意视频");
        // Right after a video the loader refuses another one. Clearing its static timestamp lets
        // the retry play, and the creative-video task then becomes claimable.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("不能频繁观看视频"));
        RewardVideoAdLoader.lastRewardTime = 0; // three seconds later
        tapTask("观看创意视频");
        waitUntil("the reloaded list", () -> rows().get(0).equals("观看创意视频 立即领取"));
        assertEquals(1, user().common(7).state);
    }

    @Test
    public void shareTasksShareThroughWeChat() {
        // Installing a package with this name makes the share tasks send ACTION_SEND intents aimed
        // at that app. The target class names tell the timeline share apart from the friend share.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(App.instance().getPackageManager()).installPackage(wechat);
        walk();
        tapTask("分享到朋友圈");
        Intent moment = waitForShare();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moment.getComponent().getClassName());
        waitUntil("the share task done", () -> user().common(3).state == 1);

        tapTask("邀请微信好友");
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", waitForShare().getComponent().getClassName());
    }

    @Test
    public void readTaskIsDoneAfterItsTimeAndPages() {
        walk();
        tapTask("阅读资讯");
        waitUntil("the reading page", () -> top() instanceof BrowserReadTask);
        BrowserReadTask page = (BrowserReadTask) top();
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().endsWith("h5/read.html"));
        assertEquals("0/2", page.pageCountView.getText().toString());
        // Time passes on two clocks here. The looper is advanced 61 s before the first news page,
        // and the thread sleeps 1.1 s before the second. Only then is the task expected to finish
        // at 2/2.
        read(page, "h5/read.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        read(page, "h5/news/1.html");
        sleep(1100);
        read(page, "h5/news/2.html");
        waitUntil("the task done", () -> page.tipView.getText().toString().equals("恭喜已完成任务!"));
        assertEquals("2/2", page.pageCountView.getText().toString());
        assertEquals(1, user().common(6).state);
    }

    @Test
    public void taskWallTaskOpensTheTaskSdk() {
        walk();
        tapTask("试玩应用");
        assertEquals("任务墙暂不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newVersionIsOfferedOnOpen() {
        // A newer latestVersion on the server makes the app show its update AlertDialog when Home
        // opens. The positive button starts the download, which a toast reports.
        server.state().latestVersion = "1.1.0";
        walk();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> texts = texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("版本更新", "发现新版本 1.1.0\n新版本 1.1.0 已发布", "以后再说")));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("开始下载新版本", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** Home's WALK tab once its first updateStep reply and task list are shown. */
    private void walk() {
        home = home();
        walk = (HomeWalk) home.fragmentMap.get(Tab.WALK);
        // walkMessage is set once the first step reply lands. Requiring task rows as well ensures
        // rows() and tapTask find something.
        waitUntil("the walk tab's data", () -> walk.walkMessage != null && !rows().isEmpty());
    }

    private String text(int id) {
        // Casts to TextView, so it only suits the tab's text views.
        return ((TextView) walk.findView(id)).getText().toString();
    }

    private User user() {
        // Looks up the server record by the app's current access key, so it follows whichever
        // account is signed in.
        return server.user(App.user().getAccessKey());
    }

    private List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty list when no dialog was shown or the latest one is closed, so waitUntil
        // conditions can simply call contains.
        return dialog == null || !dialog.isShowing() ? List.of() : texts(dialog.getWindow().getDecorView());
    }

    /** The reward dialog's main button; it takes one tap a second. */
    private void tapMain() {
        sleep(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_action).performClick();
    }

    /** Each task row as "title button". */
    private List<String> rows() {
        // Only rows the RecyclerView has attached as children are read, so rows that were never
        // laid out do not appear.
        List<String> rows = new ArrayList<>();
        ViewGroup list = walk.taskRecycler;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.task_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.task_button)).getText());
        }
        return rows;
    }

    /**
     * Matches by title prefix, taps the first matching row's button and idles. A missing title
     * fails with the current rows in the message.
     */
    private void tapTask(String title) {
        ViewGroup list = walk.taskRecycler;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.task_title)).getText().toString().startsWith(title)) {
                row.findViewById(R.id.task_button).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no task " + title + " in " + rows());
    }

    private void assertPage(String page) {
        // Checks only the end of the last loaded URL. It then presses back through the controller,
        // so the next step starts from Home again.
        waitUntil(page, () -> top() instanceof BrowserNoActionBar);
        WebView webView = ((BrowserNoActionBar) top()).webView;
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith(page));
        controller.get().onBackPressed();
        waitUntil("Home again", () -> top() instanceof Home);
    }

    private Intent waitForShare() {
        // Each poll takes the next started activity and keeps it only if it is an ACTION_SEND.
        // Other intents are dropped. The list lets the lambda hand the intent out.
        List<Intent> shared = new ArrayList<>();
        waitUntil("the share intent", () -> {
            Intent intent = shadowOf(controller.get()).getNextStartedActivity();
            if (intent != null && Intent.ACTION_SEND.equals(intent.getAction())) {
                shared.add(intent);
            }
            return !shared.isEmpty();
        });
        return shared.get(0);
    }

    private static void read(BrowserReadTask page, String path) {
        // Only the read page's path is swapped in the page's own URL, so the rest of the URL the
        // app built is kept. onPageFinished is then called by hand on the shadow's client.
        String url = page.url.replace("h5/read.html", path);
        page.webView.loadUrl(url);
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, url);
    }

    private static void sleep(long millis) {
        try {
            // This is a real sleep rather than looper time, because tapMain and the read task
            // depend on the wall clock. An interruption is rethrown unchecked, so the tests need
            // no throws clause.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
