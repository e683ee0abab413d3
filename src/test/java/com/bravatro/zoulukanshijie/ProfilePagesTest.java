/*
 * Exercises the invite, team, income and hash-rate pages reached from the ME tab against the stub
 * server. The tests edit the server's User objects directly to set masters, gold, rate and ticket
 * state. newUser() registers extra users over plain HTTP through get(), so they exist on the
 * server but never in the app. Pages are opened from the profile, and lists are driven with
 * scrollToEnd() for the next page and pullDown() for a refresh, while overlay() reads whatever
 * dialog is on top. exchanges() builds rate and deduction histories by calling the ticket API
 * directly.
 */
package com.bravatro.zoulukanshijie;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.base.view.Overlay;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.homes.InviteFrag;
import com.bravatro.zoulukanshijie.controller.other.IncomeIndex;
import com.bravatro.zoulukanshijie.controller.other.Team;
import com.bravatro.zoulukanshijie.controller.other.TeamIndex;
import com.bravatro.zoulukanshijie.controller.page.ComputeAbilityIndex;
import com.bravatro.zoulukanshijie.controller.page.ComputeAbilityPage;
import com.bravatro.zoulukanshijie.controller.page.DecPage;
import com.bravatro.zoulukanshijie.controller.page.InviteFriendsPage;
import com.bravatro.zoulukanshijie.model.Tab;
import com.bravatro.zoulukanshijie.remote.model.VmConf;
import com.bravatro.zoulukanshijie.walk.fragment.HomeProfile;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import app.remote.api.UserApi;
import stubs.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friend and record side of the ME tab: invites, binding a master, team lists, income, hash-rate tickets and records. */
public class ProfilePagesTest extends AppTestBase {

    /** Another user of the server, registered from another device (the first request of a new install). */
    private User newUser(String deviceId) throws IOException {
        // The reply is JSON whose result.accessKey names the new user, and the server's User
        // object is then looked up by that key.
        String body = get("bp/user/register", "deviceId", deviceId);
        return server.user(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("result").get("accessKey").getAsString());
    }

    /** A request to the server as another user's app would send it. */
    private String get(String path, String header, String value) throws IOException {
        // A plain HttpURLConnection to the stub server's port; the one header given is all that
        // identifies the caller.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        c.setRequestProperty(header, value);
        // try-with-resources closes the stream, and an error status makes getInputStream throw an
        // IOException that fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private User me() {
        // The server's User behind the app's current access key; changing its fields changes what
        // the app's next request sees.
        return server.user(App.user().getAccessKey());
    }

