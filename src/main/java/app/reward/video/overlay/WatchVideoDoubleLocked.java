/*
 * Type 4 option with the locked double icon; its tip is hidden, so bindButton plays a video
 * regardless of the remaining count, and no preload follows once the video shows.
 */
package app.reward.video.overlay;

import com.bravatro.zoulukanshijie.R;

public class WatchVideoDoubleLocked implements VideoRewardOption {

    @Override
    public String getButtonText() {
        return "观看视频翻倍";
    }

    @Override
    public String getEventId() {
        return "";
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getIconRes() {
        return R.mipmap.ic_rv_double_locked;
    }

    @Override
    public boolean isTipVisible() {
        return false;
    }

    @Override
    public boolean isRewardOnComplete() {
        return false;
    }

    @Override
    public int getType() {
        return 4;
    }
}
