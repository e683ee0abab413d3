/*
 * Shows the about page. onInit wires the back button to close the page, fills the version and info
 * text, and registers the license and privacy entries. onClick turns taps on those two entries
 * into browser pages whose addresses WebUrls builds from page names.
 */
package com.bravatro.zoulukanshijie.controller.settings;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import modules.app.core.helper.common.WebUrls;

import lib.base.core.util.AppConfig;

import com.android.base.controller.BaseFragment;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserManor;
import com.bravatro.zoulukanshijie.R;

import java.util.Locale;

public class About extends BaseFragment implements View.OnClickListener {

    public static About newInstance() {
        return new About();
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public void onClick(View v) {
        String url;
        // Only the two entries registered in onInit reach this switch. Each one builds its address
        // from a page name and opens it in a new BrowserManor fragment, so any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.tv_license:
                // 服务协议
                url = WebUrls.buildUrl("agreement.html");
                open(BrowserManor.newInstance(url));

                break;
            case R.id.tv_privacy_policy:
                url = WebUrls.buildUrl("privacy.html");
                open(BrowserManor.newInstance(url));
                // 隐私协议
                break;
            default:
                break;
        }
    }

    @SuppressLint("")
    @Override
    public void onInit() {
        findView(R.id.iv_back).setOnClickListener(v -> close());
        ((TextView) findView(R.id.tv_version)).setText(String.format(Locale.CHINA,
                "", "1.0.0"));

        findView(R.id.tv_license).setOnClickListener(this);
        findView(R.id.tv_privacy_policy).setOnClickListener(this);


        // The info text has two lines: the app name from AppConfig, then the rights notice.
        String text = AppConfig.get().getAppName() + "\n" +
                "@All Rights Reserved.";

        ((TextView) findView(R.id.tv_info)).setText(text);
    }
}
