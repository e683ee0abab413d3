// Stand-in for the ad-aggregation SDK (com.meltezo.adsdkgroup), which no registry serves: what an ad request asks for.
package com.meltezo.adsdkgroup.config;

import android.view.ViewGroup;

/**
 * The stand-in ads look the same for every request; the config is only logged.
 */
public class BaseAdRequestConfig {

    private int posId;
    private boolean goldPosition;
    private String adPage;
    private int adWidth, adHeight;
    private ViewGroup parentView;
    private int position;

    @Override
    public String toString() {
        return "posId=" + posId + " goldPosition=" + goldPosition + " adPage=" + adPage + " position=" + position
                + " size=" + adWidth + "x" + adHeight + " parentView=" + (parentView != null);
    }

    public static class Builder {

        private final BaseAdRequestConfig config = new BaseAdRequestConfig();

        public Builder setRequestPosId(int posId) {
            config.posId = posId;
            return this;
        }

        public Builder setGoldPostion(boolean goldPosition) {
            config.goldPosition = goldPosition;
            return this;
        }

        public Builder setAdPage(String adPage) {
            config.adPage = adPage;
            return this;
        }

        public Builder setAdWidth(int adWidth) {
            config.adWidth = adWidth;
            return this;
        }

        public Builder setAdHeight(int adHeight) {
            config.adHeight = adHeight;
            return this;
        }

        public Builder setParentView(ViewGroup parentView) {
            config.parentView = parentView;
            return this;
        }

        public Builder setPosition(int position) {
            config.position = position;
            return this;
        }

        public BaseAdRequestConfig build() {
            return config;
        }
    }
}
