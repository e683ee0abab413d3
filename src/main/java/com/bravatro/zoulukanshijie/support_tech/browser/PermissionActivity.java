/*
 * Opens a BrowserManor built from a url alone on top of the given activity. It finishes itself
 * through finishWhenEmpty() once that page closes, without depending on the main page stack.
 */
package com.bravatro.zoulukanshijie.support_tech.browser;

import android.content.Intent;

import com.android.base.controller.BaseActivity;

/**
 * 首次启动权限弹窗里的协议/隐私页：独立 Activity，主页面栈建好之前也能打开。
 */
public class PermissionActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";

    public static void invoke(BaseActivity activity, String url) {
        if (activity == null) return;
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    public void onInit() {
        BrowserActivity.finishWhenEmpty(this);
        fragmentStack().push(BrowserManor.newInstance(getIntent().getStringExtra(EXTRA_URL)));
    }
}
