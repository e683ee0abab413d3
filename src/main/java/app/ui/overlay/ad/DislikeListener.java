/*
 * Hides the given ad container as soon as the user picks any negative-feedback option. Cancelling
 * the choice leaves the container visible.
 */
package app.ui.overlay.ad;

import android.view.ViewGroup;

import app.adsdk.core.listener.AdDislikeListener;
import base.util.DimenUtil;

/**
 * 负反馈监听
 */
public class DislikeListener implements AdDislikeListener {

    public final ViewGroup container;

    public DislikeListener(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void onSelected(int position, String value) {
        DimenUtil.hide(container);
    }

    @Override
    public void onCancel() {

    }
}
