/*
 * Runs a tab with three fixed daily scratch cards and a sports guide list. showCards builds each
 * card from its index, checks Pref to see whether it was scratched today, and binds text, enabled
 * state and a click handler. Opening a card starts the Lucky page. When a result comes back, a
 * successful one writes today's day number under that card's key, and the cards are redrawn. The
 * sports list loads once. Tapping a row fetches that item's detail and shows it in a dialog.
 */
package com.bravatro.zoulukanshijie.walk.fragment;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.presenter.BaseObserver;
import app.remote.api.RewardApi;
import app.ui.dialog.DialogHelper;
import base.app.util.time.TimeHelper;

import com.android.base.helper.Pref;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.controller.base.HomeBase;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.other.Lucky;
import com.bravatro.zoulukanshijie.remote.model.VmLuckyIndex;
import com.bravatro.zoulukanshijie.remote.model.VmSportDetail;
import com.bravatro.zoulukanshijie.remote.model.VmSportList;
import com.bravatro.zoulukanshijie.walk.adapter.SportListAdapter;

import java.util.ArrayList;

/**
 * SIGN 标签页：三张刮刮卡（点开 Lucky）和运动指南列表。
 * <p>
 * 刮刮卡固定三张，index 1..3，都是金币卡（type 0），每天每张刮一次；刮完（Lucky 给出结果）
 * 当天记在 Pref 里，卡片显示“今日已刮”。点运动指南的一行，取详情在提示框里显示。
 */
public class HomeHealth extends HomeBase {
    /** 每张卡的最高金币数 */
    public static final int CARD_GOLD = 100;
    /**
     * The position in this array maps to card index i + 1, and that index becomes part of the Pref
     * key.
     */
    public static final int[] CARD_VIEWS = {R.id.health_card_1, R.id.health_card_2, R.id.health_card_3};

    public RecyclerView sportList;
    public SportListAdapter sportAdapter;
    public ArrayList<VmSportList> sports = new ArrayList<>();

    public static HomeHealth newInstance(Home home) {
        HomeHealth homeHealth = new HomeHealth();
        homeHealth.homeFragment = home;
        return homeHealth;
    }

    @Override
    public int layoutId() {
        return R.layout.home_health;
    }

    @Override
    public void onInit() {
        super.onInit();
        showCards();

        sportList = findView(R.id.health_sport_list);
        sportList.setLayoutManager(new LinearLayoutManager(getContext()));
        sportAdapter = new SportListAdapter(getContext(), sports);
        sportAdapter.setListener(sport -> showSport(sport.id));
        sportList.setAdapter(sportAdapter);
        loadSports();
    }

    /**
     * The cards are built locally with gold type 0 and CARD_GOLD as num, not loaded from a server.
     */
    public static VmLuckyIndex.VmLucky card(int index) {
        VmLuckyIndex.VmLucky card = new VmLuckyIndex.VmLucky();
        card.index = index;
        card.type = 0;
        card.num = CARD_GOLD;
        return card;
    }

    public static boolean isScratchedToday(int index) {
        // The key holds the day number of the last successful scratch, with 0 if it was never
        // scratched. It matches only on the same day, so cards become active again the next day.
        return Pref.getInt("lucky_card_" + index, 0) == TimeHelper.getInstance().currentDay();
    }

    public final void showCards() {
        // This also runs from the Lucky result callback, by which point the view may be gone.
        if (getView() == null) return;
        for (int i = 0; i < CARD_VIEWS.length; i++) {
            VmLuckyIndex.VmLucky card = card(i + 1);
            boolean done = isScratchedToday(card.index);
            TextView view = findView(CARD_VIEWS[i]);
            view.setText(done ? getString(R.string.health_card_done, card.index)
                    : getString(R.string.health_card, card.index, card.num));
            // A disabled view does not handle clicks, so a card done today cannot be opened again
            // even though it still has a listener.
            view.setEnabled(!done);
            view.setOnClickListener(v -> openLucky(card));
        }
    }

    public final void openLucky(VmLuckyIndex.VmLucky card) {
        Lucky lucky = new Lucky();
        lucky.lucky = card;
        lucky.setResultListener(result -> {
            if (result.isSuccess()) {
                // Only a successful result marks the card as done. A failed or cancelled scratch
                // leaves it open to play.
                Pref.edit().putInt("lucky_card_" + card.index, TimeHelper.getInstance().currentDay()).apply();
            }
            // The cards are redrawn on every result, so the text and enabled state catch up with
            // Pref.
            showCards();
        });
        open(lucky);
    }

    public final void loadSports() {
        RewardApi.getInstance().getSportList().subscribe(new BaseObserver<ArrayList<VmSportList>>(disposables) {
            @Override
            public void onSuccess(ArrayList<VmSportList> list) {
                sports.clear();
                // The adapter holds `sports` itself, so the list is refilled in place and then
                // notified.
                sports.addAll(list);
                sportAdapter.notifyDataSetChanged();
            }
        });
    }

    public final void showSport(String id) {
        RewardApi.getInstance().getSportDetail(id).subscribe(new BaseObserver<VmSportDetail>(disposables) {
            @Override
            public void onSuccess(VmSportDetail detail) {
                DialogHelper.showMessageDialog(HomeHealth.this, detail.title, detail.content, "", true, null);
            }
        });
    }
}
