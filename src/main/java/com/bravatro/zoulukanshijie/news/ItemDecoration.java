/*
 * Draws thin gray divider lines between list rows. getItemOffsets reserves dividerHeight pixels
 * under every row, and onDraw paints a rectangle into that gap, inset 16 dp from each side.
 */
package com.bravatro.zoulukanshijie.news;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import base.util.DimenUtil;

public class ItemDecoration extends RecyclerView.ItemDecoration{

    public Paint dividerPaint;
    public int dividerHeight = DimenUtil.dpToPx(0.5f);
    public static final int DIVIDER_COLOR = Color.parseColor("#EEEEEE");

    public ItemDecoration() {
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(DIVIDER_COLOR);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        int childCount = parent.getChildCount();
        int left = DimenUtil.dpToPx(16);
        int right = parent.getWidth() - DimenUtil.dpToPx(16);

        // The loop stops one short of childCount, so the last visible row gets no line even though
        // its gap is still reserved. Five visible rows draw four dividers, and zero or one rows
        // draw none.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            dividerPaint.setColor( DIVIDER_COLOR);
            canvas.drawRect(left, child.getBottom(), right, child.getBottom() + dividerHeight, dividerPaint);
        }
    }
}
