/*
 * Shared static throttle that allows a click only if 1000 ms have passed since the previous check.
 */
package app.ad.util;

public class ClickThrottle {
    public static long lastClickTime;


    public static boolean allowClick() {
        long now = System.currentTimeMillis();
        boolean allowed = now - lastClickTime >= 1000;
        // Updated on rejected calls too, so with clicks every 500 ms only the first passes.
        lastClickTime = now;
        return allowed;
    }
}
