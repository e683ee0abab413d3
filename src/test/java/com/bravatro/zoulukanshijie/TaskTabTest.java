/*
 * Exercises the task tab against task states that each test sets on the user's server record.
 * openTaskTab() reaches Home, looks up that user and runs the test's setup, and only then opens
 * the tab, so the first list load already reflects the setup. The row helpers read the visible
 * RecyclerView children, and overlay() finds the reward fragment by its tag. passTime() and
 * visit() advance the main looper's clock and the wall clock that the read-task pages measure. The
 * tests read task states back from the server to check what the app reported.
 */
package com.bravatro.zoulukanshijie;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.homes.HomeTask;
import com.bravatro.zoulukanshijie.controller.task.BrowserReadTask;
import com.bravatro.zoulukanshijie.model.Tab;
import com.bravatro.zoulukanshijie.walk.fragment.HomeWalk;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The GAME tab (HomeTask): business tasks, ad and read tasks, the gold-boot cash bag (J23-J26). */
public class TaskTabTest extends AppTestBase {
    /**
     * Set by openTaskTab(), or directly by the daily read test; null until then.
     */
    private User user;
    /**
     * The HomeTask fragment found by openTaskTab(); only valid after that method returns.
     */
    private HomeTask tab;

    /** Reaches Home, lets the server state be set up, then taps the "任务" tab and waits for its list. */
    private void openTaskTab(Runnable serverSetup) {
        Home home = home();
        user = server.user(App.user().getAccessKey());
        serverSetup.run();
        home.tabLayout.getTabAt(Tab.GAME.ordinal()).view.performClick();
        // A non-empty list means the fragment exists and its first load has finished.
        waitUntil("the task list", () -> home.fragmentMap.get(Tab.GAME) instanceof HomeTask
                && ((HomeTask) home.fragmentMap.get(Tab.GAME)).taskList.getChildCount() > 0);
        tab = (HomeTask) home.fragmentMap.get(Tab.GAME);
    }

