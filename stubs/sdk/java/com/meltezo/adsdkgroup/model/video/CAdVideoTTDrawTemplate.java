// Stand-in for the ad-aggregation SDK (com.meltezo.adsdkgroup), which no registry serves: a Pangle template draw video shown in the app's own page.
package com.meltezo.adsdkgroup.model.video;

import android.view.ViewGroup;

import com.meltezo.adsdkgroup.model.AdBox;

/**
 * Render type 2, like CAdVideoTTDraw, but it only draws the box. Not handed out by SdkAdLoader.
 */
public class CAdVideoTTDrawTemplate extends CAdVideoData {

    @Override
    public int getRenderType() {
        return 2;
    }

    public void renderDraw(ViewGroup container) {
        container.addView(AdBox.create(container.getContext(), null, null), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
