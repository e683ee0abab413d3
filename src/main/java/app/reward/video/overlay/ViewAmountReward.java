package app.reward.video.overlay;

public class ViewAmountReward implements VideoRewardOption {

    public String amountText;

    public String getAmountText() {
        return amountText;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }

    @Override
    public String getButtonText() {
        return "";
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
        return 2131492956;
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
        return 5;
    }
}
