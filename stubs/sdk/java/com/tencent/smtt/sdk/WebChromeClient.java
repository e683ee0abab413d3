// Stand-in for the X5 WebView SDK (com.tencent.smtt), which no registry serves: WebView registers it through a platform WebChromeClient.
package com.tencent.smtt.sdk;

/**
 * Only progress here, unlike the X5 client, which also has callbacks such as onReceivedTitle.
 */
public class WebChromeClient {

    /**
     * newProgress runs from 0 to 100.
     */
    public void onProgressChanged(WebView view, int newProgress) {
    }
}
