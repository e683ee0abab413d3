// Stand-in for the X5 WebView SDK (com.tencent.smtt), which no registry serves: hands on to android.webkit.SslErrorHandler.
package com.tencent.smtt.export.external.interfaces;

/**
 * The X5 handler also has proceed(); here a client can only cancel.
 */
public interface SslErrorHandler {

    /**
     * Stops the load of the page whose certificate failed.
     */
    void cancel();
}
