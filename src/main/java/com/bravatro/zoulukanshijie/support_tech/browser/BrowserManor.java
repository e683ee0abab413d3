/*
 * In-app web page fragment built around BridgeWebView. withUrl() stores url both in the field and
 * in the arguments, so onInit() can recover it after recreation. onInit() looks up the views,
 * wires the title bar, configures the WebView clients and then loads url. Link clicks go through
 * openLink(), downloads through download(), and bridge messages through onJsMessage(), which
 * subclasses override. onDestroyView() detaches and destroys the WebView.
 */
package com.bravatro.zoulukanshijie.support_tech.browser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.share.media.DeepLinkRouter;
import lib.base.common.utils.download.DownloadManager;
import lib.base.core.callback.JsCallback;
import lib.base.core.util.LogUtil;
import lib.base.core.util.ToastUtil;
import toolkit.base.core.bridge.BridgeWebViewClient;

import com.android.base.controller.BaseFragment;
import com.android.base.jsbridge.BridgeWebView;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.support_tech.browser.js.JsBridgeData;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 应用内 H5 页面（带标题栏，标题取 title 或网页标题）。页面消息经 JsBridgeData 分发；返回键先走网页历史。
 * 布局里找的 id：browser_webview（必须）、browser_progress、browser_page_count、browser_tip、browser_tip_layout。
 */
public class BrowserManor extends BaseFragment {
    private static final String KEY_URL = "url";

    public String url;
    /** 固定标题；为空时用网页标题 */
    public String title;
    public BridgeWebView webView;
    /** 阅读页数（“n/m”），默认隐藏 */
    public TextView pageCountView;
    public TextView tipView;
    /** 包着 tipView 的提示条，默认隐藏 */
    public View tipLayout;

    private ProgressBar progressBar;

    public static BrowserManor newInstance(String url) {
        return withUrl(new BrowserManor(), url);
    }

    /**
     * Generic so that each subclass factory gets its own type back; initArguments() runs before
     * getArguments() is used.
     */
    static <T extends BrowserManor> T withUrl(T page, String url) {
        page.url = url;
        page.initArguments();
        page.getArguments().putString(KEY_URL, url);
        return page;
    }

    @Override
    public int layoutId() {
        return R.layout.browser_manor;
    }

    @Override
    public void onInit() {
        // Only when url is null, so a value set before attach wins over the saved argument.
        if (url == null && getArguments() != null) {
            url = getArguments().getString(KEY_URL);
        }
        webView = findView(R.id.browser_webview);
        progressBar = findView(R.id.browser_progress);
        pageCountView = findView(R.id.browser_page_count);
        tipView = findView(R.id.browser_tip);
        tipLayout = findView(R.id.browser_tip_layout);

        // Back in the title bar is routed to the Activity's back handling rather than closing the
        // page directly.
        getTitleBar().setBackClick(v -> requireActivity().onBackPressed());
        if (!TextUtils.isEmpty(title)) {
            getTitleBar().setTitle(title);
        }
        // Clients and handler are set before loading so the first page's callbacks are caught.
        setupWebView();
        beginLoadUrl();
    }

    /** 把 url 载入 WebView；子类可先改 url 再调 super */
    public void beginLoadUrl() {
        // Nothing loads when the WebView id is missing from the layout or url is empty.
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /** 页面加载完（含站内跳转后）时回调；默认不处理 */
    public boolean onPageChanged(WebView view, String url) {
        return false;
    }

    /** 页面发来的桥消息 */
    protected void onJsMessage(String data, JsCallback callback) {
        // Parses the raw message and lets JsBridgeData act on this page, passing the callback for
        // a reply.
        JsBridgeData bridgeData = JsBridgeData.parseJson(data);
        bridgeData.dispatch(this, callback, null);
    }

    private void setupWebView() {
        if (webView == null) return;
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                // isAdded() keeps the title update off a page that is no longer attached.
                if (TextUtils.isEmpty(title) && isAdded()) {
                    getTitleBar().setTitle(view.getTitle());
                }
                onPageChanged(view, pageUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // openLink() runs first; only the links it leaves alone reach the bridge client's
                // own handling.
                return openLink(link) || super.shouldOverrideUrlLoading(view, link);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                    // The bar hides at 100 and reappears on any later lower progress, such as when
                    // a new page starts.
                    progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
                }
            }
        });
        webView.setDownloadListener((link, userAgent, contentDisposition, mimeType, contentLength) -> download(link));
        // Routes page bridge messages to onJsMessage, which subclasses may override.
        webView.setDefaultHandler(this::onJsMessage);
    }

    // 应用内链接交给 DeepLinkRouter，http(s)/本地页面留在 WebView，其他 scheme 交给系统
    private boolean openLink(String link) {
        if (TextUtils.isEmpty(link)) return false;
        // DeepLinkRouter gets the first chance; true means it consumed the link.
        if (DeepLinkRouter.handleLink(this, link, true)) return true;
        // Lower-casing only serves the prefix checks; the original link is what gets opened.
        String lower = link.toLowerCase();
        if (DeepLinkRouter.isHttpUrl(link) || lower.startsWith("file:") || lower.startsWith("about:")
                || lower.startsWith("javascript:") || lower.startsWith("data:")) {
            // Returning false lets the WebView load these links itself.
            return false;
        }
        // Any other scheme, such as tel:, goes to the system.
        startView(link);
        return true;
    }

    private void download(String link) {
        if (!isAdded() || TextUtils.isEmpty(link)) return;
        // Only the path is checked, so a query after .apk, as in a.apk?v=2, still matches.
        String path = Uri.parse(link).getPath();
        if (path != null && path.endsWith(".apk")) {
            ToastUtil.show("开始下载");
            DownloadManager.getInstance().download(link);
        } else {
            startView(link);
        }
    }

    private void startView(String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.error("no app for " + link, e);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to consume back while web history remains; false lets the host pop the
        // page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** 重新加载当前网页 */
    @Override
    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // onResume and onPause follow page visibility, so a hidden page pauses its web content.
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // The handler is cleared first so no bridge message reaches this fragment after its view
        // is gone; the WebView is then removed from its parent before destroy().
        if (webView != null) {
            webView.setDefaultHandler(null);
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
        super.onDestroyView();
    }
}
