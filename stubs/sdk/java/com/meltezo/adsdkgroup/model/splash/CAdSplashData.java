// Stand-in for the ad-aggregation SDK (com.meltezo.adsdkgroup), which no registry serves: a splash ad that draws a plain box.
package com.meltezo.adsdkgroup.model.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.adsdk.core.listener.SplashAdListener;

import com.meltezo.adsdkgroup.model.AdBox;

/**
 * Rendering fills the container, reports onAdShow, then onAdTimeOver after AdBox.SPLASH_MILLIS,
 * unless "跳过" (onAdSkip) or a click on the box (onAdClicked) ends it first.
 */
public class CAdSplashData {

    private SplashAdListener listener;
    private boolean ended;

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void renderSplash(Activity activity, ViewGroup container) {
        ViewGroup parent = container != null ? container : activity.findViewById(android.R.id.content);
        View box = AdBox.create(activity, "跳过", v -> end(() -> listener.onAdSkip()));
        box.setOnClickListener(v -> end(() -> listener.onAdClicked()));
        parent.addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        AdBox.later(0, () -> {
            if (listener != null) listener.onAdShow();
        });
        AdBox.later(AdBox.SPLASH_MILLIS, () -> end(() -> listener.onAdTimeOver()));
    }

    /**
     * Only the first end (click, skip or time over) is reported.
     */
    private void end(Runnable report) {
        if (ended || listener == null) return;
        ended = true;
        report.run();
    }
}
