// Stand-in for the X5 WebView SDK (com.tencent.smtt), which no registry serves: WebView registers it through a platform WebViewClient.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

/**
 * The defaults are the platform's: the WebView loads every URL itself and an SSL error cancels the
 * load.
 */
public class WebViewClient {

    /**
     * Only three callbacks here, unlike the X5 client, which also has onPageStarted and
     * onReceivedError.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
