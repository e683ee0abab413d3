/*
 * Abstract callback pair a caller implements to hear when something is shown and when it closes.
 */
package ad.callback;

public abstract class DualCallback {

    /**
     * 展示
     */
    public abstract void onShow();

    /**
     * 关闭
     */
    public abstract void onDismiss();
}
