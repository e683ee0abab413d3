/*
 * Clips a TextView, background and text alike, to a rounded rectangle through its view outline.
 * The radius is 4dp; on a screen with density 3.0 that is 12px.
 */
package com.android.base.view.radius;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

/**
 * 圆角背景的文字：背景按圆角矩形裁剪。
 */
public class RadiusTextView extends TextView {

    public RadiusTextView(Context context) {
        this(context, null);
    }

    public RadiusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float radius = 4 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipToOutline the outline would only shape shadows, not what the view draws.
        setClipToOutline(true);
    }
}
