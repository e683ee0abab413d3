/*
 * Animates a view's background by replacing it every 125 ms with a rounded cyan-yellow-magenta
 * gradient whose direction steps through eight orientations, so the gradient turns once per
 * second. Callers set the view with withView and then call start, which does nothing until a view
 * is set. stop disposes the timer and nulls it, after which start does nothing, so running again
 * needs a new instance.
 */
package app.ui.anim;

import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.View;

import app.share.media.ColorPalette;
import app.share.media.Disposer;
import base.util.DimenUtil;

public class GradientCycler {

    public int orientationIndex = 0;
    public GradientDrawable.Orientation[] orientations = {
            GradientDrawable.Orientation.TOP_BOTTOM,
            GradientDrawable.Orientation.TR_BL,
            GradientDrawable.Orientation.RIGHT_LEFT,
            GradientDrawable.Orientation.BR_TL,
            GradientDrawable.Orientation.BOTTOM_TOP,
            GradientDrawable.Orientation.BL_TR,
            GradientDrawable.Orientation.LEFT_RIGHT,
            GradientDrawable.Orientation.TL_BR
    };

    public View targetView;
    /**
     * A total of Integer.MAX_VALUE ms, about 24.8 days, makes the timer in effect tick until stop
     * is called.
     */
    public CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 125) {
        @Override
        public void onTick(long millisUntilFinished) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(DimenUtil.dpToPx(10));
            gradientDrawable.setColors(new int[]{ColorPalette.cyan, ColorPalette.yellow, ColorPalette.magenta});
            // The index grows by one per tick and wraps through the eight entries: index 10 picks
            // 10 % 8 = 2, RIGHT_LEFT.
            gradientDrawable.setOrientation(orientations[orientationIndex++ % 8]);

            targetView.setBackground(gradientDrawable);
        }

        @Override
        public void onFinish() {
        }
    };

    public GradientCycler() {
    }

    public GradientCycler withView(View view) {
        this.targetView = view;
        return this;
    }

    public void start() {
        if (null != timer && null != targetView) {
            timer.start();
        }
    }

    public void stop() {
        Disposer.dispose(timer);
        timer = null;
    }

}
