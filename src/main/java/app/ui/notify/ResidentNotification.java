/*
 * Builds and refreshes an ongoing notification with custom small and big layouts that show a gold
 * count, a distance and a time, and open MainActivity when tapped. show must run first: it stores
 * the context, id and tap intent that update reuses, derives distance and time from gold, fills
 * the views and posts them through NotificationHelper. Each refresh rebuilds both RemoteViews
 * before posting again.
 */
package app.ui.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.RemoteViews;

import app.share.media.stat.EventTracker;
import base.common.Factory;
import lib.base.core.util.AppConfig;
import app.base.lib.helper.SpanBuilder;

import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.controller.MainActivity;
import com.tencent.bugly.crashreport.CrashReport;
import ui.util.NotificationHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ResidentNotification {

    /**
     * The Bundle is ignored, and each call returns a new empty instance that needs show before
     * update.
     */
    public static Factory<ResidentNotification> FACTORY = new Factory<ResidentNotification>() {
        @Override
        public ResidentNotification create(Bundle b) {
            return new ResidentNotification();
        }
    };

    public int notificationId;
    public Context context;
    public RemoteViews smallView;
    public RemoteViews bigView;
    public PendingIntent contentIntent;

    public void show(Context context, String channelId, int notificationId, int gold) {
        this.context = context;
        this.notificationId = notificationId;

        String packageName = context.getPackageName();
        smallView = new RemoteViews(packageName, R.layout.notification_resident_small);
        bigView = new RemoteViews(packageName, R.layout.notification_resident_big);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A time-stamped action makes this Intent differ from those of earlier show calls, so with
        // request code 0 and FLAG_UPDATE_CURRENT a PendingIntent built for an older action is not
        // reused.
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        smallView.setOnClickPendingIntent(R.id.nf_r_s_grid, contentIntent);
        bigView.setOnClickPendingIntent(R.id.nf_r_s_grid, contentIntent);

        // Example: gold 6000 gives 200.0 for kilometre and 3.0 for time.
        float kilometre = gold / 30f;
        float time = gold / 2000f;
        updateViews(gold, kilometre, time);

        postNotification(context, channelId, notificationId);

        if (AppConfig.isEnabled()) {
            EventTracker.trackClick("", "", "");
        }
    }

    /**
     * Needs a prior show, because it reuses the stored context, id and contentIntent. It always
     * posts on the fixed channel "resident_notification_id", not the one passed to show.
     */
    public void update(int gold, float kilometre, float time) {
        updateViews(gold, kilometre, time);

        postNotification(context, "resident_notification_id", notificationId);
    }

    public void postNotification(Context context, String channelId, int notificationId) {
        NotificationHelper helper = NotificationHelper.create(context, channelId, notificationId);
        helper.setCustomViews(contentIntent, smallView, bigView);
        helper.show(true);
    }

    /**
     * 每次刷新都重新创建 views，再设点击并写入步数、公里数和时长
     */
    public final synchronized void updateViews(int gold, float kilometre, float time) {
        // US symbols force a '.' separator so that Float.parseFloat accepts the text. The round
        // trip rounds to two places: 6.6666665 becomes 6.67, and 0.5 formats as ".50" and parses
        // back to 0.5.
        DecimalFormat twoDecimals = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        String formatted = twoDecimals.format(kilometre);
        kilometre = Float.parseFloat(formatted);
        formatted = twoDecimals.format(time);
        time = Float.parseFloat(formatted);

        try {
            int valueSize = 16;
            // New views start without the earlier actions, so the click intent must be set again
            // on both.
            smallView = new RemoteViews(context.getPackageName(), R.layout.notification_resident_small);
            bigView = new RemoteViews(context.getPackageName(), R.layout.notification_resident_big);
            smallView.setOnClickPendingIntent(R.id.nf_r_s_grid, contentIntent);
            bigView.setOnClickPendingIntent(R.id.nf_r_s_grid, contentIntent);

            // gold
            String gStr = gold + "";
            // Only the last character gets size 12, for example the final "0" of "6000".
            SpannableString gSpan = SpanBuilder.of(gStr)
                    .size(12, gStr.length() - 1, gStr.length())
                    .build();
            smallView.setTextViewText(R.id.nf_r_s_gold, gSpan);
            bigView.setTextViewText(R.id.nf_r_s_gold, gSpan);

            // kilometre
            String kStr = kilometre + "";
            // The span covers all but the last two characters, so "200.0" gets "200" enlarged and
            // bold.
            SpannableString kSpan = SpanBuilder.of(kStr)
                    .size(valueSize, 0, kStr.length() - 2)
                    .bold(0, kStr.length() - 2)
                    .build();
            smallView.setTextViewText(R.id.nf_r_s_kilometre, kSpan);
            bigView.setTextViewText(R.id.nf_r_s_kilometre, kSpan);

            //time
            String tStr = time + "";
            SpannableString hSpan = SpanBuilder.of(tStr)
                    .size(valueSize, 0, tStr.length() - 2)
                    .bold(0, tStr.length() - 2)
                    .build();
            smallView.setTextViewText(R.id.nf_r_s_time, hSpan);
            bigView.setTextViewText(R.id.nf_r_s_time, hSpan);

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }
}
