/*
 * Type 5 option whose mutable amountText the dialog formats into the button template, casting to
 * this class for every type 5 option and hiding the title; its tip is visible and a preload
 * follows once the video shows.
 */
package app.reward.video.overlay;

import com.bravatro.zoulukanshijie.R;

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
        return R.mipmap.ic_rv_speed;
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
