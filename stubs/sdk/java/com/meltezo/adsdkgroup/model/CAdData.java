// Stand-in for the ad-aggregation SDK (com.meltezo.adsdkgroup), which no registry serves: a feed ad that draws a plain box.
package com.meltezo.adsdkgroup.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.adsdk.core.listener.AdDislikeListener;
import app.adsdk.core.listener.AdDownloadListener;
import app.adsdk.core.listener.AdInteractionListener;

import java.util.List;

/**
 * A template ad (render type 3) that fills its container. Rendering reports onAdShow; a click on
 * a registered view reports onAdClick; its "×" reports a dislike, which is how the app closes a
 * feed ad. Nothing is downloaded.
 */
public class CAdData {

    private View view;
    private AdInteractionListener eventListener;
    private AdDislikeListener dislikeListener;

    public String getTitle() {
        return "广告";
    }

    /**
     * 1007: an ad that draws its whole container itself.
     */
    public int getAdType() {
        return 1007;
    }

    /**
     * The box has no image.
     */
    public String getImageUrl() {
        return null;
    }

    public int getRenderType() {
        return 3;
    }

    public void renderDraw(ViewGroup container) {
        render(container);
    }

    public void renderTemplate(ViewGroup container) {
        render(container);
    }

    private void render(ViewGroup container) {
        destroy();
        view = AdBox.create(container.getContext(), "×", v -> {
            if (dislikeListener != null) dislikeListener.onSelected(0, "不感兴趣");
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AdBox.dp(container.getContext(), 150)));
        AdBox.later(0, () -> {
            if (eventListener != null) eventListener.onAdShow();
        });
    }

    public void setDislikeListener(AdDislikeListener listener) {
        dislikeListener = listener;
    }

    public void registerClickView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews) {
        for (View clickView : clickViews) {
            clickView.setOnClickListener(v -> {
                if (eventListener != null) eventListener.onAdClick(v);
            });
        }
    }

    public void setAdEventListener(AdInteractionListener listener) {
        eventListener = listener;
    }

    /**
     * The box offers nothing to download, so the listener is never called.
     */
    public void setDownLoadListener(AdDownloadListener listener) {
    }

    /**
     * The drawn box, or null before rendering and after destroy().
     */
    public Object getAdEntity() {
        return view;
    }

    public void destroy() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    /**
     * The box has nothing paused to resume.
     */
    public void resume() {
    }
}
