package app.ad.overlay;

import android.view.ViewGroup;

import modules.adsdk.core.listener.AdDislikeListener;
import modules.base.core.util.DimenUtil;

/**
 * Hides the given container once a dislike reason is selected; the owner argument is not kept.
 */
public class DislikeCloseListener implements AdDislikeListener {

    public final ViewGroup container;

    public DislikeCloseListener(final Object owner, final ViewGroup context) {
        this.container = context;
    }


    @Override
    public void onSelected(final int n, final String s) {
        DimenUtil.gone(container);
    }

    @Override
    public void onCancel() {
    }
}
