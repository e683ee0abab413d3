/*
 * Full-screen variant of BrowserManor: it hides the title bar before the parent's onInit() runs
 * and lets callers switch off bridge message handling.
 */
package com.bravatro.zoulukanshijie.support_tech.browser;

import lib.base.core.callback.JsCallback;

/**
 * 没有标题栏的 H5 页面（全屏活动页）。JS 桥默认打开。
 */
public class BrowserNoActionBar extends BrowserManor {
    private boolean jsBridgeEnabled = true;

    public static BrowserNoActionBar newInstance(String url) {
        return withUrl(new BrowserNoActionBar(), url);
    }

    /** 关掉后页面消息一律不处理 */
    public void setJsBridgeEnabled(boolean enabled) {
        jsBridgeEnabled = enabled;
    }

    @Override
    public void onInit() {
        // Must run before super.onInit() so the title bar is already hidden when the page is set
        // up.
        setShowTitle(false);
        super.onInit();
    }

    @Override
    protected void onJsMessage(String data, JsCallback callback) {
        if (jsBridgeEnabled) {
            super.onJsMessage(data, callback);
        }
    }
}
