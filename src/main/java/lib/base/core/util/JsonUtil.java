package lib.base.core.util;

import com.google.gson.Gson;

/**
 * 共享的 Gson 实例
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
