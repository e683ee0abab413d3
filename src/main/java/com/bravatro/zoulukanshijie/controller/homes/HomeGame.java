/*
 * Home tab that hosts a game web page in a BridgeWebView. onInit wires the web client, download
 * listener and JS bridge handler, then loads a URL chosen by environment and config. Two seconds
 * later it may show a spin dialog. A loading overlay is removed on a pageLoaded bridge message or
 * five seconds after the page finishes, whichever comes first. Visibility changes send webLeave or
 * webReload to the page and pause or resume the WebView, and a reload button appears when the
 * network is down.
 */
package com.bravatro.zoulukanshijie.controller.homes;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import lib.common.base.env.AppEnv;
import lib.base.core.util.StringUtils;
import base.util.DimenUtil;
import lib.base.common.utils.NetworkUtil;
import lib.base.core.util.ToastUtil;
import lib.base.common.utils.download.DownloadManager;
import toolkit.base.core.bridge.BridgeWebViewClient;
import ad.config.AdEnvironment;
import app.share.media.DeepLinkRouter;
import lib.kit.core.helper.support.UrlBuilder;
import app.share.media.stat.EventTracker;
import app.ui.overlay.ad.AdOverlayPresenter;
import app.ui.dialog.SpinDialogs;

import com.android.base.jsbridge.BridgeWebView;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.controller.base.HomeBase;
import com.bravatro.zoulukanshijie.remote.model.VmConf;
import com.bravatro.zoulukanshijie.support_tech.browser.js.JsBridgeData;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;

public class HomeGame extends HomeBase {
    public ViewGroup container;
    public BridgeWebView webView;

    public View loadingView;

    /**
     * Skips the resume and webReload on the first visible pass, when the page has only just
     * loaded.
     */
    public boolean firstResume = true;

    public JsBridgeData reloadData = new JsBridgeData("webReload");
    public JsBridgeData leaveData = new JsBridgeData("webLeave");

    /**
     * Passed to every dispatched bridge message other than pageLoaded.
     */
    public JsBridgeData bridgeData;

    @Override
    public int layoutId() {
        return R.layout.frag_home_games;
    }

    // 网络异常时显示重新加载按钮
    public final void setupReloadButton() {
        // Checked each time the page becomes visible. The click handler checks again, so tapping
        // while still offline leaves the button up and does not reload.
        if (NetworkUtil.getInstance(getContext()).isNetworkError()) {
            View reload = findView(R.id.networkErrorReloadButton);
            if (reload == null) return;
            DimenUtil.show(reload);
            reload.setOnClickListener((v) -> {
                if (!NetworkUtil.getInstance(getContext()).isNetworkError()) {
                    DimenUtil.hide(v);
                    reloadWeb();
                }
            });
        }
    }


    @Override
    public void onInit() {
        super.onInit();

        container = findView(R.id.webViewContainer);
        webView = findView(R.id.webView);
        loadingView = findView(R.id.webLoadingLayout);

        setupWebView();

        // In production, the remote flag picks the hosted index.html or the bundled asset copy;
        // any other environment loads piggame/index.html. Each URL gets the current time in
        // milliseconds as a time parameter, so every load uses a distinct URL.
        if (StringUtils.isEqual(AppEnv.getEnv(), "production")) {
            if (VmConf.get().remote) {
                UrlBuilder builder = UrlBuilder.of(modules.app.core.helper.common.WebUrls.buildUrl("index.html"));
                builder.addParam("time", System.currentTimeMillis());
                String url = builder.build();
                webView.loadUrl(url);
            } else {
                UrlBuilder builder = UrlBuilder.of("file:////android_asset/web/index.html");
                builder.addParam("time", System.currentTimeMillis());
                webView.loadUrl(builder.build());
            }
        } else {
            UrlBuilder builder = UrlBuilder.of(modules.app.core.helper.common.WebUrls.buildUrl("piggame/index.html"));
            builder.addParam("time", System.currentTimeMillis());
            String url = builder.build();
            webView.loadUrl(url);
        }

        // Two seconds after init, the spin dialog is shown only when the user is not flagged as
        // new.
        getLayoutView().postDelayed(() -> {
            if (!VmConf.get().newUser) {
                SpinDialogs.showSpinDialog(this);
            }
        }, 2000);
    }

    public void reloadWeb() {
        if (webView != null) {
            webView.reload();
        }
    }

    // 打开广告
    public void openAd(Fragment fragment, String amount, String time, String type) {
        String name;
        if (!StringUtils.isEmpty(type) && StringUtils.isEqual("0", type)) {
            name = "悬浮后宝箱";
        } else {
            name = "ppb弹窗";
        }

        AdOverlayPresenter.createWithSlot((HomeGame) fragment, 0, name,
                AdOverlayPresenter.TYPE_NAME,
                AdEnvironment.feedId,
                StringUtils.isEmpty(time) ? 0 : Integer.parseInt(time),
                amount
        );
    }

    /*
     Web 设置
     */
    public final void setupWebView() {
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingView != null) {
                    // detachLoadingView may already have run from the pageLoaded message; a second
                    // call finds the view null and does nothing.
                    view.postDelayed(() -> detachLoadingView(), 5 * 1000);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                // A page with an SSL error is not loaded.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (DeepLinkRouter.handleLink(HomeGame.this, url, true)) {
                    return true;
                }
                if (!DeepLinkRouter.isHttpUrl(url) && !url.startsWith("ne://")) {
                    // 非 http 链接交给外部应用打开
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        HomeGame.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // 监听下载
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // Ignored once the fragment is detached.
            if (!isAdded()) return;
            // URLs ending in .apk are downloaded by DownloadManager; everything else is handed to
            // ACTION_VIEW.
            if (url.endsWith(".apk")) {
                ToastUtil.show("开始下载");
                DownloadManager.getInstance().download(url);
            } else {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        webView.setDefaultHandler((s, bridgeCallback) -> {
            JsBridgeData data = JsBridgeData.parseJson(s);
            // pageLoaded only removes the loading view; every other function is dispatched with
            // this fragment and bridgeData.
            if (StringUtils.isEqual(data.func, "pageLoaded")) {// 接收到消息时，移除 loading view
                detachLoadingView();
            } else {
                data.dispatch(HomeGame.this, bridgeCallback, bridgeData);
            }
        });
    }

    /**
     * Synchronized, and the field is nulled, so the timer and the bridge message together remove
     * the view only once; exceptions are printed and swallowed.
     */
    public final synchronized void detachLoadingView() {
        try {
            if (loadingView != null) {
                container.removeView(loadingView);
                loadingView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (!firstResume && webView != null) {
            webView.onResume();
            webView.callHandler(reloadData.toJson());
        }
        firstResume = false;

        setupReloadButton();

        EventTracker.trackShow("合成");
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
    public void onDestroy() {
        // The WebView is destroyed before super tears down the fragment.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
