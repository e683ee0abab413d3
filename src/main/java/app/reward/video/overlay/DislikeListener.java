/*
 * Hides the given ad container once a dislike reason is chosen, leaving the surrounding dialog in
 * place; cancelling the dislike does nothing.
 */
package app.reward.video.overlay;

import android.view.ViewGroup;

import base.util.DimenUtil;
import app.adsdk.core.listener.AdDislikeListener;

public class DislikeListener implements AdDislikeListener {

    public final ViewGroup viewGroup;

    public DislikeListener(RewardVideoDialog dialog, ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public void onSelected(final int position, String reason) {
        DimenUtil.hide(viewGroup);
    }

    @Override
    public void onCancel() {
    }
}
