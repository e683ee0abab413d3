/*
 * Abstract callback with a single hook, run when something is shown.
 */
package ad.callback;

public abstract class SingleCallback {
    /**
     * 展示
     */
    public abstract void onShow();
}
