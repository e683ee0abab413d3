/*
 * Fixed set of home bottom tabs, each pairing a display label with a drawable resource; getName()
 * returns the label, not the enum constant name.
 */
package com.bravatro.zoulukanshijie.model;

import com.bravatro.zoulukanshijie.R;

/**
 * 首页底部的标签：走路、任务、健康、我的。图标是带选中态的 drawable。
 */
public enum Tab {
    WALK("走路", R.drawable.tab_walk),
    GAME("任务", R.drawable.tab_game),
    SIGN("健康", R.drawable.tab_sign),
    ME("我的", R.drawable.tab_me);

    public final String label;
    public final int icon;

    Tab(String label, int icon) {
        this.label = label;
        this.icon = icon;
    }

    public String getName() {
        return label;
    }

    public int getIcon() {
        return icon;
    }
}
