/*
 * Chooses the banner, interstitial and feed ad slot ids, taking the test or the live value of each
 * from isTestEnvironment. The three ids are static final, so the choice is made once, when the
 * class initialises.
 */
package ad.config;

import lib.base.core.util.StringUtils;

public class AdEnvironment {

    // 测试环境
    public static boolean isTestEnvironment() {
        // Each comparison has the fixed string "production" on the left and a test tag on the
        // right.
        return StringUtils.isEqual("production", "_test")
                || StringUtils.isEqual("production", "debug")
                || StringUtils.isEqual("production", "dev")
                || StringUtils.isEqual("production", "staging");
    }

    public static final int bannerId = isTestEnvironment() ?
            1000115 :
            1000100;

    public static final int interstitialId = isTestEnvironment() ?
            1000116 :
            1000101;

    public static final int feedId = isTestEnvironment() ?
            1000112 :
            1000097;
}
