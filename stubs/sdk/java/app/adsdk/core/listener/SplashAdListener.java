// Stand-in for the ad-aggregation SDK (com.meltezo.adsdkgroup), which no registry serves: its listener interfaces.
package app.adsdk.core.listener;

public interface SplashAdListener {

    void onAdShow();

    void onAdClicked();

    void onAdSkip();

    void onAdTimeOver();

    void onError(String msg);
}
