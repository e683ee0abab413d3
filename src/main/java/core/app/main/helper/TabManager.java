/*
 * Holds the ordered list of home tabs, built by buildTabs when the manager is created and again on
 * each resetTabs.
 */
package core.app.main.helper;

import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.model.Tab;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页显示哪些标签、什么顺序。受限用户（App.isRestrict()）不显示任务标签。
 */
public class TabManager {

    public List<Tab> tabs;

    public TabManager() {
        tabs = buildTabs();
    }

    /**
     * 按当前状态重建标签列表，和原来不同时返回 true
     */
    public boolean resetTabs() {
        List<Tab> newTabs = buildTabs();
        // List equality compares element by element, so a change in restriction state reports
        // true; for example WALK, GAME, SIGN, ME against WALK, SIGN, ME.
        boolean changed = !newTabs.equals(tabs);
        tabs = newTabs;
        return changed;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    public static List<Tab> buildTabs() {
        List<Tab> list = new ArrayList<>();
        list.add(Tab.WALK);
        if (!App.isRestrict()) {
            list.add(Tab.GAME);
        }
        list.add(Tab.SIGN);
        list.add(Tab.ME);
        return list;
    }
}
