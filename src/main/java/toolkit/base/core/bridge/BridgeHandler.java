package toolkit.base.core.bridge;

import lib.base.core.callback.JsCallback;

/**
 * 处理 H5 页面发来的一条桥消息；reply 把回复送回页面。在主线程调用。
 */
public interface BridgeHandler {
    void handle(String data, JsCallback reply);
}
