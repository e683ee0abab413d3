/*
 * Builds and posts one notification at a time. create resolves a context and the system
 * NotificationManager. setCustomViews or setContent then builds a NotificationCompat builder,
 * first creating the channel on Android O and later. show or notifyNow posts the result under the
 * helper's id. show does nothing until a set method has run, and calling a set method again
 * replaces the builder rather than adding to it.
 */
package ui.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.base.application.BaseApp;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.application.App;

public class NotificationHelper {


    public int notificationId;
    public String channelId;
    public Notification notification;
    public NotificationManager manager;
    public Context context;


    public NotificationCompat.Builder builder;

    /**
     * A null context falls back to the application instance. Helpers sharing a notificationId
     * replace each other's notification.
     */
    public static NotificationHelper create(Context context, String channelId, int notificationId) {
        context = context != null ? context : BaseApp.instance();

        NotificationHelper helper = new NotificationHelper();
        // The manager comes from the application context, while the builders below use the context
        // as passed.
        helper.manager = (NotificationManager) (context.getApplicationContext())
                .getSystemService(Context.NOTIFICATION_SERVICE);
        helper.notificationId = notificationId;
        helper.context = context;
        helper.channelId = channelId;

        return helper;
    }


    public NotificationHelper setCustomViews(PendingIntent pendingIntent, RemoteViews... views) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Runs on every call; creating a channel whose id already exists does not add a second
            // one.
            createChannel(channelId);
            builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.app_logo)// 设置小图标
                    .setContentIntent(pendingIntent);// 设置点击通知跳转的页面
        } else {
            // Before O there are no channels, so the quiet settings go on the builder instead: a
            // zero-length vibration pattern and no sound.
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.app_logo)
                    .setVibrate(new long[]{0})
                    .setSound(null)
                    .setContentIntent(pendingIntent);
        }

        // views must hold at least two elements, with index 0 as the collapsed view and index 1 as
        // the expanded one; fewer throws ArrayIndexOutOfBoundsException, and a null element is
        // simply skipped.
        if (views[1] != null)
            builder.setCustomBigContentView(views[1]);
        if (views[0] != null)
            builder.setCustomContentView(views[0]);

        return this;
    }

    public NotificationHelper setContent(String title, String content, PendingIntent intent) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createChannel(channelId);
            // The large icon is set only on this path, so before O the notification shows just the
            // small icon; auto-cancel removes it when tapped.
            builder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(title)// 设置标题
                    .setContentText(content)// 设置内容
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.mipmap.app_icon))
                    .setSmallIcon(R.mipmap.app_logo)// 设置小图标
                    .setContentIntent(intent);// 设置点击通知跳转的页面
        } else {
            builder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)// 设置标题
                    .setContentText(content)// 设置内容
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.app_logo)// 设置小图标
                    .setContentIntent(intent);// 设置点击通知跳转的页面
        }
        return this;
    }

    @SuppressLint("NewApi")
    public void createChannel(String channelId) {
        // Every channel gets the same visible name, with the channel id reused as its description.
        // Once a channel exists, the system keeps the user-facing settings it was created with, so
        // changes here reach only ids not yet created on a device.
        NotificationChannel channel = new NotificationChannel(channelId, "消息通知", NotificationManager.IMPORTANCE_DEFAULT);
        //如果传入为常驻
        if (channelId.equals(App.RESIDENT_CHANNEL)) {
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
        }
        channel.setDescription(channelId);
        this.manager.createNotificationChannel(channel);
    }

    /**
     * isPermanent adds the no-clear, ongoing and foreground-service flags so the user cannot swipe
     * the notification away. Both branches post under the same id, replacing any earlier
     * notification with that id.
     */
    public void show(boolean isPermanent) {
        if (builder == null || manager == null) return;

        if (isPermanent) {
            notification = builder.build();
            if (notification == null) return;

            notification.flags |= Notification.FLAG_NO_CLEAR
                    | Notification.FLAG_FOREGROUND_SERVICE
                    | Notification.FLAG_ONGOING_EVENT;

            manager.notify(notificationId, notification);
        } else {
            notifyNow(builder.build());
        }
    }

    /**
     * Posts the notification it is given under this helper's id, and skips silently when there is
     * no manager.
     */
    public final void notifyNow(Notification notification) {
        if (manager != null) {
            manager.notify(notificationId, notification);
        }
    }
}
