/*
 * Hosts a TabLayout whose tabs come from TabManager and shows one child fragment per Tab in
 * R.id.frame. onInit registers for events, attaches the selection listener, creates the fragment
 * cache and then calls refreshTabs. That call builds the tabs and selects initialTab or the first
 * tab, and the listener then calls showTab. String events switch tabs or, on RESTRICT_CHANGE,
 * rebuild the tabs while keeping the current one. Each tab's fragment is created on first use and
 * reused from fragmentMap afterwards.
 */
package com.bravatro.zoulukanshijie.controller.homes;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import base.util.DimenUtil;
import core.app.main.helper.TabManager;
import app.share.media.EventDispatcher;

import com.android.base.controller.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.model.Tab;
import com.bravatro.zoulukanshijie.walk.fragment.HomeHealth;
import com.bravatro.zoulukanshijie.walk.fragment.HomeProfile;
import com.bravatro.zoulukanshijie.walk.fragment.HomeWalk;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Home extends BaseFragment {
    /**
     * Tab to select after the next rebuild; null means the first tab is chosen.
     */
    public Tab initialTab;
    public Tab currentTab;

    public TabLayout tabLayout;
    public TabManager tabSource;
    public Map<Tab, BaseFragment> fragmentMap;
    /**
     * Counts the fragments created so far; showTab passes fragmentCount == 1 to showChild, which
     * is true only while the first page is the only one made.
     */
    public int fragmentCount;
    public BaseFragment currentFragment;

    public static Home create() {
        return createWithTab(null);
    }

    /**
     * initArguments runs before initialTab is set; a null tab means refreshTabs selects the first
     * tab.
     */
    public static Home createWithTab(Tab tab) {
        Home home = new Home();
        home.initArguments();

        home.initialTab = tab;
        return home;
    }

    @Override
    public int layoutId() {
        return R.layout.frag_home;
    }

    @Override
    public void applyBackground(View view) {
        // Only a view with no background of its own is made transparent.
        if (view != null && view.getBackground() == null) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void selectTab(Tab tab) {
        selectTabDelayed(tab, false);
    }

    /***
     * 延迟选择 tab 页
     */
    public void selectTabDelayed(Tab tab, boolean onlyMain) {
        // Before the layout view exists the request is dropped.
        if (getLayoutView() == null) return;

        // Runs 100 ms later and matches tags by identity; if no tab carries the wanted Tab,
        // nothing is selected.
        getLayoutView().postDelayed(() -> {
            if (tabLayout == null) return;
            int count = tabLayout.getTabCount();
            for (int i = 0; i < count; i++) {
                TabLayout.Tab searchTab = tabLayout.getTabAt(i);
                if (searchTab != null && searchTab.getTag() == tab) {
                    searchTab.select();
                    break;
                }
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onInit.
        EventDispatcher.unregister(this);
    }

    @Override
    public void onInit() {
        getSwipeBackLayout().setEnableGesture(false);
        // 标签
        tabLayout = findView(R.id.tabLayout);
        // 订阅
        EventDispatcher.register(this);
        // 监听
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs without a Tab tag are ignored.
                Tab which = (Tab) tab.getTag();
                if (which == null) return;
                showTab(which);
                currentTab = which;
                Log.e("Home", "select tab ==" + currentTab.getName());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // 初始化
        fragmentMap = new HashMap<>();
        // fragmentMap must exist first, because selecting a tab during refreshTabs calls
        // getFragmentFor.
        refreshTabs();
    }

    public final void showTab(Tab which) {
        Log.e("Home", "====" + which.getName());
        showChild(getFragmentFor(which),
                R.id.frame,
                fragmentCount == 1);
    }

    /**
     * The first call creates the TabManager and always builds the tabs. Later calls rebuild only
     * when resetTabs reports a change.
     */
    public synchronized void refreshTabs() {
        if (tabLayout == null) return;
        boolean tabChanged;
        if (tabSource == null) {
            tabSource = new TabManager();
            tabChanged = true;
        } else {
            tabChanged = tabSource.resetTabs();
        }
        if (tabChanged) {
            // clear all
            if (tabLayout.getTabCount() > 0) {
                tabLayout.removeAllTabs();
            }

            // construct new
            tabSource.getTabCount();
            TabLayout.Tab toSelect = null;
            for (Tab newTab : tabSource.getTabs()) {
                View entry = createTabView(newTab);
                TabLayout.Tab real = tabLayout.newTab().setTag(newTab).setCustomView(entry);

                // Tabs are added unselected; the single selection at the end drives the listener.
                tabLayout.addTab(real, false);
                if (initialTab == newTab) {
                    toSelect = real;
                }
            }

            if (toSelect != null) {
                toSelect.select();
            } else {// 默认选中第一个
                // Falls back to the first tab when initialTab is null or not among the new tabs;
                // this needs at least one tab, since getTabAt(0) is otherwise null.
                tabLayout.getTabAt(0).select();
            }
        }
    }

    /**
     * Returns the cached fragment when there is one; otherwise it creates the page for that tab,
     * counts it and caches it.
     */
    public final BaseFragment getFragmentFor(Tab tab) {
        BaseFragment fragment = fragmentMap.get(tab);
        if (fragment != null) return fragment;
        fragmentCount++;
        // 填充各自选项卡逻辑
        switch (tab) {
            case WALK:
                currentFragment = HomeWalk.newInstance(this);
                break;
            case ME:
                currentFragment = HomeProfile.newInstance(this);
                break;
            case GAME:
                currentFragment = HomeTask.newInstance(this);
                break;
            case SIGN: {
                currentFragment = HomeHealth.newInstance(this);
                break;
            }
        }

        // currentFragment holds the most recently created page, not necessarily the one on screen.
        fragmentMap.put(tab, currentFragment);
        return currentFragment;
    }

    // inflate tab view
    public final View createTabView(Tab t) {
        String name = t.getName();
        int icon = t.getIcon();
        View view = DimenUtil.inflate(R.layout.view_page_title, tabLayout);
        TextView titleView = view.findViewById(R.id.tabTitle);
        titleView.setText(name);
        // The icon is drawn above the title text.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        return view;
    }

    /**
     * Delivered on the main thread; strings not listed below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventArrive(String e) {

        switch (e) {
            case "openWalk":
                selectTab(Tab.WALK);
                break;
            case "openLucky":
                selectTab(Tab.SIGN);
                break;
            case "openTask":
                selectTab(Tab.GAME);
                break;
            case "openMe":
                selectTab(Tab.ME);
                break;
            case "RESTRICT_CHANGE":
                // Keeps the current tab selected after the rebuild.
                initialTab = currentTab;
                refreshTabs();
                break;
        }
    }
}
