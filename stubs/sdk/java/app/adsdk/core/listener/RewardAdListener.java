// Stand-in for the ad-aggregation SDK (com.meltezo.adsdkgroup), which no registry serves: its listener interfaces.
package app.adsdk.core.listener;

import android.view.View;

public interface RewardAdListener {

    void onAdShow();

    void onAdClose();

    void onVideoComplete();

    void onExtraReward();

    void onDownloading(long current, long total);

    void onDownloadFinished();

    void onInstalled();

    void onDownloadStart();

    void onSkipped();

    void onAdClick(View clickView);
}
