package lib.common.base.env;

import com.android.base.helper.Pref;

/**
 * 当前接口环境
 */
public class AppEnv {

    /**
     * "production", "staging", "test" or "dev", from the Pref "apiEnv" that EasterAgg writes;
     * nothing stored means "production".
     */
    public static String getEnv() {
        String env = Pref.getString("apiEnv", "production");
        if (env == null || env.isEmpty()) {
            return "production";
        }
        return env;
    }
}
