/*
 * Requests a video ad through the API singleton and subscribes a fresh AdObserver to receive the
 * result.
 */
package ad.config;

import app.remote.api.AdApi;
import app.presenter.AdObserver;

public class AdPreloader {

    public static void preload() {
        AdApi.getInstance().getVideoAd().subscribe(new AdObserver<>());
    }
}
