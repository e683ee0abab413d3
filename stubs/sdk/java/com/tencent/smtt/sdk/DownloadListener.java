// Stand-in for the X5 WebView SDK (com.tencent.smtt), which no registry serves: the platform download listener.
package com.tencent.smtt.sdk;

/**
 * onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength) comes from
 * android.webkit.DownloadListener, so WebView's inherited setDownloadListener takes it.
 */
public interface DownloadListener extends android.webkit.DownloadListener {
}
