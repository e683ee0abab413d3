package app.remote.api;

import com.android.base.net.BaseResponse;
import com.bravatro.zoulukanshijie.AppTestBase;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.model.VmNews;
import com.bravatro.zoulukanshijie.remote.model.VmBusinessList;
import com.bravatro.zoulukanshijie.remote.model.VmCheckVersion;
import com.bravatro.zoulukanshijie.remote.model.VmDailyTask;
import com.bravatro.zoulukanshijie.remote.model.VmDecInfo;
import com.bravatro.zoulukanshijie.remote.model.VmIncomeItem;
import com.bravatro.zoulukanshijie.remote.model.VmLuckyInfo;
import com.bravatro.zoulukanshijie.remote.model.VmRateInfo;
import com.bravatro.zoulukanshijie.remote.model.VmTickets;
import com.bravatro.zoulukanshijie.remote.model.VmWalkMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.base.lib.constant.AppConstants;
import app.presenter.CommonParams;
import stubs.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Each API class through its real getInstance() calls, BaseObserver and RetrofitProvider, against the backend replacement. */
public class ApiTest extends AppTestBase {

    /** Registers the user of a device and makes it the current one, as Login does. */
    private User register(String device) {
        App.logout();
        CommonParams.params.put("deviceId", device);
        App.user().withAccessKey(call(AccountApi.getInstance().register()).accessKey);
        User user = server.user(App.user().getAccessKey());
        App.user().userId = user.userId;
        return user;
    }

    private void use(User user) {
        App.user().withAccessKey(user.accessKey).userId = user.userId;
    }

    @Test
    public void adApiCountsTheVideo() {
        User user = register("d1");
        assertEquals("ok", call(AdApi.getInstance().getVideoAd()).result);
        assertEquals(1, user.videoCount);
    }

    @Test
    public void channelApiRecordsTheClick() {
        User user = register("d1");
        call(ChannelApi.getInstance().reportClick("INNER_VIDEO", user.userId, "com.example.game"));
        Map<String, Object> click = server.state().clicks.get(0);
        assertEquals(List.of(user.userId, "INNER_VIDEO", "com.example.game", AppConstants.DEVICE_ID),
                List.of(click.get("userId"), click.get("dsp"), click.get("product"), click.get("deviceId")));
    }

    @Test
    public void configApiGivesTheRedBagOnceAndTheMasterItsShare() {
        User master = register("m");
        User friend = register("f");
        call(InviteApi.getInstance().bindMaster("shua-world/friend/bound", master.userId));
        assertFalse(call(ConfigApi.getInstance().getConfig()).isShow);
        assertEquals(888, call(ConfigApi.getInstance().getRedBag()).result);
        assertEquals(888, friend.gold);
        assertEquals(13, refusal(ConfigApi.getInstance().getRedBag()).getCode());
        use(master);
        VmIncomeItem day = call(ConfigApi.getInstance().getContributeRecords(1, 15)).get(0);
        assertEquals(88, day.prenticeMoney);
        assertEquals(88, day.total);
    }

    @Test
    public void friendApiBindsAndGivesWater() {
        User master = register("m");
        User friend = register("f");
        call(FriendApi.getInstance().queryBoundStatus(master.userId));
        assertSame(master, friend.master);
        assertEquals(500, master.gold);
        assertEquals(10, call(FriendApi.getInstance().getWaterVideo()).result);
        assertEquals(10, friend.water);
    }

    @Test
    public void inviteApiShowsAndBindsTheMaster() {
        User master = register("m");
        User friend = register("f");
        assertEquals(master.nickName, call(InviteApi.getInstance().getMasterInfo(master.userId)).nickName);
        call(InviteApi.getInstance().bindMaster("shua-world/friend/boundFriend", master.userId));
        assertSame(master, friend.master);
        assertEquals(master.nickName, call(InviteApi.getInstance().getInvitePage()).myMaster.masterName);
    }

    @Test
    public void luckyApiSettlesACardOnce() {
        User user = register("d1");
        VmLuckyInfo card = call(LuckyApi.getInstance().getLuckyInfo(2, true, 50));
        assertTrue(card.lucky);
        assertEquals(50, card.amount);
        assertEquals(50, call(LuckyApi.getInstance().getLuckyReward(3, 2)).result);
        assertEquals(50, user.gold);
        assertEquals(30, refusal(LuckyApi.getInstance().getLuckyReward(3, 2)).getCode());
        assertEquals(50, user.gold);
    }

    @Test
    public void miscApiChecksTheVersionAndFinishesATask() {
        User user = register("d1");
        assertEquals(-1, call(MiscApi.getInstance().checkVersion()).force);
        server.state().latestVersion = "1.2.0";
        VmCheckVersion update = call(MiscApi.getInstance().checkVersion());
        assertEquals(0, update.force);
        assertEquals("1.2.0", update.version);
        assertEquals(user.nickName, call(MiscApi.getInstance().getAccountInfo()).userData.nickName);
        assertTrue(call(MiscApi.getInstance().getShareUrl()).url.endsWith("code=" + user.userId));
        call(MiscApi.getInstance().finishTask(101));
        assertEquals(1, user.business(101).state);
    }

