/*
 * Saves a model bean to Pref as Gson JSON, keyed by its runtime class name, and reads it back or
 * removes it by class. remember() works on an instance, while recall() and forget() take the
 * class. A subclass instance therefore writes the same key that recall uses for that subclass.
 */
package com.bravatro.zoulukanshijie.model;

import android.text.TextUtils;

import com.android.base.helper.Pref;

import lib.base.core.util.JsonUtil;

/**
 * 可以记住的模型：remember() 把自己的 JSON 存进 Pref，键是类名；recall 读回来。
 */
public class BaseVmAndRemember extends BaseVm {

    public void remember() {
        // getClass() gives the subclass name, so each subclass has its own slot, and apply()
        // writes asynchronously.
        Pref.edit().putString(getClass().getName(), JsonUtil.getGson().toJson(this)).apply();
    }

    /**
     * Returns the remembered bean, or null when none was stored or the stored JSON no longer
     * parses.
     */
    public static <T extends BaseVmAndRemember> T recall(Class<T> type) {
        String json = Pref.getString(type.getName(), null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonUtil.getGson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static void forget(Class<? extends BaseVmAndRemember> type) {
        Pref.edit().remove(type.getName()).apply();
    }
}
