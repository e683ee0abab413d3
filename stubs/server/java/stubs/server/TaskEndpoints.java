/*
 * Registers the routes for business tasks, gold-boot cash, the version check, the user message and
 * the share URL. A business task moves from state 0 to 1 through finish and from 1 to 2 through
 * receive, which adds rewardMax boots; ten boots exchange for 3000 cash. compare orders dotted
 * versions numerically and treats missing or non-numeric parts as 0, so 1.10 is newer than 1.9 and
 * 1.0 equals 1.0.0. The version check answers force -1 when the app is current, 1 when it is below
 * minVersion, and 0 otherwise.
 */
package stubs.server;

import static stubs.server.StubServer.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer.Refusal;
import stubs.server.StubServer.Req;

/** TaskApi and MiscApi endpoints of the backend replacement used by tests and the start command. */
final class TaskEndpoints {
    private TaskEndpoints() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.route("shua-world/task/business/list", r -> {
            List<Object> list = new ArrayList<>();
            for (State.TaskDef d : State.BUSINESS_TASKS) {
                User.Task t = r.user.business(d.id);
                list.add(taskJson(d, t, t.state > 0 ? 1 : 0, r));
            }
            return map("isRestricted", false, "taskCash", map("bagCount", r.user.bagCount, "target", State.BAG_TARGET,
                    "exRate", State.BAG_CASH / (float) State.BAG_TARGET / 10000f), "taskList", list);
        });
        s.route("shua-world/task/business/finish", r -> {
            mark(r.user.business(find(State.BUSINESS_TASKS, r.num("taskId")).id));
            return "ok";
        });
        s.route("shua-world/task/business/receive", r -> {
            State.TaskDef d = find(State.BUSINESS_TASKS, r.num("taskId"));
            User.Task t = r.user.business(d.id);
            if (t.state != 1) {
                throw new Refusal(11, t.state == 2 ? "奖励已经领过了" : "任务还没有完成");
            }
            t.state = 2;
            r.user.bagCount += d.rewardMax;
            return d.rewardMax;
        });
        s.route("shua-world/task/cash", r -> {
            if (r.user.bagCount < State.BAG_TARGET) {
                throw new Refusal(16, "金靴不足" + State.BAG_TARGET + "个，继续做任务吧");
            }
            r.user.bagCount -= State.BAG_TARGET;
            r.user.cash += State.BAG_CASH;
            return State.BAG_CASH;
        });

        s.route("shua-world/version/check", r -> {
            String current = r.header("appVersion");
            if (compare(current, st.latestVersion) >= 0) {
                return map("force", -1, "version", current);
            }
            return map("force", compare(current, st.minVersion) < 0 ? 1 : 0, "version", st.latestVersion,
                    "url", r.url("download/app-" + st.latestVersion + ".apk"), "content", "新版本 " + st.latestVersion + " 已发布");
        });
        s.route("shua-world/user/message", r -> {
            User u = r.user;
            return map("userData", map("goldAmount", u.gold, "nickName", u.nickName, "userId", u.userId,
                    "todayAmount", u.todayGold, "qQCode", st.officialQq, "photoUrl", r.photo(u), "isRestricted", false,
                    "anonymousUser", u.wxId == null, "showInvite", u.master == null));
        });
        s.route("shua-world/invite/shareUrl", r -> map("url", r.url("h5/invite.html?code=" + r.user.userId)));
    }

    static State.TaskDef find(List<State.TaskDef> list, int taskId) {
        return list.stream().filter(d -> d.id == taskId).findFirst().orElseThrow(() -> new Refusal(4, "任务不存在"));
    }

    static void mark(User.Task t) {
        if (t.state == 2) {
            throw new Refusal(11, "任务已经完成");
        }
        t.state = 1;
    }

    static Map<String, Object> taskJson(State.TaskDef d, User.Task t, int count, Req r) {
        Map<String, Object> extra = map("countdown", (int) Math.max(0, t.readyAt - State.now()), "target", d.target,
                "count", count, "inner", true, "jumpTimes", d.jumpTimes);
        return map("taskId", d.id, "type", d.type, "state", t.state, "title", d.title, "desc", d.desc,
                "h5Jump", d.h5Jump.startsWith("h5/") ? r.url(d.h5Jump) : d.h5Jump, "rewardMin", d.rewardMin,
                "rewardMax", d.rewardMax, "time", d.time, "jumpTimes", d.jumpTimes, "luck", d.luck,
                "target", d.target, "count", count, "extra", StubServer.GSON.toJson(extra));
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
