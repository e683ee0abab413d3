/*
 * Hosts a bridge web view that shows the mall page built by WebUrls inside a home tab and connects
 * that page to the app. onInit finds the views, hides the placeholder, wires the share button,
 * starts loading the page and registers for bus events, then setupWebViews attaches the progress,
 * navigation, download and JavaScript bridge handlers. Each time the tab is shown, the web view is
 * resumed, sent the serialized webReload data and given an offline reload view when needed; hiding
 * pauses it. A login success event reloads the page, and onDestroy unregisters from the bus and
 * destroys the web view.
 */
package com.bravatro.zoulukanshijie.controller.homes;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.util.DimenUtil;
import lib.base.common.utils.NetworkUtil;
import lib.base.core.util.ToastUtil;
import lib.base.common.utils.download.DownloadManager;
import toolkit.base.core.bridge.BridgeHandler;
import toolkit.base.core.bridge.BridgeWebViewClient;
import lib.base.core.callback.JsCallback;
import app.share.media.DeepLinkRouter;
import modules.app.core.helper.common.WebUrls;
import app.share.media.ShareHelper;
import app.share.media.stat.EventTracker;

import com.android.base.jsbridge.BridgeWebView;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.controller.base.HomeBase;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserActivity;
import com.bravatro.zoulukanshijie.support_tech.browser.js.JsBridgeData;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.share.media.EventDispatcher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeIncome extends HomeBase {

    public void onInit() {
        super.onInit();
        this.webView = this.findView(R.id.browser_webview);
        this.progressBar = this.findView(R.id.browser_progress);
        this.wechatButton= this.findView(R.id.tv_invite_wechat);
        this.placeholderLayout = this.findView(R.id.rl_placeholder);
        this.placeholderLayout.setVisibility(View.GONE);
        this.leftIcon = this.findView(R.id.iv_title_icon_2);
        this.rightIcon = this.findView(R.id.iv_title_icon_1);
        // Records a click and shares a link through the "wechat" channel of ShareHelper.
        this.wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackClick("", "");
                ShareHelper.shareLink(HomeIncome.this, "wechat");
            }
        });
        String url = WebUrls.buildUrl("mall.html");
        this.webView.loadUrl(url);
        // Registration lets onEventArrive receive bus events; onDestroy undoes it, so the two must
        // stay paired.
        EventDispatcher.register(this);
        this.setupWebViews();
    }

    /**
     * Installs the page handlers; onInit calls it after the first loadUrl, so the handlers are
     * attached while that load is already under way.
     */
    public final void setupWebViews() {
        this.webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                // At 100 the bar is hidden; any lower value shows it again if hidden, so a new
                // navigation after a finished one brings the bar back.
                if(progress == 100) {
                    HomeIncome.this.progressBar.setVisibility(View.GONE);
                } else {
                    if(HomeIncome.this.progressBar.getVisibility() == View.GONE) {
                        HomeIncome.this.progressBar.setVisibility(View.VISIBLE);
                    }

                    HomeIncome.this.progressBar.setProgress(progress);
                }
            }
        });
        this.webView.setWebViewClient(new BridgeWebViewClient(this.webView) {
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // The router gets the first chance at every link; a true result means the link was
                // consumed and the web view must not load it.
                if(DeepLinkRouter.handleLink(HomeIncome.this, url, true)) {
                    return true;
                } else if(!DeepLinkRouter.isHttpUrl(url) && !url.startsWith("ne://")) {
                    // Links the page cannot handle itself are handed to the system
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK is added because the intent may open an app outside this task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // No installed app may accept the scheme, so a failed start is only logged;
                    // the method still returns true so the web view never tries to load the link
                    // itself.
                    try {
                        HomeIncome.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            }
        });
        this.webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Once the fragment is detached there is no host to toast in or start an activity
                // from, so the download is dropped.
                if(!HomeIncome.this.isAdded()) return;
                // APK files are downloaded in the app, anything else is opened externally
                if(url.endsWith(".apk")) {
                    ToastUtil.show("");
                    DownloadManager.getInstance().download(url);
                } else {
                    Uri uri = Uri.parse(url);
                    HomeIncome.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }

            }
        });
        this.webView.setDefaultHandler(new BridgeHandler() {
            public void handle(String data, JsCallback function) {
                JsBridgeData bridgeData = JsBridgeData.parseJson(data);
                // Every bridge message is dispatched first; backLastPage additionally steps back
                // in page history, else finishes a hosting BrowserActivity, else closes this
                // fragment.
                bridgeData.dispatch(HomeIncome.this, function, null);
                if("backLastPage".equals(bridgeData.func)) {
                    if(HomeIncome.this.webView.canGoBack()) {
                        HomeIncome.this.webView.goBack();
                    } else if(HomeIncome.this.getActivity() instanceof BrowserActivity) {
                        HomeIncome.this.getActivity().finish();
                    } else {
                        HomeIncome.this.close();
                    }
                }

            }
        });
    }

    /**
     * The null check lets the reload click call this even when no web view was found.
     */
    public void reloadWebView() {
        if(this.webView != null) {
            this.webView.reload();
        }

    }

    // Shows the reload view while offline; tapping it reloads once the connection is back
    public final void bindReloadClick() {
        // Acts only if the network is down at the moment the tab becomes visible; the layout may
        // lack the reload view, in which case nothing is shown.
        if(NetworkUtil.getInstance(this.getContext()).isNetworkError()) {
            final View reload = this.findView(R.id.network_error_reload);
            if(reload == null) {
                return;
            }

            DimenUtil.show(reload);
            reload.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A tap while still offline does nothing and leaves the view visible; once
                    // online it hides the view and reloads the page.
                    if(!NetworkUtil.getInstance(HomeIncome.this.getContext()).isNetworkError()) {
                        DimenUtil.hide(reload);
                        HomeIncome.this.reloadWebView();
                    }

                }
            });
        }

    }

    /**
     * Runs on the main thread so the web view is touched only there. Events look like
     * "login_sucess#x": "login_sucess#abc" splits into two parts and reloads, while "login_sucess"
     * or "login_sucess#" yield one part, because split drops trailing empty strings, so nothing
     * happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventArrive(String event) {
        if(event.contains("login_sucess")) {
            String[] parts = event.split("#");
            String url = WebUrls.buildUrl("mall.html");
            if(parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                // Resumes the web view first in case it was paused while the tab was hidden.
                this.webView.onResume();
                this.webView.loadUrl(url);
            }
        }
    }

    public void onVisible() {
        super.onVisible();
        this.webView.onResume();
        // Sends the serialized reloadData to the page on every show, so the page can refresh
        // itself without a full reload.
        this.webView.callHandler(this.reloadData.toJson());
        this.bindReloadClick();
    }

    public void onInvisible() {
        super.onInvisible();
        if(this.webView != null) {
            this.webView.onPause();
        }

    }

    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.unregister(this);
        if(this.webView != null) {
            this.webView.destroy();
        }
    }

    public int layoutId() {
        return R.layout.frag_home_income;
    }

    public BridgeWebView webView;
    /**
     * Built once with "webReload" and reused on every onVisible.
     */
    public JsBridgeData reloadData = new JsBridgeData("webReload");
    public ProgressBar progressBar;
    public TextView wechatButton;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public RelativeLayout placeholderLayout;
}
