/*
 * TextView that gets a pill-shaped solid background from setFillColor; until then it keeps
 * whatever background the style or XML gave it.
 */
package com.android.base.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆角（胶囊形）按钮，填充色在代码里设置。
 */
public class ColorfulButton extends TextView {

    public ColorfulButton(Context context) {
        super(context);
    }

    public ColorfulButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorfulButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFillColor(int color) {
        // Each call builds a new drawable and replaces any earlier background, including
        // pressed-state drawables from the theme.
        GradientDrawable fill = new GradientDrawable();
        fill.setColor(color);
        fill.setCornerRadius(10000f);// 会被限制为高度的一半，即胶囊形
        setBackground(fill);
    }
}
