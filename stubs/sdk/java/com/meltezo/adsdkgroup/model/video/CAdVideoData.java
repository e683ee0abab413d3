// Stand-in for the ad-aggregation SDK (com.meltezo.adsdkgroup), which no registry serves: a rewarded video that shows a plain box.
package com.meltezo.adsdkgroup.model.video;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.adsdk.core.listener.RewardAdListener;

import com.meltezo.adsdkgroup.model.AdBox;

/**
 * Render type 1: the SDK shows the video itself. showAd covers the activity with the box and
 * reports onAdShow, then after AdBox.VIDEO_MILLIS onVideoComplete and onAdClose, and removes the
 * box. The listener may be set after showAd.
 */
public class CAdVideoData {

    private RewardAdListener listener;
    private View view;

    public int getRenderType() {
        return 1;
    }

    /**
     * 1007, not 1055: this is not one of the SDK's own ads, so the entity is no AdEntity.AdExt.
     */
    public int getAdType() {
        return 1007;
    }

    /**
     * The box while it shows, else null.
     */
    public Object getAdEntity() {
        return view;
    }

    public void setRewardAdListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        View box = AdBox.create(activity, null, null);
        box.setOnClickListener(v -> {
            if (listener != null) listener.onAdClick(v);
        });
        root.addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view = box;
        AdBox.later(0, () -> {
            if (listener != null) listener.onAdShow();
        });
        AdBox.later(AdBox.VIDEO_MILLIS, () -> {
            root.removeView(box);
            view = null;
            if (listener != null) {
                listener.onVideoComplete();
                listener.onAdClose();
            }
        });
    }
}
