// Stand-in for the Pangle / ByteDance Open Ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: a full-screen draw video ad.
package com.bytedance.sdk.openadsdk;

public interface TTDrawFeedAd extends TTFeedAd {

    String getSource();

    String getDescription();

    /**
     * 4: download an app; 5: make a call.
     */
    int getInteractionType();

    void setVideoAdListener(TTFeedAd.VideoAdListener listener);

    void setDownloadListener(TTAppDownloadListener listener);
}
