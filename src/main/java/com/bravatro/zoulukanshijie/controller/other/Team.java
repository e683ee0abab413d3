/*
 * Hosts three lazily created `TeamIndex` lists under a tab bar and swaps the selected one into the
 * container. `newInstance` stores the starting tab, and `onInit` adds every tab unselected and
 * then selects that one. The selection fires the listener, which calls `showTab`; `getTabFragment`
 * builds each child on first use and caches it in `tabFragments`.
 */
package com.bravatro.zoulukanshijie.controller.other;

import android.text.Html;
import android.widget.TextView;

import lib.base.core.util.ToastUtil;
import app.share.media.stat.EventTracker;

import com.android.base.controller.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.remote.model.VmConf;

import org.greenrobot.eventbus.EventBus;

/**
 * 团队
 */
public class Team extends BaseFragment {
    public String[] tabTitles = {
            "",
            "",
            ""
    };

    public TabLayout tabLayout;
    /**
     * Must be a valid tab index, 0 to 2, because `onInit` calls `select()` on the tab found at it.
     */
    public int initialTab;
    public BaseFragment[] tabFragments;
    /**
     * Incremented once per child built, so it equals the number of non-null entries in
     * `tabFragments`.
     */
    public int createdCount;// 已创建的子页面数

    public static Team newInstance() {
        return newInstance(0);
    }

    public static Team newInstance(int tab) {
        Team instance = new Team();
        instance.initialTab = tab;
        return instance;
    }

    public final void showTab(int index) {
        // The last argument is true only while exactly one child exists, which is the first tab
        // ever shown.
        showChild(getTabFragment(index), R.id.container, createdCount == 1);
    }

    /**
     * Tab index 1 maps to list type 1, index 2 to type 2, and any other index to type 0; the child
     * is created once and reused afterwards.
     */
    public final BaseFragment getTabFragment(int index) {
        BaseFragment f = tabFragments[index];
        if (f != null) return f;

        createdCount++;
        if (index == 1) {
            return tabFragments[index] = TeamIndex.newInstance(this, 1);
        } else if (index == 2) {
            return tabFragments[index] = TeamIndex.newInstance(this, 2);
        } else {
            return tabFragments[index] = TeamIndex.newInstance(this, 0);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        EventTracker.trackShow("");
    }

    @Override
    public void onInit() {
        getTitleBar().setTitle("");

        // Sized from the titles array, so adding a title also adds a slot for its child.
        tabFragments = new BaseFragment[tabTitles.length];

        tabLayout = findView(R.id.tabLayout);
        TextView tipText = findView(R.id.tip);
        // The tip shows highlighted text from HTML, and tapping it toasts a message taken from the
        // shared config.
        tipText.setText(Html.fromHtml("已激活的<font color='#F7A300'>有效用户</font>才能为你提供收益"));
        tipText.setOnClickListener(v -> ToastUtil.show(VmConf.get().realNameAuthentication));
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        for (String title : tabTitles) {
            TabLayout.Tab tab = tabLayout.newTab().setText(title);
            // Tabs are added unselected so the listener has not yet shown a child; the explicit
            // `select()` below shows the starting tab exactly once.
            tabLayout.addTab(tab, false);
        }

        TabLayout.Tab tab = tabLayout.getTabAt(initialTab);
        tab.select();
    }

    @Override
    public int layoutId() {
        return R.layout.f_team;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
