package app.base.lib.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数构建器
 * <p>
 * Null values are kept as given; Retrofit rejects them in a query or field map.
 */
public class ParamBuilder {
    private final Map<String, Object> params = new HashMap<>();

    public static ParamBuilder create() {
        return new ParamBuilder();
    }

    public ParamBuilder put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Map<String, Object> build() {
        return params;
    }
}
