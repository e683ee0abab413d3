package stubs.server;

import static stubs.server.StubServer.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.server.StubServer.Refusal;
import stubs.server.StubServer.Req;

/** AccountApi, UserApi and NewsApi endpoints of the backend replacement used by tests and the start command. */
final class UserEndpoints {
    private static final int NEWS_PAGE = 4;
    private static final int RECORD_PAGE = 10;

    private UserEndpoints() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.openRoute("bp/user/register", r -> {
            String device = r.header("deviceId");
            User u = device.isEmpty() ? null : st.find(x -> x.wxId == null && device.equals(x.deviceId));
            return map("accessKey", (u == null ? st.create(device) : u).accessKey);
        });
        s.openRoute("bp/user/bindOrLoginByWechat", r -> {
            String wx = r.str("authCode");
            if (wx.isEmpty()) {
                throw new Refusal(20, "微信授权失败，请重试");
            }
            User u = st.find(x -> wx.equals(x.wxId));
            if (u == null) {
                u = r.user != null && r.user.wxId == null ? r.user : st.create(r.header("deviceId"));
                u.wxId = wx;
                u.nickName = "微信用户" + u.userId;
            }
            return map("accessKey", u.accessKey);
        });
        s.route("bp/user/info", r -> {
            User u = r.user;
            return map("userId", u.userId, "goldAmount", u.gold, "todayAmount", u.todayGold, "nickName", u.nickName,
                    "hashRate", u.rate, "dec", u.decCount, "photoUrl", r.photo(u), "cash", u.cash, "steps", u.steps,
                    "bagCount", u.bagCount, "masterId", u.master == null ? "" : u.master.userId);
        });
        s.route("bp/user/uploadLbs", r -> {
            r.user.lat = r.dbl("lat");
            r.user.lon = r.dbl("lon");
            return true;
        });
        s.route("bp/user/uploadInstalledApps", r -> {
            r.user.installedApps = r.str("pkgNames");
            return true;
        });
        s.route("shua-world/friend/myPrenticeList", r -> {
            List<Object> list = new ArrayList<>();
            int status = r.num("status");
            for (User p : st.prentices(r.user)) {
                if ((State.valid(p) ? 1 : 0) == status) {
                    list.add(friend(p, r));
                }
            }
            return StubServer.page(list, r.num("pageIndex"), r.num("pageSize"));
        });
        s.route("shua-world/friend/myDiscipleList", r -> {
            List<Object> list = new ArrayList<>();
            for (User p : st.disciples(r.user)) {
                list.add(friend(p, r));
            }
            return StubServer.page(list, r.num("pageIndex"), r.num("pageSize"));
        });

        s.route("shua-world/user/rateDetail", r -> {
            List<Object> list = new ArrayList<>();
            for (String[] t : State.TICKETS) {
                list.add(map("ticketId", t[0], "ticketNum", st.ticketStock.get(t[0]), "goldNum", Integer.parseInt(t[2]),
                        "rateNum", Integer.parseInt(t[3])));
            }
            return map("userRate", r.user.rate, "isExchange", r.user.ticketExchanged, "ticketList", list);
        });
        s.route("shua-world/user/exchangeTicket", r -> exchange(st, r));
        s.route("shua-world/user/getRateList", r -> map("rateList", records(r.user.rateRecords, r.lng("lastTime"))));
        s.route("shua-world/user/getDecList", r -> map("decCount", r.user.decCount,
                "decList", records(r.user.decRecords, r.lng("lastTime"))));

        s.route("api/news", r -> {
            List<Object> list = new ArrayList<>();
            String type = r.str("typeId");
            for (int seen = 0; list.size() < NEWS_PAGE && seen < State.NEWS.length; seen++) {
                int i = r.user.newsCursor++ % State.NEWS.length;
                if (type.isEmpty() || type.equals(State.NEWS[i][4])) {
                    list.add(news(i, r));
                }
            }
            return list;
        });
    }

    private static Object friend(User p, Req r) {
        return map("createTime", p.boundTime, "masterId", Integer.parseInt(p.master.userId), "prenticeId",
                Integer.parseInt(p.userId), "prenticeImg", r.photo(p), "prenticeName", p.nickName,
                "status", State.valid(p) ? 1 : 0, "tributeValue", p.tribute, "updateTime", p.lastSeen);
    }

    private static Object exchange(State st, Req r) {
        User u = r.user;
        String[] ticket = null;
        for (String[] t : State.TICKETS) {
            if (t[0].equals(r.str("id"))) {
                ticket = t;
            }
        }
        if (ticket == null) {
            throw new Refusal(4, "没有这个兑换档位");
        }
        int gold = Integer.parseInt(ticket[2]);
        int rate = Integer.parseInt(ticket[3]);
        if (u.ticketExchanged) {
            throw new Refusal(21, "今天已经兑换过了，明天再来");
        }
        if (st.ticketStock.get(ticket[0]) <= 0) {
            throw new Refusal(22, "这个档位已经兑完了");
        }
        if (u.rate < rate) {
            throw new Refusal(23, "算力不足，需要" + rate + "算力");
        }
        st.ticketStock.merge(ticket[0], -1, Integer::sum);
        u.ticketExchanged = true;
        st.addRate(u, -rate, "兑换" + gold + "金币");
        st.addDec(u, rate * 100, "兑换金币券扣减算力");
        st.credit(u, gold);
        st.orders.add(map("userId", u.userId, "nickName", u.nickName, "photoUrl", r.photo(u), "ticketId", ticket[0],
                "goldNum", gold, "createTime", State.now()));
        return gold;
    }

    private static List<Object> records(List<User.Record> all, long lastTime) {
        long since = State.now() - State.WEEK_MS;
        List<Object> list = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && list.size() < RECORD_PAGE; i--) {
            User.Record rec = all.get(i);
            if (rec.createTime < lastTime && rec.createTime >= since) {
                list.add(map("description", rec.description, "createTime", rec.createTime, "amount", rec.amount));
            }
        }
        return list;
    }

    private static Object news(int i, Req r) {
        String[] n = State.NEWS[i];
        List<String> images = new ArrayList<>();
        for (int k = 0; k < Integer.parseInt(n[3]); k++) {
            images.add(r.url("img/news_" + i + "_" + k + ".png"));
        }
        String pubTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(State.now() - (i + 1) * 3_600_000L));
        return map("id", i, "title", n[0], "uperName", n[1], "showType", Integer.parseInt(n[2]), "imgUrls", images,
                "pubTime", pubTime, "url", r.url("h5/news/" + i + ".html"), "typeId", n[4]);
    }
}
