/*
 * Type 2 option with the plain icon and a visible tip; unlike the others its getTitle is non-null,
 * so the dialog shows that string instead of building a title from its argument.
 */
package app.reward.video.overlay;

import com.bravatro.zoulukanshijie.R;

public class WatchVideoEarnPlain implements VideoRewardOption {
    @Override
    public String getButtonText() {
        return "观看视频获得";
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
        return "";
    }

    @Override
    public int getIconRes() {
        return R.mipmap.ic_rv_plain;
    }

    @Override
    public boolean isTipVisible() {
        return true;
    }

    @Override
    public boolean isRewardOnComplete() {
        return true;
    }

    @Override
    public int getType() {
        return 2;
    }
}
