/*
 * Drives the SIGN and ME tabs of the running app through its views and checks the results against
 * the stub server's per-user state, reached through server.user with the app's access key. Each
 * test first switches tab with tab(), which waits until a view of that tab can be found. It then
 * opens pages by clicking and polls with waitUntil until the fragment on top has loaded. scratch()
 * feeds touch events to a ScratchView, and overlay() finds the dialog fragment tagged "Overlay",
 * so prize, rule and guide dialogs are all read through it.
 */
package com.bravatro.zoulukanshijie;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.homes.HomeDragon;
import com.bravatro.zoulukanshijie.controller.other.Lucky;
import com.bravatro.zoulukanshijie.model.Tab;
import com.bravatro.zoulukanshijie.news.HomeNews;
import com.bravatro.zoulukanshijie.news.NewsDetail;
import com.bravatro.zoulukanshijie.views.view.ScratchView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import app.remote.api.LuckyApi;
import stubs.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SIGN tab (scratch cards, sport guides) and the ME tab's gallery and news feed, against the replacement. */
public class ContentPagesTest extends AppTestBase {

    @Test
    public void winningCardCreditsOnceThenTheNextCardShowsItsSmallerPrize() {
        tab(Tab.SIGN, R.id.health_card_1);
        Lucky lucky = openCard(R.id.health_card_1);
        // Only cells of type 1 carry pattern icons, so the other cells of the nine are filtered
        // out before counting.
        List<String> icons = lucky.items.stream().filter(i -> i.type == 1).map(i -> i.icon)
                .collect(Collectors.toList());
        assertEquals(3, icons.size());// 三个相同的图案
        assertEquals(1, icons.stream().distinct().count());

        // Passing the view's full height makes scratch() cover every row, so the whole card is
        // uncovered; the prize overlay comes only after the reward reply, hence the wait.
        scratch(lucky.scratchView, lucky.scratchView.getHeight());
        waitUntil("the prize overlay", () -> overlay() != null);
        assertEquals(List.of("100"), texts(overlay().getView()));
        // subList(1, 3) skips the page's first text and reads the label and the amount that sit
        // next to each other.
        assertEquals(List.of("已刮金币 ", "100"), texts(lucky.getView()).subList(1, 3));
        String key = App.user().getAccessKey();
        // Gold is read from the server's own User for this access key, not from any number on
        // screen.
        assertEquals(100, server.user(key).gold);

        overlay().getView().findViewById(R.id.or_iv_cancel_2).performClick();
        idle();
        assertTrue(top() instanceof Home);
        TextView card1 = controller.get().findViewById(R.id.health_card_1);
        // Back on Home, the first card's button is relabelled and disabled, so it cannot be opened
        // again that day.
        assertEquals("刮刮卡 1\n今日已刮", card1.getText().toString());
        assertFalse(card1.isEnabled());
        // A second reward request for card 1, sent straight to the API, is passed to refusal(),
        // and gold staying at 100 shows the credit happened once.
        refusal(LuckyApi.getInstance().getLuckyReward(1, 0));
        assertEquals(100, server.user(key).gold);

        lucky = openCard(R.id.health_card_2);
        // The second card has a single type-1 cell, and its grid shows the 10 prize before
        // scratching.
        assertEquals(1, lucky.items.stream().filter(i -> i.type == 1).count());
        assertTrue(texts(lucky.recyclerView).contains("10"));
        scratch(lucky.scratchView, lucky.scratchView.getHeight());
        waitUntil("the prize overlay", () -> overlay() != null);
        assertEquals(List.of("10"), texts(overlay().getView()));
        // The 100 from the first card plus the 10 from this one gives 110.
        assertEquals(110, server.user(key).gold);
    }

