/*
 * Loads a splash ad for an Activity and renders it into parentView, turning SDK splash events into
 * the two DualCallback signals. On success the data is kept, splashCallback receives it, a
 * SplashAdListener is attached, and renderSplash draws it. A click maps to onShow, while skip,
 * timeout and error each map to onDismiss.
 */
package app.ad.view;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.base.core.callback.ResultCallback;
import app.adsdk.core.listener.AdLoadListener;
import app.adsdk.core.listener.SplashAdListener;
import ad.callback.DualCallback;

import com.meltezo.adsdkgroup.loader.SdkAdLoader;
import com.meltezo.adsdkgroup.model.splash.CAdSplashData;

/**
 * 开屏广告
 */
public class SplashAdLoader {

    private Activity activity;
    private ResultCallback<String> resultCallback;
    private ResultCallback<CAdSplashData> splashCallback;
    private DualCallback listener;
    private String adPage;
    private int position, posId;
    private ViewGroup parentView;

    /**
     * Set once a load succeeds; it stays null after a failure.
     */
    private CAdSplashData splashData;

    public static SplashAdLoader create(@NonNull Activity activity, String adPage, int position, ViewGroup parentView, int posId, DualCallback listener) {
        SplashAdLoader loader = new SplashAdLoader();
        loader.activity = activity;
        loader.adPage = adPage;
        loader.position = position;
        loader.parentView = parentView;
        loader.posId = posId;
        loader.listener = listener;
        return loader;
    }

    public SplashAdLoader setResultCallback(ResultCallback<String> resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }

    public SplashAdLoader load() {
        // Unlike the other loaders, no request config is built here; the inputs go to loadSplash
        // as separate arguments.
        SdkAdLoader.loadSplash(activity, posId, false, adPage, position, new AdLoadListener<CAdSplashData>() {
            @Override
            public void onAdLoad(CAdSplashData data) {
                splashData = data;
                if (splashCallback != null) splashCallback.back(data);

                // The listener is attached before renderSplash, so events raised once rendering
                // begins already have a handler.
                data.setSplashAdListener(new SplashAdListener() {
                    @Override
                    public void onAdShow() {
                    }

                    // Display itself notifies nobody; the caller's onShow fires only on a click.
                    @Override
                    public void onAdClicked() {
                        if (listener != null)
                            listener.onShow();
                    }

                    // Skip, timeout and error all end in onDismiss, so the caller cannot tell them
                    // apart, and the error message is dropped.
                    @Override
                    public void onAdSkip() {
                        if (listener != null)
                            listener.onDismiss();
                    }

                    @Override
                    public void onAdTimeOver() {
                        if (listener != null)
                            listener.onDismiss();
                    }

                    @Override
                    public void onError(String msg) {
                        if (listener != null)
                            listener.onDismiss();
                    }
                });


                data.renderSplash(activity, parentView);
            }

            @Override
            public void onAdFail(String error) {
                // A load failure reaches only resultCallback. listener gets no onDismiss
                // here, so callers must handle both paths.
                if (resultCallback != null) resultCallback.back(error);
            }
        });

        return this;
    }

    /**
     * Read when the load succeeds, so it must be set before the SDK answers; setting it before
     * calling load guarantees that.
     */
    public SplashAdLoader setSplashCallback(ResultCallback<CAdSplashData> splashCallback) {
        this.splashCallback = splashCallback;
        return this;
    }
}
