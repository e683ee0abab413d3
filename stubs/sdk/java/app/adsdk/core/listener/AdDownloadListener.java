// Stand-in for the ad-aggregation SDK (com.meltezo.adsdkgroup), which no registry serves: its listener interfaces.
package app.adsdk.core.listener;

public interface AdDownloadListener {

    void onIdle();

    void onDownLoadStart(String fileName, String appName);

    void onDownloading(long progress, long size);

    void onDownloadPaused();

    void onDownloadFailed();

    void onDownloadFinished();

    void onInstalled();
}
