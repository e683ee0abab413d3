/*
 * Full-screen web page with helpers for app-promotion pages. checkAppInstall() turns a list of
 * package names into a JSON map of installed flags. downloadApk() passes an install package url to
 * DownloadManager, and openApp() launches an installed app. packageNames() accepts a JSON array or
 * a comma list, and isInstalled() asks PackageManager about each name.
 */
package com.bravatro.zoulukanshijie.support_tech.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import lib.base.common.utils.download.DownloadManager;
import lib.base.core.util.LogUtil;
import lib.base.core.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 推广其他应用的 H5 页面（无标题栏）：查询是否已安装、下载安装包、打开应用。
 */
public class BrowserNoBarLeadApp extends BrowserNoActionBar {

    public static BrowserNoBarLeadApp newInstance(String url) {
        return withUrl(new BrowserNoBarLeadApp(), url);
    }

    /**
     * dataJson 是包名列表：JSON 数组（元素为包名，或带 pkgName 的对象），或逗号分隔的包名。
     * 返回 JSON 对象 {"包名": true/false, ...}，true 表示已安装。
     */
    public String checkAppInstall(String dataJson) {
        // Example: "a.b, c.d" gives {"a.b":true,"c.d":false} when only a.b is installed. An empty
        // or unparsable input gives {}, and a repeated name just overwrites the same key.
        JSONObject result = new JSONObject();
        for (String pkgName : packageNames(dataJson)) {
            try {
                result.put(pkgName, isInstalled(pkgName));
            } catch (JSONException e) {
                LogUtil.error(e.toString());
            }
        }
        return result.toString();
    }

    /** 交给系统下载管理器下载安装包（appLogo 暂不使用） */
    public void downloadApk(String url, String appName, String appLogo) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show("下载地址无效");
            return;
        }
        ToastUtil.show("开始下载" + (appName == null ? "" : appName));
        DownloadManager.getInstance().download(url);
    }

    public void openApp(String pkgName) {
        Context context = getContext();
        if (context == null || TextUtils.isEmpty(pkgName)) return;
        // This is null both when the package is absent and when it has no launcher activity; the
        // same toast covers both cases.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            ToastUtil.show("还没有安装这个应用");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private boolean isInstalled(String pkgName) {
        Context context = getContext();
        // With no context the fragment is detached, and the app is reported as not installed.
        if (context == null) return false;
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static List<String> packageNames(String data) {
        List<String> names = new ArrayList<>();
        if (TextUtils.isEmpty(data)) return names;
        String text = data.trim();
        // A leading [ selects JSON parsing; anything else is split on commas.
        if (text.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Object elements give their pkgName and other elements their string form; a
                    // malformed array yields no names at all.
                    addName(names, item != null ? item.optString("pkgName") : array.optString(i));
                }
            } catch (JSONException e) {
                LogUtil.error(e.toString());
            }
        } else {
            for (String name : text.split(",")) {
                addName(names, name);
            }
        }
        return names;
    }

    private static void addName(List<String> names, String name) {
        // Blank entries are dropped and names are trimmed, so " a.b ,," yields just a.b.
        if (name != null && !name.trim().isEmpty()) {
            names.add(name.trim());
        }
    }
}
