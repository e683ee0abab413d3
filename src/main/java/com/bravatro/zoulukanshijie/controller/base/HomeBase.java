/*
 * Base fragment for home pages: hides the title, sends back presses to MainActivity.tryFinish when
 * that is the host, and calls visibleCallback each time the page becomes visible.
 */
package com.bravatro.zoulukanshijie.controller.base;

import com.android.base.controller.BaseFragment;
import com.bravatro.zoulukanshijie.controller.MainActivity;
import com.bravatro.zoulukanshijie.controller.homes.Home;

import lib.base.core.common.TipCallback;

public abstract class HomeBase extends BaseFragment {
    public Home homeFragment;// 父Fragment
    public TipCallback visibleCallback;

    @Override
    public void onInit() {
        setShowTitle(false);
    }

    @Override
    public boolean onBackPressed() {
        if (getHostActivity() instanceof MainActivity) {
            ((MainActivity) getHostActivity()).tryFinish();
        }
        // The back press is always consumed, even when the host is not MainActivity.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // If visibleCallback is set, it is notified every time the page becomes visible.
        if (visibleCallback != null) {
            visibleCallback.onTip();
        }
    }
}
