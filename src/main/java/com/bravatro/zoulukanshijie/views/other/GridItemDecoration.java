/*
 * Lays out grid cells so neighbouring cells are `spacing` pixels apart and the outer edges get no
 * gap. Each item's column comes from its adapter position modulo the span count, so every item
 * counts as one span. The left and right insets are split so that each column gives up the same
 * total width.
 */
package com.bravatro.zoulukanshijie.views.other;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格等间距：相邻格子之间留 spacing 像素，外边缘不留；每列分到的宽度相同。
 * 不是网格布局时按一列处理。
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    public int spacing;

    public GridItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // An item that is being removed or is not yet bound has no adapter position, so it gets
        // zero insets instead of a column computed from -1.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int column = position % spanCount;
        // With spacing 12 and 3 columns, column 0 gets left 0 and right 8, column 1 gets 4 and 4,
        // and column 2 gets 8 and 0. Each column gives up 8 pixels, and each gap between
        // neighbours adds up to 12.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Only the first row has no top inset, so there is a gap between rows but none above the
        // grid.
        outRect.top = position >= spanCount ? spacing : 0;
        outRect.bottom = 0;
    }
}
