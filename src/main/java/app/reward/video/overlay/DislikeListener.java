package app.reward.video.overlay;

import android.view.ViewGroup;

import app.base.core.util.DimenUtil;
import app.sdk.ad.listener.AdDislikeListener;

public class DislikeListener implements AdDislikeListener {

    public final ViewGroup viewGroup;

    public DislikeListener(RewardVideoDialog dialog, ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public void onSelected(final int radioButtonId, String friendlyObstructionPurpose) {
        DimenUtil.hide(viewGroup);
    }

    @Override
    public void onCancel() {
    }
}
