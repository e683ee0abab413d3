// Stand-in for the ad-aggregation SDK (com.meltezo.adsdkgroup), which no registry serves: a Pangle draw video shown in the app's own page.
package com.meltezo.adsdkgroup.model.video;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.meltezo.adsdkgroup.model.AdBox;

import java.util.List;

/**
 * Render type 2: the app shows it in AdFragment. renderDraw fills the container with the box and
 * reports the video's start, then after AdBox.VIDEO_MILLIS its completion, to the entity's video
 * listener. SdkAdLoader.loadVideo hands it out while SdkAdLoader.drawVideo is set.
 */
public class CAdVideoTTDraw extends CAdVideoData {

    private final DrawAd ad = new DrawAd();

    @Override
    public int getRenderType() {
        return 2;
    }

    public void renderDraw(ViewGroup container) {
        container.addView(AdBox.create(container.getContext(), null, null), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AdBox.later(0, () -> {
            if (ad.listener != null) ad.listener.onVideoAdStartPlay(ad);
        });
        AdBox.later(AdBox.VIDEO_MILLIS, () -> {
            if (ad.listener != null) ad.listener.onVideoAdComplete(ad);
        });
    }

    @Override
    public TTDrawFeedAd getAdEntity() {
        return ad;
    }

    /**
     * The box has no landing page, so a click on these views opens nothing.
     */
    public void registerClickViews(ViewGroup container, List<View> clickViews) {
    }

    private static class DrawAd implements TTDrawFeedAd {

        TTFeedAd.VideoAdListener listener;

        /**
         * No advertiser.
         */
        @Override
        public String getSource() {
            return null;
        }

        @Override
        public String getDescription() {
            return "广告";
        }

        /**
         * 3: opens a page; neither a download (4) nor a call (5).
         */
        @Override
        public int getInteractionType() {
            return 3;
        }

        @Override
        public void setVideoAdListener(TTFeedAd.VideoAdListener listener) {
            this.listener = listener;
        }

        /**
         * Nothing is downloaded, so the listener is never called.
         */
        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }
    }
}