    @Test
    public void newsApiPagesTheStoredArticles() {
        register("d1");
        List<VmNews.NewsKH> first = call(NewsApi.getInstance().getNewsList(""));
        assertEquals(4, first.size());
        assertEquals("城市绿道再添新路线，周末走起来", first.get(0).title());
        assertEquals(3, first.get(1).imgUrls().size());
        assertEquals("早晨走路还是晚上走路更好", call(NewsApi.getInstance().getNewsList("")).get(0).title());
    }

    @Test
    public void rewardApiCreditsStepsBubblesAndTasks() {
        User user = register("d1");
        RewardApi api = RewardApi.getInstance();
        VmWalkMessage walk = call(api.updateStep(5000));
        assertEquals(5000, user.steps);
        assertEquals(300, walk.curSaveGold); // 5000 steps / 10 a coin, capped at maxSaveGold 300
        assertEquals(300, call(api.saveGold()).result);
        assertEquals(300, call(api.doubleGoldReward()).result);
        assertEquals(600, user.gold);
        refusal(api.doubleGoldReward());
        assertEquals("没有可以翻倍的奖励", ShadowToast.getTextOfLatestToast());
        assertEquals(10, call(api.fetchBubbleGold(1)).reward); // 5 * id + 5000 / 1000
        VmDailyTask tasks = call(api.getCommonTasks());
        assertEquals(1, tasks.taskList.get(1).state); // 2_2: 3000 steps reached
        assertEquals(50, call(api.receiveCommonTask(2)).result);
        call(api.finishCommonTask(6));
        call(api.finishAdVideoTask());
        call(api.shareTask());
        assertEquals(List.of(1, 1, 1), List.of(user.common(6).state, user.common(1).count, user.common(3).state));
        assertEquals(100, call(api.joinActivity()).result);
        assertEquals(760, user.gold);
        assertEquals("快走的正确姿势", call(api.getSportList()).get(0).title);
    }

    @Test
    public void taskApiFillsTheBagAndCashesItOut() {
        User user = register("d1");
        VmBusinessList list = call(TaskApi.getInstance().getBusinessList());
        assertEquals(10, list.taskCash.target);
        assertEquals(4, list.taskList.size());
        call(MiscApi.getInstance().finishTask(103));
        assertEquals(3, call(TaskApi.getInstance().receiveTask(103)).result);
        assertEquals(3, user.bagCount);
        assertEquals(16, refusal(TaskApi.getInstance().cashOut()).getCode());
        user.bagCount = 10;
        assertEquals(3000, call(TaskApi.getInstance().cashOut()).result);
        assertEquals(3000, user.cash);
        assertEquals(0, user.bagCount);
    }

    @Test
    public void userApiExchangesRateForGold() {
        User user = register("d1");
        call(RewardApi.getInstance().updateStep(5000)); // 5 rate
        VmTickets tickets = call(UserApi.getInstance().getTickets());
        assertEquals(5, tickets.userRate);
        assertEquals("t1", tickets.ticketList.get(0).ticketId);
        BaseResponse<?> done = call(UserApi.getInstance().exchangeTicket("t1"));
        assertEquals(0, done.code);
        assertEquals(1000, user.gold);
        long later = System.currentTimeMillis() + 1;
        VmRateInfo rate = call(UserApi.getInstance().getRateInfo(later));
        assertEquals(List.of(-5, 5), List.of(rate.rateList.get(0).amount, rate.rateList.get(1).amount));
        VmDecInfo dec = call(UserApi.getInstance().getDecInfo(later));
        assertEquals(500, dec.decCount);
        assertEquals(500, dec.decList.get(0).amount);
    }

    @Test
    public void userApi2LogsInAndListsFriends() {
        User master = register("m");
        User friend = register("f");
        assertEquals(friend.accessKey, call(AccountApi.getInstance().loginByWechat("wx-f")).accessKey);
        assertEquals("wx-f", friend.wxId);
        assertEquals(friend.userId, call(AccountApi.getInstance().getUserInfo()).userId);
        assertTrue(call(AccountApi.getInstance().uploadLocation(30.5, 120.25)).result);
        assertEquals(120.25, friend.lon, 0);
        assertTrue(call(AccountApi.getInstance().uploadInstalledApps("a,b")).result);
        assertEquals("a,b", friend.installedApps);
        call(InviteApi.getInstance().bindMaster("shua-world/friend/bound", master.userId));
        call(ConfigApi.getInstance().getRedBag());
        User disciple = register("d");
        call(InviteApi.getInstance().bindMaster("shua-world/friend/bound", friend.userId));
        use(master);
        assertEquals(friend.nickName, call(AccountApi.getInstance().listApprentices(1, 15, 1)).get(0).prenticeName);
        assertEquals(disciple.nickName, call(AccountApi.getInstance().listDisciples(1, 15)).get(0).prenticeName);
    }
}