    /** Titles of the task rows, top to bottom. */
    private List<String> titles() {
        RecyclerView list = tab.taskList;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, and the first text of each row is taken as its
            // title.
            out.add(texts(list.getChildAt(i)).get(0));
        }
        return out;
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        // The error lists every text in the list, so a missing title shows what was there instead.
        throw new AssertionError(title + " not in " + texts(list));
    }

    private ImageView stateIcon(String title) {
        return row(tab.taskList, title).findViewById(R.id.iv_state);
    }

    private int icon(String title) {
        // Robolectric records the resource id a drawable was created from, which tells which state
        // icon is shown.
        return shadowOf(stateIcon(title).getDrawable()).getCreatedFromResId();
    }

    /** The content of the reward overlay while it shows, else null. */
    private View overlay() {
        Fragment f = controller.get().getSupportFragmentManager().findFragmentByTag("Overlay");
        // A fragment that is found but no longer added counts as closed.
        return f == null || !f.isAdded() ? null : f.getView();
    }

    private void passTime(int seconds) {
        // Runs every main-looper task that falls due within the given seconds of simulated time;
        // the wall clock does not move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The web view goes to a page, as when the reader follows a link (over 1 s later on the wall clock too). */
    private void visit(BrowserReadTask page, String url) {
        try {
            // Sleeping just over a second separates consecutive visits on the wall clock as well
            // as in looper time.
            Thread.sleep(1001);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        page.webView.loadUrl(url);
        // The web view client is called by hand with the finished page, since the test's web view
        // does not call it itself.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, url);
        // Each visit adds 2 s of looper time, which the timing in the tests below adds up.
        passTime(2);
    }

    @Test
    public void claimableTaskPaysBootsOnceAndListReloads() {
        openTaskTab(() -> {
            // State 1 is a finished but unclaimed task and state 2 a claimed one, as the
            // assertions below show.
            user.business(102).state = 1;
            user.business(103).state = 2;
        });
        assertEquals(List.of("看视频得金靴", "逛逛好物", "阅读文章"), titles());
        assertTrue(texts(tab.getView()).contains("0/10"));
        int toasts = ShadowToast.shownToastCount();

        stateIcon("看视频得金靴").performClick();
        // The second tap comes before the first claim is answered. The single boot, the single
        // state change and the unchanged toast count show the task is not paid twice.
        stateIcon("看视频得金靴").performClick();
        waitUntil("the reward dialog", () -> overlay() != null);
        assertTrue(texts(overlay()).contains("1个金靴"));
        assertEquals(R.mipmap.ic_reward_boot, shadowOf(((ImageView) overlay().findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(1, user.bagCount);
        assertEquals(2, user.business(102).state);
        assertEquals(toasts, ShadowToast.shownToastCount());

        overlay().findViewById(R.id.iv_close).performClick();
        // Closing the overlay reloads the list: the bag shows one boot, and the claimed task moves
        // to the bottom.
        waitUntil("the reloaded list", () -> overlay() == null && texts(tab.getView()).contains("1/10"));
        assertEquals(List.of("逛逛好物", "阅读文章", "看视频得金靴"), titles());
    }

    @Test
    public void adTaskPlaysVideoThenBecomesClaimable() {
        openTaskTab(() -> { });
        stateIcon("看视频得金靴").performClick();
        // After the video, the server holds the task as finished but unclaimed, and the list puts
        // it first with the finished icon.
        assertEquals("观看完视频可获得奖励…", ShadowToast.getTextOfLatestToast());
        waitUntil("the claimable task on top", () -> titles().get(0).equals("看视频得金靴"));
        assertEquals(R.mipmap.ic_task_ok, icon("看视频得金靴"));
        assertEquals(1, user.business(102).state);
    }

    @Test
    public void readTaskCountsNewPagesAndFinishesWhenTimeIsUp() {
        openTaskTab(() -> { });
        stateIcon("逛逛好物").performClick();
        idle();
        BrowserReadTask page = (BrowserReadTask) top();
        visit(page, page.url);
        visit(page, page.url + "?p=1");// too early: the first 4 s do not count
        assertTrue(texts(page.getView()).contains("0/1"));
        visit(page, page.url);// the first page again does not count
        visit(page, page.url + "?p=2");
        // Only ?p=2 counted: ?p=1 came within the first 4 s, and the repeat of the first page is
        // ignored.
        assertTrue(texts(page.getView()).contains("1/1"));
        // The four visits used 8 s of looper time. The remaining time shown starts with 5, and the
        // 52 s passed below bring the total to 60 s.
        assertTrue(page.tipView.getText().toString(), page.tipView.getText().toString().startsWith("还需阅读 5"));
        assertEquals(0, user.business(101).state);// pages read, time not yet up

        passTime(52);
        waitUntil("the task finished", () -> page.tipView.getText().toString().equals("恭喜已完成任务!"));
        assertEquals(1, user.business(101).state);
        controller.get().onBackPressed();
        // Back from the finished page returns to Home, where the reloaded tab shows the task with
        // the finished icon.
        waitUntil("the tab again", () -> top() instanceof Home && icon("逛逛好物") == R.mipmap.ic_task_ok);
    }

    @Test
    public void leavingReadTaskEarlyWarnsThenLeavesWithoutCredit() {
        openTaskTab(() -> { });
        stateIcon("逛逛好物").performClick();
        idle();
        BrowserReadTask page = (BrowserReadTask) top();
        visit(page, page.url);
        passTime(3);
        // The 2 s of the first visit plus the 3 s passed make 5 s, past the first 4 s, so this
        // page counts.
        visit(page, page.url + "?p=1");
        assertTrue(texts(page.getView()).contains("1/1"));// pages read, time not up
        controller.get().onBackPressed();
        idle();
        // The first back press only warns and keeps the page.
        assertTrue(top() instanceof BrowserReadTask);
        assertEquals("还未达到要求，现在退出将无法获得奖励，确定退出么", ShadowToast.getTextOfLatestToast());

        controller.get().onBackPressed();
        idle();
        assertTrue(top() instanceof Home);
        assertEquals("未达到任务要求哦~", ShadowToast.getTextOfLatestToast());
        // Seventy more seconds after leaving show that the page's timer no longer finishes the
        // task.
        passTime(70);
        assertEquals(0, user.business(101).state);
    }

    @Test
    public void dailyReadTaskFinishesCommonTaskWhenPagesComeAfterTime() {
        Home home = home();
        user = server.user(App.user().getAccessKey());
        HomeWalk walk = (HomeWalk) home.fragmentMap.get(Tab.WALK);
        waitUntil("the daily tasks", () -> walk.taskRecycler != null && walk.taskRecycler.getChildCount() > 0);
        row(walk.taskRecycler, "阅读资讯").findViewById(R.id.task_button).performClick();
        idle();
        BrowserReadTask page = (BrowserReadTask) top();
        visit(page, page.url);
        // Sixty seconds pass after only the first page, so time is up while no page has counted
        // yet.
        passTime(60);
        assertEquals(0, user.common(6).state);// time is up, pages not read

        visit(page, page.url + "?p=1");
        visit(page, page.url + "?p=2");
        assertTrue(texts(page.getView()).contains("2/2"));
        // The task finishes on the second counted page, after the time was up, and it credits
        // common task 6 rather than a business task.
        waitUntil("the daily task finished", () -> page.tipView.getText().toString().equals("恭喜已完成任务!"));
        assertEquals(1, user.common(6).state);
    }

    @Test
    public void fullBagCashesOutAsYuan() {
        openTaskTab(() -> user.bagCount = 12);
        // Twelve boots in a bag of ten show as 12/10 and make the bag icon visible.
        assertTrue(texts(tab.getView()).contains("12/10"));
        assertEquals(View.VISIBLE, tab.bagIcon.getVisibility());

        tab.cashButton.performClick();
        waitUntil("the reward dialog", () -> overlay() != null);
        assertTrue(texts(overlay()).containsAll(List.of("0.3元", "已存入零钱")));
        // Cashing out takes ten boots and leaves the two extra, so after the reload the bag shows
        // 2/10 and the icon hides.
        assertEquals(2, user.bagCount);
        assertEquals(3000, user.cash);

        overlay().findViewById(R.id.iv_action).performClick();
        waitUntil("the reloaded bag", () -> texts(tab.getView()).contains("2/10"));
        assertEquals(View.GONE, tab.bagIcon.getVisibility());
    }

    @Test
    public void refusalsAreShown() {
        openTaskTab(() -> {
            user.bagCount = 9;
            user.business(101).state = 1;
        });
        tab.cashButton.performClick();
        // Nine boots are one short of ten, so cashing out is refused with a toast.
        assertEquals("金靴不足，快去做任务吧", ShadowToast.getTextOfLatestToast());

        // the list on screen is stale: the server has moved on
        user.bagCount = 12;
        user.business(101).state = 2;
        user.business(102).state = 2;
        // The list on screen still shows task 101 as claimable, but the server already has it
        // claimed.
        stateIcon("逛逛好物").performClick();
        waitUntil("claiming twice refused", () -> "奖励已经领过了".equals(ShadowToast.getTextOfLatestToast()));
        // The list on screen still shows task 102 as not done, but the server already has it
        // finished.
        stateIcon("看视频得金靴").performClick();
        waitUntil("finishing twice refused", () -> "任务已经完成".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(overlay());
        // Neither refusal paid anything: no overlay appeared, and the bag is unchanged at 12.
        assertEquals(12, user.bagCount);
    }
}
