package stubs.server;

import static stubs.server.StubServer.map;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer.Refusal;
import stubs.server.StubServer.Req;

/** RewardApi, AdApi and ConfigApi endpoints of the backend replacement used by tests and the start command. */
final class RewardEndpoints {
    private RewardEndpoints() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.route("shua-world/walk/update/step", r -> walkMessage(st, r));
        s.route("shua-world/receive/save/gold", r -> saveGold(st, r.user));
        s.route("shua-world/reward/paopao", r -> bubbleGold(st, r.user, r.num("paoId")));
        s.route("shua-world/gold/double/reward", r -> {
            int amount = r.user.lastDoubleable;
            if (amount <= 0) {
                throw new Refusal(10, "没有可以翻倍的奖励");
            }
            r.user.lastDoubleable = 0;
            st.credit(r.user, amount);
            return amount;
        });
        s.route("shua-world/activity/join", r -> {
            st.credit(r.user, State.ACTIVITY_GOLD);
            return State.ACTIVITY_GOLD;
        });
        s.route("shua-world/shai/order", r -> {
            List<Object> list = new ArrayList<>(st.orders);
            java.util.Collections.reverse(list);
            return list;
        });
        s.route("shua-world/sport/guide/list", r -> {
            List<Object> list = new ArrayList<>();
            for (String[] g : State.SPORTS) {
                list.add(map("id", g[0], "title", g[1], "time", g[2], "picture", r.url("img/sport_" + g[0] + ".png")));
            }
            return list;
        });
        s.route("shua-world/sport/guide/detail", r -> {
            for (String[] g : State.SPORTS) {
                if (g[0].equals(r.str("id"))) {
                    return map("id", g[0], "title", g[1], "time", g[2], "picture", r.url("img/sport_" + g[0] + ".png"), "content", g[3]);
                }
            }
            throw new Refusal(4, "没有这篇运动指南");
        });
        s.route("shua-world/task/common/list", r -> {
            List<Object> list = new ArrayList<>();
            for (State.TaskDef d : State.COMMON_TASKS) {
                User.Task t = r.user.common(d.id);
                if (d.type.equals("2_2") && t.state == 0 && r.user.steps >= d.target) {
                    t.state = 1;
                }
                int count = d.type.equals("2_2") ? Math.min(r.user.steps, d.target) : t.count;
                list.add(TaskEndpoints.taskJson(d, t, count, r));
            }
            return map("taskList", list);
        });
        s.route("shua-world/task/receive/common", r -> {
            State.TaskDef d = TaskEndpoints.find(State.COMMON_TASKS, r.num("taskId"));
            User.Task t = r.user.common(d.id);
            if (d.type.equals("2_2") && t.state == 0 && r.user.steps >= d.target) {
                t.state = 1;
            }
            if (t.state != 1) {
                throw new Refusal(11, t.state == 2 ? "奖励已经领过了" : "任务还没有完成");
            }
            t.state = d.type.equals("2_4") ? 0 : 2;
            st.credit(r.user, d.rewardMax);
            return d.rewardMax;
        });
        s.route("shua-world/task/common/finish", r -> {
            TaskEndpoints.mark(r.user.common(TaskEndpoints.find(State.COMMON_TASKS, r.num("taskId")).id));
            return "ok";
        });
        s.route("shua-world/task/common/share", r -> {
            TaskEndpoints.mark(r.user.common(byType("2_3").id));
            return "ok";
        });
        s.route("shua-world/task/common/adVideo", r -> {
            State.TaskDef d = byType("2_1");
            User.Task t = r.user.common(d.id);
            if (t.state != 0) {
                throw new Refusal(12, "今天的视频任务已经看满了");
            }
            if (t.readyAt > State.now()) {
                throw new Refusal(12, "视频冷却中，请稍后再来");
            }
            t.count++;
            if (t.count >= d.target) {
                t.state = 1;
            } else {
                t.readyAt = State.now() + State.VIDEO_COOLDOWN_MS;
            }
            return "ok";
        });

