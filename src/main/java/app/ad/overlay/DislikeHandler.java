/*
 * Handles an ad's dislike event by removing every child view from the given container; cancelling
 * does nothing, and the first constructor argument is not kept.
 */
package app.ad.overlay;

import android.view.ViewGroup;

import app.adsdk.core.listener.AdDislikeListener;
import base.util.DimenUtil;

public class DislikeHandler implements AdDislikeListener {

    public final ViewGroup container;

    public DislikeHandler(Object ignoredListener, ViewGroup container) {
        this.container = container;
    }

    @Override
    public void onSelected(int pos, String value) {
        DimenUtil.clearChildren(container);
    }

    @Override
    public void onCancel() {

    }
}
