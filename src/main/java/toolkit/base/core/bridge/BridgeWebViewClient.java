package toolkit.base.core.bridge;

import com.android.base.jsbridge.BridgeWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * BridgeWebView 的 WebViewClient：每个页面加载完时把桥脚本注入页面。
 * 子类覆盖 onPageFinished 时要调 super。
 */
public class BridgeWebViewClient extends WebViewClient {
    public BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webView != null) {
            webView.injectBridge();
        }
    }
}