        s.route("shua-world/look/ad/video", r -> {
            r.user.videoCount++;
            return map("result", "ok"); // BaseResponse<VmResultString>: the payload is itself a VmResultString
        });

        s.openRoute("shua-world/app/common", r -> map(
                "marketReview", st.marketReview, "remote", false, "newUser", r.user != null && r.user.redBagTaken,
                "ttDrawAdClickChance", false, "isPartner", false,
                "realNameAuthentication", "提现前请先完成实名认证",
                "friendDescription", "好友每天走路赚金币，你可以获得好友收益的10%",
                "invitePageDescription", "邀请好友一起走路，好友赚金币你也有分成",
                "isShow", r.user != null && r.user.master == null,
                "splashAdTimeOut", 3000, "multiAdDistance", 20, "adSkipTimes", 3));
        s.route("shua-world/app/redBag", r -> {
            if (r.user.redBagTaken) {
                throw new Refusal(13, "新人红包已经领过了");
            }
            r.user.redBagTaken = true;
            st.credit(r.user, State.RED_BAG_GOLD);
            return State.RED_BAG_GOLD;
        });
        s.route("shua-world/earningsPage/contributeRecordList", r -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<LocalDate, long[]> e : r.user.contributions.descendingMap().entrySet()) {
                long[] v = e.getValue();
                list.add(map("createTime", e.getKey().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                        "prenticeMoney", v[0], "discipleMoney", v[1], "partnerMoney", v[2], "total", v[0] + v[1] + v[2]));
            }
            return StubServer.page(list, r.num("pageIndex"), r.num("pageSize"));
        });
    }

    private static State.TaskDef byType(String type) {
        return State.COMMON_TASKS.stream().filter(d -> d.type.equals(type)).findFirst().orElseThrow();
    }

    private static Object walkMessage(State st, Req r) {
        User u = r.user;
        u.steps = Math.max(u.steps, Math.max(0, r.num("stepCount")));
        int units = Math.min(u.steps, State.STEP_CAP) / State.STEPS_PER_RATE;
        if (units > u.rateUnits) {
            st.addRate(u, units - u.rateUnits, "走路获得算力");
            u.rateUnits = units;
        }
        if (u.steps >= State.CARD_STEPS) {
            u.cardDays.add(u.day);
        }
        List<Object> bubbles = new ArrayList<>();
        for (User.Bubble b : u.bubbles) {
            bubbles.add(map("id", b.id, "gold", State.bubbleGold(u, b), "countdown", (int) Math.max(0, b.readyAt - State.now())));
        }
        return map("image", r.url("img/product.png"), "amount", u.gold, "curSteps", u.steps,
                "cardTarget", State.CARD_TARGET, "totalCards", State.totalCards(u),
                "curSaveGold", State.curSaveGold(u), "minSaveGold", State.MIN_SAVE_GOLD, "maxSaveGold", State.MAX_SAVE_GOLD,
                "totalSaveGold", State.STEP_CAP, "goldRate", State.GOLD_RATE, "paopao", bubbles);
    }

    private static int saveGold(State st, User u) {
        int gold = State.curSaveGold(u);
        if (gold < 0) {
            throw new Refusal(14, "今日奖励已领完，明天再来");
        }
        if (gold < State.MIN_SAVE_GOLD) {
            throw new Refusal(14, "步数不足，快去走路吧");
        }
        u.savedUpTo = Math.min(u.steps, State.STEP_CAP);
        u.lastDoubleable = gold;
        st.credit(u, gold);
        return gold;
    }

    private static Object bubbleGold(State st, User u, int id) {
        if (id < 1 || id > u.bubbles.length) {
            throw new Refusal(4, "没有这个气泡");
        }
        User.Bubble b = u.bubbles[id - 1];
        if (b.readyAt > State.now()) {
            throw new Refusal(15, "气泡还在生长，请稍后再来");
        }
        int gold = State.bubbleGold(u, b);
        b.readyAt = State.now() + State.BUBBLE_COOLDOWN_MS;
        u.lastDoubleable = gold;
        st.credit(u, gold);
        return map("reward", gold, "countdown", (int) State.BUBBLE_COOLDOWN_MS);
    }
}
