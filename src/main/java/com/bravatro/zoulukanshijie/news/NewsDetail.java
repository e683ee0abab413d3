/*
 * Web page screen for one news item. newInstance stores the url, and onInit sets up the toolbar
 * and loads that url into the web view. url is set only by newInstance, so an instance created any
 * other way has url null.
 */
package com.bravatro.zoulukanshijie.news;

import com.android.base.controller.BaseFragment;
import com.android.base.jsbridge.BridgeWebView;
import com.bravatro.zoulukanshijie.R;

public class NewsDetail extends BaseFragment {
    public String url;

    public BridgeWebView webView;

    public static NewsDetail newInstance(String url) {
        NewsDetail newsDetail = new NewsDetail();
        newsDetail.url = url;
        return newsDetail;
    }

    @Override
    public int layoutId() {
        return R.layout.frag_news_detail;
    }

    @Override
    public void onInit() {
        setupToolbar();

        webView = findView( R.id.web_view);
        webView.loadUrl(url);

    }
}
