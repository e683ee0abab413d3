/*
 * Dislike callback that hides the container it was built with as soon as any dislike reason is
 * selected; cancelling leaves the container visible.
 */
package app.ad.overlay;

import android.view.ViewGroup;

import app.adsdk.core.listener.AdDislikeListener;
import base.util.DimenUtil;

public class DislikeCloseListener implements AdDislikeListener {

    public final ViewGroup container;

    public DislikeCloseListener(final Object owner, final ViewGroup container) {
        this.container = container;
    }


    @Override
    public void onSelected(final int position, final String reason) {
        // Hides the container whatever the position or reason text is.
        DimenUtil.hide(container);
    }

    @Override
    public void onCancel() {
    }
}
