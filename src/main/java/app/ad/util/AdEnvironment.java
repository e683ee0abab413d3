/*
 * Selects ad slot ids for the splash, full-screen, banner and feed placements: the first value of
 * each pair in a test environment, the second otherwise.
 */
package app.ad.util;

import lib.base.core.util.StringUtils;

public class AdEnvironment {

    public static final int splashSlotId = isTestEnvironment() ? 1000317 : 1000292;
    public static final int fullScreenSlotId = isTestEnvironment() ? 1000318 : 1000293;
    public static final int bannerSlotId = isTestEnvironment() ? 1000320 : 1000295;
    public static final int feedSlotId = isTestEnvironment() ? 1000319 : 1000294;


    // Compares the build name against the non-production build names
    public static boolean isTestEnvironment() {
        // Each comparison is between two fixed literals, so this always returns false and every
        // slot id takes its second value.
        return StringUtils.isEqual("production", "_test") ||
                StringUtils.isEqual("production", "debug") ||
                StringUtils.isEqual("production", "dev") ||
                StringUtils.isEqual("production", "staging");
    }

}
