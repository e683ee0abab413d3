// Stand-in for the X5 WebView SDK (com.tencent.smtt), which no registry serves: the SSL error passed to WebViewClient; the app reads nothing from it.
package com.tencent.smtt.export.external.interfaces;

/**
 * Empty here, unlike the X5 SslError, which reports the URL, certificate and error kind.
 */
public class SslError {
}
