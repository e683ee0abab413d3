/*
 * Reports a single feature switch whose method returns true unconditionally.
 */
package app.share.media;

/**
 * 特性开关
 */
public class FeatureFlags {

    public static boolean isEnabled() {
        return true;
    }
}
