/*
 * Static helpers that turn page-show and click events into single logcat lines under one tag.
 * Nothing is buffered or sent elsewhere, so each call costs one string concatenation and one
 * Log.i.
 */
package app.share.media.stat;

import android.util.Log;

/**
 * 埋点
 * <p>
 * There is no analytics backend: every event is written to logcat under the tag "EventTracker".
 */
public class EventTracker {
    private static final String TAG = "EventTracker";

    /**
     * Page view or exposure.
     */
    public static void trackShow(String page) {
        Log.i(TAG, "show page=" + page);
    }

    /**
     * Writes the same line as the one-argument form with " extra=" appended; a null extra prints
     * as "null".
     */
    public static void trackShow(String page, String extra) {
        Log.i(TAG, "show page=" + page + " extra=" + extra);
    }

    /**
     * Click, or any other two-field event.
     */
    public static void trackClick(String page, String element) {
        Log.i(TAG, "click page=" + page + " element=" + element);
    }

    public static void trackClick(String page, String element, String extra) {
        Log.i(TAG, "click page=" + page + " element=" + element + " extra=" + extra);
    }
}
