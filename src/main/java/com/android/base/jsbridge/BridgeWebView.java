/*
 * Connects a WebView to a JSON message bridge. init enables JavaScript and DOM storage, registers
 * JsInterface and installs BridgeWebViewClient. Incoming calls move from a background thread to
 * the main thread and reach the single default handler, and its reply is evaluated back into the
 * page by callback id. Outgoing messages and replies both go through runJs, which also moves to
 * the main thread.
 */
package com.android.base.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import lib.base.core.callback.JsCallback;
import toolkit.base.core.bridge.BridgeHandler;
import toolkit.base.core.bridge.BridgeWebViewClient;

/**
 * 带 JS 桥的 WebView。
 * <p>
 * 页面 → 原生：页面加载完后注入 window.WebViewJavascriptBridge，页面调
 * {@code WebViewJavascriptBridge.send({func, params, path}, function (reply) {...})}，
 * 消息经 @JavascriptInterface 对象 {@link #JS_OBJECT} 到达 setDefaultHandler 设的处理器（主线程），
 * 处理器通过 JsCallback 回复，回复交给 send 的回调函数。
 * <p>
 * 原生 → 页面：callHandler(json) 把 JSON 文本交给页面用 {@code WebViewJavascriptBridge.init(function (json) {...})}
 * 注册的接收函数；页面还没注册时先排队。桥注入后页面会收到 document 事件 "WebViewJavascriptBridgeReady"。
 */
public class BridgeWebView extends WebView {
    /** 页面里原生对象的名字 */
    public static final String JS_OBJECT = "AppBridge";

    private static final String BRIDGE = "window.WebViewJavascriptBridge";
    /**
     * The check for an existing bridge makes injecting again harmless. send stores a callback
     * under an id built from a counter and the current time and passes that id with the message.
     * _reply looks the callback up and deletes it, so each callback runs once. _receive buffers
     * messages until init registers a receiver, which then drains the queue in order.
     */
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var seq=0,cbs={},recv=null,queue=[];"
            + "window.WebViewJavascriptBridge={"
            + "send:function(data,cb){var id='';"
            + "if(typeof cb==='function'){id='cb_'+(++seq)+'_'+new Date().getTime();cbs[id]=cb;}"
            + JS_OBJECT + ".send(typeof data==='string'?data:JSON.stringify(data),id);},"
            + "init:function(h){recv=h;var q=queue;queue=[];for(var i=0;i<q.length;i++){h(q[i]);}},"
            + "_reply:function(id,data){var cb=cbs[id];if(cb){delete cbs[id];cb(data);}},"
            + "_receive:function(data){if(recv){recv(data);}else{queue.push(data);}}"
            + "};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);"
            + "document.dispatchEvent(e);"
            + "})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new JsInterface(), JS_OBJECT);
        // 没有另设 client 时也要注入桥、在本 WebView 里打开链接
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** 页面发来的所有消息都交给它 */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** 把一条 JSON 消息送给页面 */
    public void callHandler(String json) {
        // The leading existence check turns a message sent before injection into a silent no-op
        // instead of a script error. Such a message is dropped, not queued, because the queue
        // lives inside the injected bridge.
        runJs(BRIDGE + "&&" + BRIDGE + "._receive(" + quote(json) + ")");
    }

    /** 把桥脚本注入当前页面（已注入时无操作），由 BridgeWebViewClient 在页面加载完时调用 */
    public void injectBridge() {
        runJs(BRIDGE_JS);
    }

    private void onMessage(String data, String callbackId) {
        if (defaultHandler == null) return;
        // Without a callback id the handler's reply is dropped. With one, the result goes to that
        // page callback, and a null result arrives as JS null.
        JsCallback reply = result -> {
            if (!TextUtils.isEmpty(callbackId)) {
                runJs(BRIDGE + "&&" + BRIDGE + "._reply(" + quote(callbackId) + "," + quote(result) + ")");
            }
        };
        defaultHandler.handle(data, reply);
    }

    // 可以在任意线程调用，脚本总在主线程执行
    private void runJs(String js) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(js, null));
        }
    }

    private static String quote(String text) {
        // JSONObject.quote escapes the text into a quoted string literal, so arbitrary JSON or
        // text can be embedded in the evaluated script.
        return text == null ? "null" : JSONObject.quote(text);
    }

    /** 页面里的 {@link #JS_OBJECT}；JS 在后台线程调用，转到主线程处理 */
    public class JsInterface {
        @JavascriptInterface
        public void send(String data, String callbackId) {
            mainHandler.post(() -> onMessage(data, callbackId));
        }
    }
}
