package modules.app.core.helper.common;

import app.base.lib.net.UrlConfig;

/**
 * H5 页面地址: the pages lie under h5/ on the API host (a setting, see UrlConfig); bundled pages in assets/web/.
 */
public class WebUrls {

    public static String buildUrl(String page) {
        return UrlConfig.getApiBaseUrl() + "h5/" + page;
    }

    public static String buildTestUrl(String page) {
        return UrlConfig.getSecondaryBaseUrl() + "h5/" + page;
    }

    public static String createLocal(String page) {
        return "file:///android_asset/web/" + page;
    }
}
