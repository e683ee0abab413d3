package app.share.media;

import android.net.Uri;
import android.text.TextUtils;

import com.android.base.controller.BaseFragment;
import com.bravatro.zoulukanshijie.support_tech.browser.js.JsBridgeData;

import lib.base.core.util.LogUtil;

/**
 * 应用内链接：{@code zoulukanshijie://<func>?参数=值&...}，和 JS 桥消息 {func, params, path} 一一对应，
 * 交给 JsBridgeData 分发（例如 zoulukanshijie://open-web?url=...）。链接没有回复通道，回复只记日志。
 */
public class DeepLinkRouter {
    public static final String SCHEME = "zoulukanshijie";

    /**
     * url 是应用内链接时返回 true；execute 为 true 时同时在 page 上执行它，为 false 时只判断。
     */
    public static boolean handleLink(BaseFragment page, String url, boolean execute) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        if (!SCHEME.equalsIgnoreCase(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
            return false;
        }
        if (execute && page != null) {
            JsBridgeData data = new JsBridgeData(uri.getHost());
            data.path = uri.getPath();
            if (uri.isHierarchical()) {
                for (String key : uri.getQueryParameterNames()) {
                    data.putParam(key, uri.getQueryParameter(key));
                }
            }
            data.dispatch(page, reply -> LogUtil.debug("deep link " + url + " -> " + reply), null);
        }
        return true;
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) return false;
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
