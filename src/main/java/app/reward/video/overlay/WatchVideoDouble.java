package app.reward.video.overlay;

public class WatchVideoDouble implements VideoRewardOption {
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
        return 2131492955;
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
        return 3;
    }
}
