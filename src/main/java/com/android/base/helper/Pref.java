/*
 * Static access to the app's default preferences file, resolved through BaseApp on every call. It
 * needs BaseApp.onCreate to have run, otherwise prefs() dereferences a null context.
 */
package com.android.base.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.base.application.BaseApp;

/**
 * 应用默认 SharedPreferences 的静态封装。
 */
public final class Pref {

    private Pref() {
    }

    public static SharedPreferences.Editor edit() {
        // Changes made through the returned editor are saved only after apply() or commit().
        return prefs().edit();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    // 与 PreferenceManager.getDefaultSharedPreferences 同一个文件
    private static SharedPreferences prefs() {
        Context context = BaseApp.instance();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
