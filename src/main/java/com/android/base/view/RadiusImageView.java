/*
 * Clips an ImageView to a rounded rectangle through its view outline. The radius is 8dp, converted
 * to pixels once in the constructor, and the outline follows the view's current width and height.
 */
package com.android.base.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * 圆角图片：按圆角矩形裁剪。
 */
public class RadiusImageView extends ImageView {

    public RadiusImageView(Context context) {
        this(context, null);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float radius = 8 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipToOutline the outline would only shape shadows, not the drawn image.
        setClipToOutline(true);
    }
}
