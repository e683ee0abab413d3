package app.share.media;

import app.base.lib.net.UrlConfig;

/**
 * 资源（新闻）接口的主机，与 UrlConfig.getApiBaseUrl 是同一个设置。
 */
public class ServerConfig {

    public static String getBaseUrl() {
        return UrlConfig.getApiBaseUrl();
    }
}
