/*
 * Turns a push broadcast into a notification. PushIntentHandler.parseMsg reads the message, and
 * nothing is shown when it returns null.
 */
package com.bravatro.zoulukanshijie.support_tech.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravatro.zoulukanshijie.controller.MainActivity;

import task.reward.PushIntentHandler;
import ui.util.NotificationHelper;

/**
 * 推送消息到达（extra data 为 JSON，或 type/title/content/timestamp）：用 NotificationHelper 显示成通知，
 * 点开时原样交给 MainActivity，由 PushIntentHandler 打开 Splash。
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.bravatro.zoulukanshijie.PUSH_MESSAGE";
    public static final String CHANNEL = "push_message_id";
    public static final int NOTIFICATION_ID = 1002;

    @Override
    public void onReceive(Context context, Intent intent) {
        PushMsg msg = PushIntentHandler.parseMsg(intent);
        if (msg == null) return;
        // All the original extras are copied so MainActivity can parse the same message again when
        // the notification is tapped.
        Intent open = new Intent(context, MainActivity.class).putExtras(intent);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and delivers the intent to it
        // instead of stacking a new one.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A fixed request code with FLAG_UPDATE_CURRENT means a newer push replaces the extras of
        // the earlier pending intent.
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, open, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper.create(context, CHANNEL, NOTIFICATION_ID).setContent(msg.title, msg.content, pending).show(false);
    }
}
