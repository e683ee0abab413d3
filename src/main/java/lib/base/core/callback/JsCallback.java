/*
 * Single-method interface that takes the reply as one string.
 */
package lib.base.core.callback;

/**
 * Reply to the H5 page that sent a bridge message.
 */
public interface JsCallback {
    void onCallBack(String data);
}
