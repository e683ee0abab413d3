/*
 * Base for home pages shown in a browser with the JS bridge on. On leaving, it sends webLeave to
 * the page and pauses the WebView. On returning, it resumes the WebView and sends webReload,
 * skipping this on the first visible pass. Back presses first go back in web history, then ask
 * MainActivity to finish.
 */
package com.bravatro.zoulukanshijie.controller.base;

import com.bravatro.zoulukanshijie.controller.MainActivity;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserNoActionBar;
import com.bravatro.zoulukanshijie.support_tech.browser.js.JsBridgeData;

import lib.base.core.common.TipCallback;

public abstract class HomeWebBase extends BrowserNoActionBar {
    public boolean firstResume = true;
    public TipCallback visibleCallback;

    public JsBridgeData reloadData = new JsBridgeData("webReload");
    public JsBridgeData leaveData = new JsBridgeData("webLeave");

    @Override
    public void onInit() {
        // Both flags are set before super.onInit so the browser base already has them while it
        // initializes.
        setShowTitle(false);
        setJsBridgeEnabled(true);
        super.onInit();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (webView != null) {
            webView.callHandler(leaveData.toJson());
            webView.onPause();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The first time the page is shown it has only just loaded, so the resume and webReload
        // are skipped until a later return.
        if (!firstResume && webView != null) {
            webView.onResume();
            webView.callHandler(reloadData.toJson());
        }
        firstResume = false;

        if (visibleCallback != null) {
            visibleCallback.onTip();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Requires a non-null webView and a MainActivity host; the cast fails on any other host.
        // The back press is always consumed.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            MainActivity activity = ((MainActivity) getHostActivity());
            activity.tryFinish();
        }
        return true;
    }
}
