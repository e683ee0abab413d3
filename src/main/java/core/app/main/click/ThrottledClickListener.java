/*
 * Subclasses implement onThrottledClick instead of onClick; a click that
 * ClickThrottle.allowClick() rejects is dropped, not queued.
 */
package core.app.main.click;

import android.view.View;

import app.ad.util.ClickThrottle;

/**
 * 防连点：ClickThrottle 放行时才把点击交给 onThrottledClick。
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    public abstract void onThrottledClick(View v);

    @Override
    public void onClick(View v) {
        if (ClickThrottle.allowClick()) {
            onThrottledClick(v);
        }
    }
}