    /** The dialog on top (an Overlay), or null. */
    private View overlay() {
        List<androidx.fragment.app.Fragment> all = controller.get().getSupportFragmentManager().getFragments();
        // Walks from the newest fragment back, so the topmost Overlay with a view wins; it returns
        // that root view's first child rather than the root.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i) instanceof Overlay && all.get(i).getView() != null) {
                return ((ViewGroup) all.get(i).getView()).getChildAt(0);
            }
        }
        return null;
    }

    private static androidx.recyclerview.widget.RecyclerView list(View view) {
        ViewGroup group = (ViewGroup) view;
        // Only direct children are searched, and the first androidx RecyclerView found is
        // returned; having none fails the test.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof androidx.recyclerview.widget.RecyclerView) {
                return (androidx.recyclerview.widget.RecyclerView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    /** Scrolls a list to its end, as a user does to see more, once its rows are laid out; and before any reply a
     * little back and to the end again, as a user keeps scrolling. */
    private static void scrollToEnd(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 100000 px is far beyond the length of any list here, so the scroll always stops at the
        // end.
        list(view).scrollBy(0, 100000);
        list(view).scrollBy(0, -50);
        list(view).scrollBy(0, 100000);
        idle();
    }

    /**
     * Pulls a list down from its top, as a user does to refresh it. SwipeRefreshLayout calls its listener when the
     * spinner's animation ends, which Robolectric does not draw, so the listener is called here.
     */
    private static void pullDown(SwipeRefreshLayout view) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // The drag moves down in 60 px steps from 10 to 1200, with event times of t + y / 6, so y
        // = 600 is sent at t + 100 and the release at t + 200.
        for (int y = 60; y <= 1200; y += 60) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 6, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 1200, 0));
        // isRefreshing proves the gesture itself was accepted as a pull before the listener is
        // called by hand.
        assertTrue(view.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    /** Exchanges the cheapest ticket n times, one a day, leaving n rate records and n deduction records. */
    private void exchanges(int n) {
        // Each exchange of t1 costs 5 rate, so 5 * n pays for exactly n of them; for n = 11 that
        // is 55, the total the deduction test reads.
        me().rate = 5 * n;
        for (int i = 0; i < n; i++) {
            // The flag is cleared before every call so that no exchange is refused as a repeat.
            me().ticketExchanged = false;
            call(UserApi.getInstance().exchangeTicket("t1"));
        }
    }

    @Test
    public void invitePageShowsCodeCountsAndOpensTheTeamLists() throws IOException {
        profile();
        User prentice = newUser("device-p");
        // Setting master directly builds a two-level chain: prentice is my direct friend and
        // disciple is prentice's.
        prentice.master = me();
        prentice.totalGold = 1;
        User disciple = newUser("device-d");
        disciple.master = prentice;
        disciple.totalGold = 1;

        InviteFriendsPage page = (InviteFriendsPage) openFromProfile(R.id.profile_invite);
        waitUntil("the counts", () -> page.prenticeCountText.getText().toString().equals("1"));
        List<String> texts = texts(page.getView());
        // The page shows my userId as the invite code, the same value the bind tests type in as a
        // master's code.
        assertTrue(texts.toString(), texts.contains(me().userId));
        assertEquals("1", page.discipleCountText.getText().toString());
        assertTrue(texts.contains("邀请好友一起走路，好友赚金币你也有分成"));

        page.teamText.performClick();
        waitUntil("my prentices", () -> top() instanceof Team && top().getView() != null && texts(top().getView()).contains(prentice.nickName));
        // The Team page is closed so the invite page is back on top before the second list is
        // opened.
        top().close();
        idle();
        page.discipleTeamText.performClick();
        waitUntil("my disciples", () -> top() instanceof Team && top().getView() != null && texts(top().getView()).contains(disciple.nickName));
    }

    @Test
    public void bindCodeDialogRefusesBadCodesThenBindsAndRefreshesThePage() throws IOException {
        profile();
        User master = newUser("device-m");
        waitUntil("the config for this user", () -> VmConf.get().isShow);
        InviteFriendsPage page = (InviteFriendsPage) openFromProfile(R.id.profile_invite);
        // The master action is polled until it has a click listener, because clicking it earlier
        // would do nothing.
        waitUntil("the master action", () -> page.masterActionText.hasOnClickListeners());
        page.masterActionText.performClick();
        idle();
        EditText input = overlay().findViewById(R.id.edt_input_invite_code);

        // 'abc' fails the app's own check and its toast shows at once; '999' passes that check but
        // is unknown to the server, so its toast only follows the reply and needs a wait.
        input.setText("abc");
        overlay().findViewById(R.id.tv_confirm_btn).performClick();
        assertEquals("请输入有效的验证码~", ShadowToast.getTextOfLatestToast());
        input.setText("999");
        overlay().findViewById(R.id.tv_confirm_btn).performClick();
        waitUntil("the unknown code refused", () -> "请输入有效的邀请码~".equals(ShadowToast.getTextOfLatestToast()));

        // An existing user's userId is a valid code, and the app first shows a dialog naming that
        // master for confirmation.
        input.setText(master.userId);
        overlay().findViewById(R.id.tv_confirm_btn).performClick();
        waitUntil("the master dialog", () -> overlay().findViewById(R.id.tv_master_name) != null);
        assertTrue(texts(overlay()).contains(master.nickName));
        overlay().findViewById(R.id.tv_confirm_btn).performClick();
        // The == compares the server's User objects by identity, and the dialog must also be gone.
        waitUntil("the bind", () -> me().master == master && overlay() == null);

        // Once bound, the page reloads myMaster, and the same action then shows the master's name
        // instead of the code input.
        waitUntil("the page refreshed", () -> page.myMaster != null);
        page.masterActionText.performClick();
        idle();
        assertTrue(texts(overlay()).contains(master.nickName));
    }

    @Test
    public void inviteCodePageRefusesAnUnknownCodeThenBindsAndCloses() throws IOException {
        profile();
        User master = newUser("device-m");
        InviteFrag page = (InviteFrag) openFromProfile(R.id.profile_invite_code);

        page.inviteCodeInput.setText("999");
        page.submitButton.performClick();
        waitUntil("the refusal", () -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves me without a master on the server.
        assertNull(me().master);

        page.inviteCodeInput.setText(master.userId);
        page.submitButton.performClick();
        // A successful bind closes the page, which leaves Home on top.
        waitUntil("the bind", () -> top() instanceof Home);
        assertSame(master, me().master);
    }

    @Test
    public void teamListsPageBy15RefreshAndShowTheEmptyText() throws Exception {
        profile();
        // Sixteen friends with nonzero totalGold is one more than a page of 15, so the second page
        // brings exactly one row.
        for (int i = 0; i < 16; i++) {
            User p = newUser("device-" + i);
            p.master = me();
            p.totalGold = 1;
        }
        InviteFriendsPage invite = (InviteFriendsPage) openFromProfile(R.id.profile_invite);
        invite.teamText.performClick();
        idle();
        Team team = (Team) top();
        TeamIndex valid = (TeamIndex) team.tabFragments[0];
        waitUntil("the first page", () -> valid.list.size() == 15);
        scrollToEnd(valid.recyclerView);
        waitUntil("the second page", () -> valid.list.size() == 16);

        // late has no totalGold, so it shows in tab 2 and not among the valid friends of tab 0.
        User late = newUser("device-late");
        late.master = me();
        team.tabLayout.getTabAt(2).select();
        idle();
        TeamIndex inactive = (TeamIndex) team.tabFragments[2];
        waitUntil("the not yet active friend", () -> texts(inactive.getView()).contains(late.nickName));
        assertTrue(texts(inactive.getView()).contains("好友每天走路赚金币，你可以获得好友收益的10%"));
        // later is added after tab 2 has loaded, so only the pull refresh brings it in, and the
        // refreshed list holds just late and later.
        User later = newUser("device-later");
        later.master = me();
        pullDown(inactive.recyclerView);
        waitUntil("the refreshed list", () -> texts(inactive.getView()).contains(later.nickName));
        assertEquals(2, inactive.list.size());

        team.tabLayout.getTabAt(1).select();
        idle();
        TeamIndex disciples = (TeamIndex) team.tabFragments[1];
        // No user has a prentice as master here, so the disciples tab shows its empty text.
        waitUntil("the empty list", () -> disciples.emptyText != null && disciples.emptyText.isShown());
    }

    @Test
    public void incomeShowsContributionsOfFriendsPerDay() throws IOException {
        profile();
        User prentice = newUser("device-p");
        prentice.master = me();
        User disciple = newUser("device-d");
        disciple.master = prentice;
        get("shua-world/app/redBag", "accessKey", prentice.accessKey);
        get("shua-world/app/redBag", "accessKey", disciple.accessKey);

        IncomeIndex page = (IncomeIndex) openFromProfile(R.id.profile_income);
        // Both friends' red bags fall on today, which gives a single row.
        waitUntil("a row", () -> page.incomeItems.size() == 1);
        idle();
        List<String> texts = texts(page.getView());
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        // containsAll ignores order and duplicates, so this checks the date and amounts are
        // present, not which column each one sits in.
        assertTrue(texts.toString(), texts.containsAll(List.of(today, "0.01", "0.00", "0.01")));
        assertFalse(page.emptyView.isShown());
    }

    @Test
    public void ticketExchangeChangesTheServerAndRefreshes() {
        profile();
        // Rate 12 covers the first ticket's cost of 5, leaving 7, and the exchange pays 1000 gold.
        me().rate = 12;
        int gold = me().gold;
        ComputeAbilityPage page = (ComputeAbilityPage) openFromProfile(R.id.profile_compute);
        waitUntil("three tickets", () -> page.ticketContainer.getChildCount() == 3);
        assertEquals("12", page.rateText.getText().toString());

        page.ticketContainer.getChildAt(0).findViewById(R.id.tv_btn).performClick();
        idle();
        overlay().findViewById(R.id.bt_exchange).performClick();
        waitUntil("the exchange", () -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(gold + 1000, me().gold);
        assertEquals(7, me().rate);
        waitUntil("the tickets reloaded", () -> page.rateText.getText().toString().equals("7"));

        // The title bar's right view opens the rate records page.
        page.getTitleBar().rightView.performClick();
        idle();
        assertTrue(top() instanceof ComputeAbilityIndex);
    }

    @Test
    public void ticketExchangeIsRefusedWithoutStockOrRate() {
        HomeProfile profile = profile();
        me().rate = 600;
        // Ten exchanges of t3 at rate 600 use up its stock, which the third ticket then shows as
        // 0.
        for (int i = 0; i < 10; i++) {
            me().ticketExchanged = false;
            call(UserApi.getInstance().exchangeTicket("t3"));
        }
        me().ticketExchanged = false;
        // Rate 4 is below the cheapest cost of 5, so ticket 0 is refused for rate and ticket 2 for
        // stock, each with one toast and no dialog.
        me().rate = 4;
        profile.findView(R.id.profile_compute).performClick();
        idle();
        ComputeAbilityPage page = (ComputeAbilityPage) top();
        waitUntil("three tickets", () -> page.ticketContainer.getChildCount() == 3);
        LinearLayout tickets = page.ticketContainer;
        assertTrue("the last ticket is sold out", texts(tickets.getChildAt(2)).contains("0"));
        for (int i : new int[]{0, 2}) {
            ShadowToast.reset();
            tickets.getChildAt(i).findViewById(R.id.tv_btn).performClick();
            idle();
            assertEquals(1, ShadowToast.shownToastCount());
            assertNull(overlay());
        }
        page.close();
        idle();

        // Rate is 20 when the dialog opens, so the app lets it through; it drops to 4 before
        // confirming, so the refusal comes from the server and the rate stays 4.
        me().rate = 20;
        profile.findView(R.id.profile_compute).performClick();
        idle();
        ComputeAbilityPage again = (ComputeAbilityPage) top();
        waitUntil("three tickets", () -> again.ticketContainer.getChildCount() == 3);
        again.ticketContainer.getChildAt(0).findViewById(R.id.tv_btn).performClick();
        idle();
        me().rate = 4;
        overlay().findViewById(R.id.bt_exchange).performClick();
        waitUntil("the server's refusal", () -> "算力不足，需要5算力".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, me().rate);

        // The compute button leads back to Home with the GAME tab selected.
        again.findView(R.id.tv_compute_btn).performClick();
        waitUntil("the task tab", () -> top() instanceof Home && ((Home) top()).currentTab == Tab.GAME);
    }

    @Test
    public void rateRecordsPageByTheLastRecordTime() {
        profile();
        // Eleven exchanges leave eleven records, one more than the first page of 10.
        exchanges(11);
        ComputeAbilityPage compute = (ComputeAbilityPage) openFromProfile(R.id.profile_compute);
        compute.getTitleBar().rightView.performClick();
        idle();
        ComputeAbilityIndex page = (ComputeAbilityIndex) top();
        waitUntil("the first page", () -> page.creditList.size() == 10);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(texts(page.getView()).containsAll(List.of("兑换1000金币", today, "-5")));

        scrollToEnd(page.recyclerView);
        waitUntil("the second page", () -> page.creditList.size() == 11);
        // A further scroll after the last record shows the end notice and adds nothing, since the
        // count stays at 11.
        scrollToEnd(page.recyclerView);
        waitUntil("the end", () -> texts(page.getView()).contains("仅展示最近7天的数据~"));
        assertEquals(11, page.creditList.size());
    }

    @Test
    public void deductionRecordsShowTheTotalPageByTimeAndTellTheActionIsClosed() {
        profile();
        exchanges(11);
        DecPage page = (DecPage) openFromProfile(R.id.profile_dec);
        waitUntil("the first page", () -> page.decList.size() == 10);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // 55 is the total deducted, 11 exchanges at 5 each, shown next to a single record's +5.
        assertTrue(texts(page.getView()).containsAll(List.of("55", "兑换金币券扣减算力", today, "+5")));

        scrollToEnd(page.recyclerView);
        waitUntil("the second page", () -> page.decList.size() == 11);
        scrollToEnd(page.recyclerView);
        waitUntil("the end", () -> texts(page.getView()).contains("仅展示最近7天的数据~"));
        assertEquals(11, page.decList.size());

        // The action button only opens a dialog saying the feature is not open yet.
        page.actionButton.performClick();
        idle();
        assertTrue(texts(overlay()).contains("功能暂未开放"));
    }
}
