/*
 * Reports two touch-downs on a view that come less than 500 ms apart through Callback.onDoubleTap.
 * Every touch event is consumed by returning true, so the view's own touch handling never sees it.
 */
package app.ui.notify;

import android.view.MotionEvent;
import android.view.View;

public class DoubleTapListener implements View.OnTouchListener {

    public int tapCount;
    public long firstTapTime;
    public long lastTapTime;
    public Callback callback;

    public DoubleTapListener(Callback callback) {
        this.tapCount = 0;
        this.firstTapTime = 0;
        this.lastTapTime = 0;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            tapCount++;
            int delay = 500;
            if (1 == tapCount) {
                firstTapTime = System.currentTimeMillis();
            } else if (2 == tapCount) {
                lastTapTime = System.currentTimeMillis();
                if (lastTapTime - firstTapTime < delay) {
                    if (null != callback) {
                        callback.onDoubleTap();
                    }
                    tapCount = 0;
                    firstTapTime = 0;
                } else {
                    firstTapTime = lastTapTime;
                    tapCount = 1;
                }
                lastTapTime = 0;
            }
        }
        return true;
    }

    public interface Callback {
        void onDoubleTap();
    }
}
