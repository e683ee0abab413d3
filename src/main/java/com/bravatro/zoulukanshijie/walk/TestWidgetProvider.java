/*
 * Home-screen widget provider: on each update it builds one RemoteViews from the widget_walk
 * layout, makes its image open MainActivity when tapped, and pushes that same view to every widget
 * id passed in. The remaining overrides only call the superclass, so deletion, enabling,
 * disabling, option changes and restore events add no behavior of their own.
 */
package com.bravatro.zoulukanshijie.walk;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.controller.MainActivity;

/**
 * Implementation of App Widget functionality.
 */
public class TestWidgetProvider extends AppWidgetProvider {

    /**
     * Replaced with a fresh RemoteViews on every onUpdate call; nothing else in this class reads
     * it.
     */
    public RemoteViews remoteViews;

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches widget broadcasts to the callbacks in this class, so onUpdate
        // is reached through this call.
        super.onReceive(context, intent);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        /**
         * 1.实现点击跳转
         */
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_walk);
        // Explicit intent to MainActivity; the PendingIntent wrapping it is what the widget host
        // fires when the image is tapped.
        Intent intent = new Intent(context, MainActivity.class);
        // 创建PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        // 点击图片的时候跳转到指定页面
        remoteViews.setOnClickPendingIntent(R.id.iv_widget, pendingIntent);
        // 更新小部件
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId,remoteViews); // Instruct the widget manager to update the widget
        }
    }
}
