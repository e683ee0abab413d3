/*
 * Records the Application in onCreate so static helpers such as Pref can reach a Context;
 * instance() returns null before that runs.
 */
package com.android.base.application;

import android.app.Application;

/**
 * 进程内唯一的 Application，onCreate 时记下自己。
 */
public class BaseApp extends Application {
    private static BaseApp instance;

    public static BaseApp instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
