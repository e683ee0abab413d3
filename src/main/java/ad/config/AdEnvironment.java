package ad.config;

import base.common.StringUtils;

public class AdEnvironment {

    // 测试环境
    public static boolean isTestEnvironment() {
        // True if any of these four markers matches the production value.
        return StringUtils.matchesEnv("production", "_test")
                || StringUtils.matchesEnv("production", "debug")
                || StringUtils.matchesEnv("production", "dev")
                || StringUtils.matchesEnv("production", "staging");
    }

    /**
     * These ids are fixed once, when the class loads. The test or production choice cannot change
     * later in the process.
     */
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
