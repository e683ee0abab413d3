/*
 * Shared helpers for API clients. They prefix a path with one of three configured base URLs and
 * create Retrofit service proxies from the common provider.
 */
package app.remote.api;

import app.share.media.ServerConfig;
import app.base.lib.net.RetrofitProvider;
import app.base.lib.net.UrlConfig;

public class BaseApi {

    public static String buildApiUrl(String path) {
        return UrlConfig.getApiBaseUrl() + path;
    }

    public static String buildSecondaryUrl(String path) {
        return UrlConfig.getSecondaryBaseUrl() + path;
    }

    public static String buildResourceUrl(String path) {
        return ServerConfig.getBaseUrl() + path;
    }

    /**
     * 创建Service
     *
     * @param serviceClass Class<T>
     * @param <T>          T
     * @return T
     */
    public <T> T createService(Class<T> serviceClass) {
        // Callers in this package ask for the proxy again on every request instead of caching it.
        return RetrofitProvider.getInstance().create(serviceClass);
    }
}
