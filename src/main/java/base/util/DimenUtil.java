/*
 * Static helpers for unit conversion and small View edits. The conversions read the system display
 * metrics, not a context's. The view helpers change visibility, margins, height, children and
 * background on the view they are given.
 */
package base.util;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 尺寸与 View 显示工具
 */
public class DimenUtil {

    /**
     * Screen density (px per dp).
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative input: 3 dp at
        // density 2.75 gives 8.25 + 0.5 = 8.75, which becomes 8 px.
        return (int) (dp * density + 0.5f);
    }

    public static float spToPx(float sp) {
        // Unlike dpToPx, this returns an unrounded float and applies the system font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * GONE, so the view also frees its layout space.
     */
    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    public static boolean isVisible(View view) {
        // A null view counts as not visible, and only VISIBLE itself returns true. The visibility
        // of ancestor views is not checked.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Margins in px; a view without MarginLayoutParams is left as it is.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // A view without MarginLayoutParams, or with no params at all, is left unchanged.
        // requestLayout is needed because editing the params object alone does not lay the view
        // out again.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Margins given as R.dimen ids.
     */
    public static void setMarginsRes(View view, int leftRes, int topRes, int rightRes, int bottomRes) {
        Resources res = view.getResources();
        // getDimensionPixelSize rounds each dimension to whole pixels and throws for an unknown
        // id.
        setMargins(view, res.getDimensionPixelSize(leftRes), res.getDimensionPixelSize(topRes),
                res.getDimensionPixelSize(rightRes), res.getDimensionPixelSize(bottomRes));
    }

    public static void setHeight(View view, int px) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that has no layout params yet is left unchanged; setLayoutParams applies the new
        // height and triggers a relayout.
        if (params != null) {
            params.height = px;
            view.setLayoutParams(params);
        }
    }

    public static void clearChildren(ViewGroup group) {
        group.removeAllViews();
    }

    /**
     * Inflates with the parent's layout params but does not attach: the caller adds the view.
     */
    public static View inflate(int layoutRes, ViewGroup parent) {
        // Passing the parent with attachToRoot false lets the XML root's layout_ attributes be
        // turned into params.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    /**
     * Sets the drawable as the background. The third argument's meaning is not known (the only
     * caller passes 1), so it is not used.
     */
    public static void applyBackground(View view, int drawableRes, int flag) {
        view.setBackgroundResource(drawableRes);
    }
}
