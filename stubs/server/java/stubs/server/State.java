/*
 * Keeps every user in memory, indexed both by access key and by sequential id from 100001 in
 * creation order, along with ticket stock, click and order logs, the fixed task, ticket, news and
 * page catalogues, and the shared reward rules. byKey also rolls the user to today, so daily
 * counters are reset before any handler reads them. credit adds gold to three counters and passes
 * a tenth to the master and a twentieth to the master's master as cash, logged per day in
 * contributions; for example, 95 gold gives 9 and 4. curSaveGold turns unsaved steps up to 10000
 * into gold at 10 steps each, capped at 300; for example, 7000 steps with 2000 saved give 300. It
 * returns -1 once the full 10000 steps are saved. Nothing here locks, so callers synchronize on
 * the instance, as StubServer does.
 */
package stubs.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/** Users, settings, catalogues and shared rules of the backend replacement used by tests and the start command. */
public final class State {
    static final int GOLD_RATE = 10;
    static final int MIN_SAVE_GOLD = 20;
    static final int MAX_SAVE_GOLD = 300;
    static final int STEP_CAP = 10000;
    static final int CARD_TARGET = 7;
    static final int CARD_STEPS = 3000;
    static final int STEPS_PER_RATE = 1000;
    static final long BUBBLE_COOLDOWN_MS = 10 * 60_000L;
    static final long VIDEO_COOLDOWN_MS = 30_000L;
    static final int BAG_TARGET = 10;
    static final int BAG_CASH = 3000;
    static final int RED_BAG_GOLD = 888;
    static final int ACTIVITY_GOLD = 100;
    static final int WATER_PER_VIDEO = 10;
    static final int INVITE_GOLD = 500;
    static final long WEEK_MS = 7 * 86_400_000L;

    public String latestVersion = "1.0.0";
    public String minVersion = "1.0.0";
    public String officialQq = "628374951";
    public boolean marketReview;

    static final class TaskDef {
        final int id;
        final String type;
        final String title;
        final String desc;
        final String h5Jump;
        final int rewardMin;
        final int rewardMax;
        final int target;
        final int time;
        final String jumpTimes;
        final boolean luck;

