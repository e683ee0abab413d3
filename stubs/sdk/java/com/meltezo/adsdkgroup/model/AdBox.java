// Stand-in for the ad-aggregation SDK (com.meltezo.adsdkgroup), which no registry serves: the plain view every stand-in ad draws.
package com.meltezo.adsdkgroup.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A grey box with the word 广告, and optionally a corner button (close or skip). The stand-in ads
 * fetch nothing and earn nothing.
 */
public final class AdBox {

    /** How long a splash shows before it times out. */
    public static final long SPLASH_MILLIS = 1000;
    /** How long a video "plays" before it completes. */
    public static final long VIDEO_MILLIS = 1000;

    private AdBox() {
    }

    /**
     * corner is the corner button's text, or null for none.
     */
    public static FrameLayout create(Context context, String corner, View.OnClickListener onCorner) {
        FrameLayout box = new FrameLayout(context);
        box.setBackgroundColor(Color.LTGRAY);

        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(Color.DKGRAY);
        label.setTextSize(18);
        box.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        if (corner != null) {
            TextView button = new TextView(context);
            button.setText(corner);
            button.setTextColor(Color.DKGRAY);
            int pad = dp(context, 8);
            button.setPadding(pad, pad, pad, pad);
            button.setOnClickListener(onCorner);
            box.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return box;
    }

    static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Runs on the main thread after delayMillis (0: as soon as the main looper is free).
     */
    public static void later(long delayMillis, Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
