package app.reward.video.overlay;

/**
 * 看视频领奖励弹窗的一种样式：文字、图标和开关。
 * getType：1 看视频得奖励、2 同上（另一图标）、3 翻倍、4 翻倍（锁定）、5 看视频得倍数加速、6 三倍。
 */
public interface VideoRewardOption {
    String getButtonText();

    String getEventId();

    String getSubtitle();

    String getTitle();

    int getIconRes();

    boolean isTipVisible();

    boolean isRewardOnComplete();

    int getType();
}