    @Test
    public void rulesShowAndLeavingMidScratchAsksFirst() {
        tab(Tab.SIGN, R.id.health_card_1);
        Lucky lucky = openCard(R.id.health_card_1);
        lucky.ruleButton.performClick();
        idle();
        assertTrue(texts(overlay().getView()).contains("刮中3个相同图案即可中奖"));
        overlay().getView().findViewById(R.id.confirm).performClick();
        idle();

        // Scratching only to a height of 20 covers rows 0 and 20, which leaves the card
        // unfinished, so the back press below raises a confirmation dialog instead of leaving.
        scratch(lucky.scratchView, 20);
        controller.get().onBackPressed();
        idle();
        assertEquals("还有卡片没有刮完", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(top() == lucky);
        // A partly scratched card has paid nothing.
        assertEquals(0, server.user(App.user().getAccessKey()).gold);

        // a card that pays nothing lets the user leave once it is scratched
        server.user(App.user().getAccessKey()).luckyCards.put(lucky.lucky.type, new User.Card(false, 0));
        // With the server now holding a card that pays 0, a full scratch ends the card without a
        // prize.
        scratch(lucky.scratchView, lucky.scratchView.getHeight());
        // canExit turns true once the empty card is finished, so the next back press leaves
        // without the dialog.
        waitUntil("the empty prize", () -> lucky.canExit);
        controller.get().onBackPressed();
        idle();
        assertTrue(top() instanceof Home);
    }

    @Test
    public void sportGuidesListAndOpenTheirDetail() {
        tab(Tab.SIGN, R.id.health_card_1);
        // Polls until the guide list holds at least three texts, since its rows arrive
        // asynchronously.
        waitUntil("the guides", () -> texts(controller.get().findViewById(R.id.health_sport_list)).size() >= 3);
        List<String> row = texts(((ViewGroup) controller.get().findViewById(R.id.health_sport_list)).getChildAt(0));
        assertEquals("快走的正确姿势", row.get(0));
        assertEquals("5分钟", row.get(1));
        // The view count must match 10 followed by three digits and the trailing character, so a
        // value such as 10234 passes while 9999 or 11000 fails.
        assertTrue(row.get(2), row.get(2).matches("10\\d\\d\\d人"));

        ((ViewGroup) controller.get().findViewById(R.id.health_sport_list)).getChildAt(1).performClick();
        waitUntil("the guide's detail", () -> overlay() != null);
        assertEquals(List.of("饭后散步多久合适", "饭后休息半小时再散步，每次30分钟，速度以微微出汗为宜。"), texts(overlay().getView()));
    }

    @Test
    public void dragonGalleryShowsElevenCoversTwoNamedTheRestLocked() {
        tab(Tab.ME, R.id.profile_dragon);
        controller.get().findViewById(R.id.profile_dragon).performClick();
        waitUntil("the gallery", () -> top() instanceof HomeDragon && top().getView() != null);
        androidx.recyclerview.widget.RecyclerView list = list(((HomeDragon) top()).recyclerView);
        // Rows give a title then a number; the first two covers are named, while the third shows
        // its unlock condition instead of a name.
        assertEquals(List.of("婴儿龙", "1", "少儿龙", "2", "阅读10篇文章解锁", "3"), texts(list).subList(0, 6));
        ImageView cover = list.getChildAt(0).findViewById(R.id.coverImg);
        // The cast to BitmapDrawable and the non-null bitmap show the first cover image has
        // actually been set.
        assertNotNull(((BitmapDrawable) cover.getDrawable()).getBitmap());

        // Position 10 is the eleventh and last cover, so after scrolling the last two texts on
        // screen belong to it.
        list.scrollToPosition(10);
        idle();
        List<String> texts = texts(list);
        assertEquals(List.of("阅读90篇文章解锁", "11"), texts.subList(texts.size() - 2, texts.size()));
    }

    @Test
    public void newsFeedLoadsMoreRefreshesAndOpensTheArticle() throws Exception {
        tab(Tab.ME, R.id.profile_news);
        controller.get().findViewById(R.id.profile_news).performClick();
        waitUntil("the news", () -> top() instanceof HomeNews && top().getView() != null
                && ((HomeNews) top()).newsList.size() > 0);
        HomeNews news = (HomeNews) top();
        androidx.recyclerview.widget.RecyclerView list = list(news.recyclerView);
        assertEquals("城市绿道再添新路线，周末走起来", texts(list.getChildAt(0)).get(0));
        // The first page of the feed holds four items.
        assertEquals(4, list.getAdapter().getItemCount());

        // Scrolling far past the end makes the feed ask for the next page, which grows the adapter
        // from 4 to 8 items.
        list.scrollBy(0, 5000);
        waitUntil("the next page", () -> list.getAdapter().getItemCount() == 8);
        list.scrollToPosition(7);
        idle();
        // findViewHolderForAdapterPosition returns a holder only once position 7 is laid out,
        // which is why the scroll and idle come first.
        View row = list.findViewHolderForAdapterPosition(7).itemView;
        assertEquals("带着孩子去郊游的五个好去处", texts(row).get(0));
        row.performClick();
        waitUntil("the article", () -> top() instanceof NewsDetail && top().getView() != null);
        // The article's address is built on the stub server's port, so the detail page loads from
        // the test server.
        assertEquals("http://127.0.0.1:" + server.port() + "/h5/news/7.html", ((NewsDetail) top()).webView.getUrl());
        controller.get().onBackPressed();
        idle();
        assertTrue(top() == news);

        // A refresh replaces the feed with its first page, so the count drops from 8 back to 4.
        pullToRefresh(news.recyclerView);
        waitUntil("the refreshed feed", () -> list.getAdapter().getItemCount() == 4);
        // On the feed the first back press only shows a toast and keeps the activity; the second
        // one finishes it.
        controller.get().onBackPressed();
        assertEquals("再按一次返回退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    /**
     * home() is expected to hand back the Home fragment; the wait ends once viewId can be found in
     * the activity, which needs the selected tab's content in place.
     */
    private void tab(Tab tab, int viewId) {
        Home home = home();
        home.selectTab(tab);
        waitUntil(tab + " tab", () -> controller.get().findViewById(viewId) != null);
    }

    /**
     * Clicking a card opens the Lucky page; the wait holds until it is on top with exactly nine
     * items, and the grid must also have laid out all nine children.
     */
    private Lucky openCard(int cardId) {
        controller.get().findViewById(cardId).performClick();
        waitUntil("the card's grid", () -> top() instanceof Lucky && ((Lucky) top()).items != null
                && ((Lucky) top()).items.size() == 9);
        Lucky lucky = (Lucky) top();
        assertEquals(9, list(lucky.recyclerView).getChildCount());
        return lucky;
    }

    /** Drags a finger across the card, row by row, down to the given height. */
    private static void scratch(ScratchView view, int height) {
        // Every event carries the same timestamp; each pass moves from the left edge to the right
        // edge at one y, stepping 20 px, so a height of 60 gives rows at 0, 20, 40 and 60.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 0; y <= height; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, view.getWidth(), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth(), height, 0));
        // Idling runs whatever the finished gesture posted to the main looper before the caller
        // checks the result.
        idle();
    }

    /** Calls what the spinner calls once a pull ends (Robolectric never ends the spinner's view animation). */
    private static void pullToRefresh(SwipeRefreshLayout view) throws Exception {
        // mListener is a private field of SwipeRefreshLayout, so this lookup depends on that field
        // name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    private Fragment overlay() {
        // Null while no dialog is showing, which is why tests poll it with waitUntil.
        return controller.get().getSupportFragmentManager().findFragmentByTag("Overlay");
    }

    /**
     * The app's own list view wraps the androidx RecyclerView as its first child; this cast relies
     * on that layout.
     */
    private static androidx.recyclerview.widget.RecyclerView list(com.android.base.view.RecyclerView view) {
        return (androidx.recyclerview.widget.RecyclerView) view.getChildAt(0);
    }
}
