// Stand-in for the ad-aggregation SDK (com.meltezo.adsdkgroup), which no registry serves: loads plain ads at once and contacts nothing.
package com.meltezo.adsdkgroup.loader;

import android.app.Activity;
import android.util.Log;

import app.adsdk.core.listener.AdLoadListener;

import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.model.AdBox;
import com.meltezo.adsdkgroup.model.CAdData;
import com.meltezo.adsdkgroup.model.splash.CAdSplashData;
import com.meltezo.adsdkgroup.model.video.CAdVideoData;
import com.meltezo.adsdkgroup.model.video.CAdVideoTTDraw;

/**
 * Every load answers on the main thread as soon as its looper is free: onAdLoad with a new ad,
 * or onAdFail when the activity is gone. Tests may set failure, silent or drawVideo to try the app's other paths.
 */
public class SdkAdLoader {

    private static final String TAG = "SdkAdLoader";

    /** While set, every load answers onAdFail with this message (as when no ad is filled). */
    public static String failure;
    /** While true, loads never answer (as a request that hangs). */
    public static boolean silent;
    /** While true, loadVideo hands out a draw video (render type 2, shown in the app's AdFragment), as when the network fills one. */
    public static boolean drawVideo;

    public static void loadSplash(Activity activity, int posId, boolean goldPosition, String adPage, int position,
                                  AdLoadListener<CAdSplashData> listener) {
        deliver(activity, "splash posId=" + posId + " adPage=" + adPage + " position=" + position,
                new CAdSplashData(), listener);
    }

    public static void loadVideo(Activity activity, BaseAdRequestConfig config, AdLoadListener<CAdVideoData> listener) {
        deliver(activity, "video " + config, drawVideo ? new CAdVideoTTDraw() : new CAdVideoData(), listener);
    }

    public static void loadAd(Activity activity, BaseAdRequestConfig config, AdLoadListener<CAdData> listener) {
        deliver(activity, "feed " + config, new CAdData(), listener);
    }

    private static <T> void deliver(Activity activity, String request, T ad, AdLoadListener<T> listener) {
        Log.d(TAG, "load " + request);
        if (silent) return;
        AdBox.later(0, () -> {
            if (failure != null) {
                listener.onAdFail(failure);
            } else if (activity == null || activity.isFinishing()) {
                listener.onAdFail("no activity to show the ad in");
            } else {
                listener.onAdLoad(ad);
            }
        });
    }
}
