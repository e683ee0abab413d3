/*
 * Builds a profile tab with a user header and a column of entry rows. onInit finds the header
 * views and gives every id in ENTRIES to onClick. Each time the tab becomes visible, two
 * independent requests run. One fills userInfo and the header. The other stores officialQq for the
 * settings page. The clicks in onClick use only that stored state, plus static factories.
 */
package com.bravatro.zoulukanshijie.walk.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.presenter.BaseObserver;
import app.remote.api.MiscApi;
import app.remote.api.AccountApi;
import modules.app.core.helper.common.WebUrls;

import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.controller.base.HomeBase;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.homes.HomeDragon;
import com.bravatro.zoulukanshijie.controller.homes.HomeGame;
import com.bravatro.zoulukanshijie.controller.homes.HomeHowGetMoney;
import com.bravatro.zoulukanshijie.controller.homes.HomeIncome;
import com.bravatro.zoulukanshijie.controller.homes.InviteFrag;
import com.bravatro.zoulukanshijie.controller.other.IncomeIndex;
import com.bravatro.zoulukanshijie.controller.page.ComputeAbilityPage;
import com.bravatro.zoulukanshijie.controller.page.DecPage;
import com.bravatro.zoulukanshijie.controller.page.InviteFriendsPage;
import com.bravatro.zoulukanshijie.controller.settings.AboutDec;
import com.bravatro.zoulukanshijie.controller.settings.Settings;
import com.bravatro.zoulukanshijie.news.HomeNews;
import com.bravatro.zoulukanshijie.remote.model.VmUserInfo;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserNoBarLeadApp;
import com.bravatro.zoulukanshijie.song.model.VmAccountInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltezo.trends.TrendsPage;

import java.util.Locale;

/**
 * ME 标签页：头部是用户信息（每次显示时刷新），下面每行一个入口。
 */
public class HomeProfile extends HomeBase implements View.OnClickListener {
    /**
     * Each id here gets this fragment as its click listener. An id with no matching case in
     * onClick does nothing when tapped.
     */
    public static final int[] ENTRIES = {
            R.id.profile_settings, R.id.profile_invite, R.id.profile_income, R.id.profile_compute,
            R.id.profile_dec, R.id.profile_about_dec, R.id.profile_game, R.id.profile_lead, R.id.profile_mall, R.id.profile_how_earn,
            R.id.profile_dragon, R.id.profile_news, R.id.profile_invite_code, R.id.profile_trends};

    public ImageView avatarView;
    public TextView nameText;
    public TextView idText;
    public TextView goldText;
    public TextView todayText;
    public TextView cashText;

    /**
     * Holds the latest successful getUserInfo result, with null until the first one arrives.
     * showUserInfo draws from it.
     */
    public VmUserInfo userInfo;
    // 官方QQ，设置页里显示和复制
    public String officialQq = "";

    public static HomeProfile newInstance(Home home) {
        HomeProfile homeProfile = new HomeProfile();
        homeProfile.homeFragment = home;
        return homeProfile;
    }

    @Override
    public int layoutId() {
        return R.layout.home_profile;
    }

    @Override
    public void onInit() {
        super.onInit();
        avatarView = findView(R.id.profile_avatar);
        nameText = findView(R.id.profile_name);
        idText = findView(R.id.profile_id);
        goldText = findView(R.id.profile_gold);
        todayText = findView(R.id.profile_today);
        cashText = findView(R.id.profile_cash);
        for (int id : ENTRIES) {
            findView(id).setOnClickListener(this);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The data is reloaded on every visible event, so returning to the tab shows current
        // balances.
        loadUserInfo();
    }

    public final void loadUserInfo() {
        // The two requests are independent and finish in any order. Neither one waits for the
        // other.
        AccountApi.getInstance().getUserInfo().subscribe(new BaseObserver<VmUserInfo>(disposables) {
            @Override
            public void onSuccess(VmUserInfo info) {
                userInfo = info;
                showUserInfo();
            }
        });
        MiscApi.getInstance().getAccountInfo().subscribe(new BaseObserver<VmAccountInfo>(disposables) {
            @Override
            public void onSuccess(VmAccountInfo info) {
                officialQq = info.userData.qQCode;
            }
        });
    }

    public final void showUserInfo() {
        // This skips drawing when the view was destroyed before the response arrived, or when no
        // user info has loaded yet.
        if (getView() == null || userInfo == null) return;
        nameText.setText(userInfo.nickName);
        idText.setText(getString(R.string.profile_id, userInfo.userId));
        goldText.setText(getString(R.string.profile_gold, userInfo.goldAmount));
        todayText.setText(getString(R.string.profile_today, userInfo.todayAmount));
        // The cash value is divided by 10000 and shown with two decimals. For example, 12345
        // becomes 1.2345 and prints as "1.23". The fixed locale makes sure a dot is used as the
        // decimal point.
        cashText.setText(getString(R.string.profile_cash, String.format(Locale.CHINA, "%.2f", userInfo.cash / 10000f)));
        Glide.with(this)
                .load(userInfo.photoUrl)
                .apply(RequestOptions.circleCropTransform())
                .into(avatarView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_settings:
                // The current value of officialQq is passed when the page opens, so later updates
                // do not reach an already open settings page.
                open(Settings.newInstanceWithQq(officialQq));
                break;
            case R.id.profile_invite:
                open(InviteFriendsPage.newInstance());
                break;
            case R.id.profile_income:
                open(new IncomeIndex());
                break;
            case R.id.profile_compute:
                open(ComputeAbilityPage.newInstance());
                break;
            case R.id.profile_dec:
                open(new DecPage());
                break;
            case R.id.profile_about_dec:
                open(new AboutDec());
                break;
            case R.id.profile_game:
                open(new HomeGame());
                break;
            case R.id.profile_lead:
                open(BrowserNoBarLeadApp.newInstance(WebUrls.buildUrl("lead.html")));
                break;
            case R.id.profile_mall:
                open(new HomeIncome());
                break;
            case R.id.profile_how_earn:
                open(new HomeHowGetMoney());
                break;
            case R.id.profile_dragon:
                open(new HomeDragon());
                break;
            case R.id.profile_news:
                open(new HomeNews());
                break;
            case R.id.profile_trends:
                open(TrendsPage.newInstance());
                break;
            case R.id.profile_invite_code:
                // 绑定成功后关掉填写页
                InviteFrag inviteFrag = InviteFrag.newInstance(null);
                // The callback closes the page it belongs to, so it runs in that page.
                inviteFrag.callback = inviteFrag::close;
                open(inviteFrag);
                break;
        }
    }
}
