/*
 * Builds a 48dp-high white title bar in code as a horizontal row: a fixed 48dp back slot, a
 * weighted middle column with the title and an optional subtitle, and a fixed 48dp right slot. The
 * side buttons start invisible and appear only once a click listener is set. Setters return the
 * bar so calls can be chained.
 */
package common.base.core.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页面标题栏：左返回、中间标题与副标题、右侧按钮。代码构建，不用布局文件。
 */
public class TitleBar extends LinearLayout {
    public TextView backView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView rightView;

    public TitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setMinimumHeight(dp(48));

        backView = sideButton("\u2039", 28);
        addView(backView, new LayoutParams(dp(48), dp(48)));

        LinearLayout middle = new LinearLayout(context);
        middle.setOrientation(VERTICAL);
        middle.setGravity(Gravity.CENTER);
        titleView = text(17, Color.BLACK);
        subtitleView = text(12, Color.GRAY);
        subtitleView.setVisibility(GONE);
        middle.addView(titleView);
        middle.addView(subtitleView);
        // Width 0 with weight 1 gives the middle column whatever is left after both 48dp side
        // slots; because hidden side buttons are INVISIBLE rather than GONE, those slots stay
        // reserved and the title stays centred.
        addView(middle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        rightView = sideButton("\u00b7\u00b7\u00b7", 18);
        addView(rightView, new LayoutParams(dp(48), dp(48)));
    }

    public TitleBar setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public TitleBar setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        // Null or empty text hides the subtitle with GONE, so the title is centred alone in the
        // column; any other text shows it.
        subtitleView.setVisibility(subtitle == null || subtitle.isEmpty() ? GONE : VISIBLE);
        return this;
    }

    public TitleBar setBackClick(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
        // Passing null removes the listener and hides the button again, still keeping its space.
        backView.setVisibility(listener == null ? INVISIBLE : VISIBLE);
        return this;
    }

    public TitleBar setRightClick(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
        rightView.setVisibility(listener == null ? INVISIBLE : VISIBLE);
        return this;
    }

    private TextView sideButton(String label, int sp) {
        TextView view = text(sp, Color.BLACK);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(INVISIBLE);// 设置点击后才显示
        return view;
    }

    private TextView text(int sp, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setSingleLine(true);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density and rounds; for example 48dp at density
        // 2.75 gives 132px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