        TaskDef(int id, String type, String title, String desc, String h5Jump, int rewardMin, int rewardMax,
                int target, int time, String jumpTimes, boolean luck) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.desc = desc;
            this.h5Jump = h5Jump;
            this.rewardMin = rewardMin;
            this.rewardMax = rewardMax;
            this.target = target;
            this.time = time;
            this.jumpTimes = jumpTimes;
            this.luck = luck;
        }
    }

    static final List<TaskDef> COMMON_TASKS = List.of(
            new TaskDef(1, "2_1", "看视频领金币", "每看完一个视频计一次，看满即可领取", "chuanshanjia", 50, 100, 5, 0, "", false),
            new TaskDef(2, "2_2", "今日步数达标", "今日走满3000步即可领取", "", 30, 50, 3000, 0, "", false),
            new TaskDef(3, "2_3", "分享到朋友圈", "把走路看世界分享到朋友圈", "", 50, 80, 1, 0, "", false),
            new TaskDef(4, "2_4", "步数竞技赛", "报名参加每日步数竞技赛", "h5/championship/index.html", 100, 200, 1, 0, "", false),
            new TaskDef(5, "2_5", "邀请微信好友", "把走路看世界分享给微信好友", "", 100, 300, 1, 0, "", false),
            new TaskDef(6, "3_1", "阅读资讯", "浏览资讯60秒即可领取", "h5/read.html", 20, 40, 1, 60, "2", false),
            new TaskDef(7, "3_1", "观看创意视频", "看完一个创意视频即可领取", "chuanshanjia", 20, 40, 1, 0, "", false),
            new TaskDef(8, "3_2", "试玩应用", "下载并试玩一款应用", "", 50, 100, 1, 0, "", false));

    static final List<TaskDef> BUSINESS_TASKS = List.of(
            new TaskDef(101, "3_1", "逛逛好物", "浏览商品30秒得金靴", "h5/read.html", 1, 2, 1, 30, "1", true),
            new TaskDef(102, "3_1", "看视频得金靴", "看完一个视频得金靴", "chuanshanjia", 1, 1, 1, 0, "", false),
            new TaskDef(103, "3_2", "体验应用", "下载体验一款应用得金靴", "", 2, 3, 1, 0, "", false),
            new TaskDef(104, "3_1", "阅读文章", "阅读3篇文章得金靴", "h5/read.html", 1, 2, 1, 60, "3", false));

    static final String[][] TICKETS = {{"t1", "100", "1000", "5"}, {"t2", "50", "5000", "20"}, {"t3", "10", "20000", "60"}};

    static final String[][] SPORTS = {
            {"1", "快走的正确姿势", "5分钟", "抬头挺胸，步幅适中，手臂自然摆动，每分钟120步左右最能燃脂。"},
            {"2", "饭后散步多久合适", "3分钟", "饭后休息半小时再散步，每次30分钟，速度以微微出汗为宜。"},
            {"3", "走路前的热身运动", "4分钟", "活动脚踝、膝盖和髋关节，再做几组弓步拉伸，可以减少运动损伤。"}};

    static final String[][] NEWS = {
            {"城市绿道再添新路线，周末走起来", "健步生活", "0", "1", "walk"},
            {"每天一万步真的有必要吗？专家这样说", "健康说", "1", "3", "health"},
            {"秋季徒步装备清单，新手收藏", "户外小站", "2", "1", "walk"},
            {"这些小习惯让你越走越年轻", "健康说", "3", "3", "health"},
            {"早晨走路还是晚上走路更好", "运动百科", "0", "1", "health"},
            {"全国十条最美步道推荐", "旅行日记", "3", "4", "travel"},
            {"走路时膝盖疼怎么办", "运动百科", "0", "1", "health"},
            {"带着孩子去郊游的五个好去处", "旅行日记", "1", "3", "travel"}};

    static final Map<String, String> PAGES = Map.ofEntries(
            Map.entry("agreement", "用户协议"), Map.entry("privacy", "隐私政策"), Map.entry("punchCard", "每日打卡"),
            Map.entry("lottery", "幸运抽奖"), Map.entry("championship/index", "步数竞技赛"), Map.entry("mall", "金币商城"),
            Map.entry("record", "兑换记录"), Map.entry("invite", "邀请好友"), Map.entry("howEarn", "如何赚金币"),
            Map.entry("read", "阅读任务"), Map.entry("index", "走路看世界"),
            Map.entry("lead", "推荐应用"));

    final Map<String, User> byKey = new HashMap<>();
    final Map<String, User> byId = new LinkedHashMap<>();
    final Map<String, Integer> ticketStock = new HashMap<>();
    public final List<Map<String, Object>> clicks = new ArrayList<>();
    final List<Map<String, Object>> orders = new ArrayList<>();
    private int nextId = 100001;

    State() {
        for (String[] t : TICKETS) {
            ticketStock.put(t[0], Integer.parseInt(t[1]));
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    User create(String deviceId) {
        User u = new User(String.valueOf(nextId++), UUID.randomUUID().toString().replace("-", ""), deviceId, now());
        u.roll(LocalDate.now());
        byKey.put(u.accessKey, u);
        byId.put(u.userId, u);
        return u;
    }

    User byKey(String accessKey) {
        User u = byKey.get(accessKey);
        if (u != null) {
            u.roll(LocalDate.now());
            u.lastSeen = now();
        }
        return u;
    }

    User find(java.util.function.Predicate<User> p) {
        return byId.values().stream().filter(p).findFirst().orElse(null);
    }

    List<User> prentices(User m) {
        return byId.values().stream().filter(u -> u.master == m).collect(Collectors.toList());
    }

    List<User> disciples(User m) {
        return byId.values().stream().filter(u -> u.master != null && u.master.master == m).collect(Collectors.toList());
    }

    static boolean valid(User u) {
        return u.totalGold > 0;
    }

    void credit(User u, int gold) {
        u.gold += gold;
        u.totalGold += gold;
        u.todayGold += gold;
        if (u.master != null) {
            tribute(u, u.master, gold / 10, 0);
            if (u.master.master != null) {
                tribute(u, u.master.master, gold / 20, 1);
            }
        }
    }

    private void tribute(User from, User to, int amount, int column) {
        if (amount <= 0) {
            return;
        }
        to.cash += amount;
        to.contributions.computeIfAbsent(LocalDate.now(), d -> new long[3])[column] += amount;
        if (column == 0) {
            from.tribute += amount;
        }
    }

    void addRate(User u, int amount, String description) {
        u.rate += amount;
        u.rateRecords.add(new User.Record(description, now(), amount));
    }

    void addDec(User u, int amount, String description) {
        u.decCount += amount;
        u.decRecords.add(new User.Record(description, now(), amount));
    }

    static int curSaveGold(User u) {
        if (u.savedUpTo >= STEP_CAP) {
            return -1;
        }
        return Math.min(MAX_SAVE_GOLD, Math.max(0, Math.min(u.steps, STEP_CAP) - u.savedUpTo) / GOLD_RATE);
    }

    static int bubbleGold(User u, User.Bubble b) {
        return 5 * b.id + Math.min(u.steps, STEP_CAP) / 1000;
    }

    static int totalCards(User u) {
        LocalDate from = LocalDate.now().minusDays(CARD_TARGET - 1);
        return (int) u.cardDays.stream().filter(d -> !d.isBefore(from)).count();
    }
}
