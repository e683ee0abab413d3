package stubs.server;

import static stubs.server.StubServer.map;

import stubs.server.StubServer.Refusal;

/** FriendApi, InviteApi, ChannelApi and LuckyApi endpoints of the backend replacement used by tests and the start command. */
final class FriendEndpoints {
    private FriendEndpoints() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.route("shua-world/friend/bound", r -> bind(st, r.user, r.str("masterId")));
        s.route("shua-world/friend/boundFriend", r -> bind(st, r.user, r.str("masterId")));
        s.route("shua-world/friend/submitBound", r -> {
            User m = st.byId.get(r.str("masterId"));
            boolean ok = m != null && m != r.user;
            return map("nickName", ok ? m.nickName : "", "photoUrl", ok ? r.photo(m) : "");
        });
        s.route("shua-world/friend/invitePage", r -> {
            User m = r.user.master;
            return map("validPrenticeNum", st.prentices(r.user).stream().filter(State::valid).count(),
                    "validDiscipleNum", st.disciples(r.user).stream().filter(State::valid).count(),
                    "myMaster", m == null ? null : map("masterName", m.nickName,
                            "currentGrade", 1 + st.prentices(m).size() / 5, "masterImg", r.photo(m)));
        });
        s.route("shua-world/get/video/water", r -> {
            r.user.water += State.WATER_PER_VIDEO;
            return State.WATER_PER_VIDEO;
        });

        s.route("shua-country/inner/channel/click", r -> {
            st.clicks.add(map("userId", r.user.userId, "dsp", r.str("dsp"), "sourceProduct", r.str("sourceProduct"),
                    "product", r.str("product"), "deviceId", r.str("device_id"), "ts", r.str("ts")));
            return "ok";
        });

        s.route("shua-world/lucky/award/message", r -> {
            User u = r.user;
            int num = Math.max(1, r.num("num"));
            User.Card card = u.luckyCards.get(r.num("type"));
            if (card == null) {
                boolean lucky = r.num("scanVideo") == 1 || u.luckyDraws % 2 == 0;
                card = new User.Card(lucky, lucky ? num : Math.max(1, num / 10));
                u.luckyDraws++;
                u.luckyCards.put(r.num("type"), card);
            }
            return map("lucky", card.lucky, "amount", card.amount);
        });
        s.route("shua-world/lucky/get/reward", r -> {
            User u = r.user;
            int type = r.num("type");
            String key = type + ":" + r.num("index");
            if (u.luckyClaimed.contains(key)) {
                throw new Refusal(30, "这张卡已经刮过了");
            }
            User.Card card = u.luckyCards.remove(type);
            if (card == null) {
                throw new Refusal(30, "没有待领取的刮刮卡");
            }
            u.luckyClaimed.add(key);
            if (type == 1) {
                u.cash += card.amount;
            } else {
                st.credit(u, card.amount);
            }
            return card.amount;
        });
    }

    private static Object bind(State st, User u, String masterId) {
        User m = st.byId.get(masterId);
        if (m == null) {
            throw new Refusal(31, "邀请码不存在");
        }
        if (u.master != null) {
            throw new Refusal(32, "已经绑定过邀请人了");
        }
        for (User x = m; x != null; x = x.master) {
            if (x == u) {
                throw new Refusal(33, "不能绑定自己或自己邀请的好友");
            }
        }
        u.master = m;
        u.boundTime = State.now();
        User.Task invite = m.common(5); // the master's 2_5 "邀请微信好友" is done once a friend binds
        if (invite.state == 0) invite.state = 1;
        st.credit(m, State.INVITE_GOLD);
        return "ok";
    }
}
