/*
 * Checks the app's background features through the platform services that Robolectric shadows:
 * notifications, sensors, app widgets, broadcasts, location, alarms, the download manager and the
 * window manager. Most tests first reach Home so the app has started the feature. They then act on
 * a shadow, for example by sending a sensor event, firing an alarm or setting download progress,
 * and read back what the app posted. The helpers find views by text in the activity's window, tap
 * their clickable parent, and collect the ImageViews of a list row.
 */
package com.bravatro.zoulukanshijie;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.base.helper.Pref;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.MainActivity;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.splash.Splash;
import com.bravatro.zoulukanshijie.support_tech.push.PushReceiver;
import com.bravatro.zoulukanshijie.walk.PinnedReceiver;
import com.bravatro.zoulukanshijie.walk.TestWidgetProvider;
import com.meltezo.trends.TrendsAdapter;
import com.meltezo.trends.TrendsPage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubs.server.User;
import task.reward.RewardScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's background parts (notifications, widget, receivers, push, location, OAID, reward slots, the local
 * trends database, the download float), each from where the running app starts it.
 */
public class BackgroundTest extends AppTestBase {
    /**
     * Shared by all tests, so broadcasts, widgets and system services all go through the one
     * application object.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void residentNotificationShowsTodayStepsAndFollowsEachStepChange() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The step counter sensor must exist before home(), so that it is there when the app looks
        // it up.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        home();
        // The resident notification is posted during start-up on its own channel, and flagged
        // ongoing and no-clear so the user cannot dismiss it.
        Notification resident = shadowOf(notifications).getNotification(App.RESIDENT_NOTIFICATION_ID);
        assertEquals(App.RESIDENT_CHANNEL, resident.getChannelId());
        assertTrue((resident.flags & Notification.FLAG_NO_CLEAR) != 0 && (resident.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        App.startStepCounter();
        Sensor counter = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // The readings are 10000 and then 13000. The notification shows the difference, 3000,
        // followed by two further figures that the app derives.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{10000}).build());
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{13000}).build());
        idle();
        Notification updated = shadowOf(notifications).getNotification(App.RESIDENT_NOTIFICATION_ID);
        // apply inflates the RemoteViews into real views, so texts() can read them.
        View view = updated.contentView.apply(app, null);
        assertEquals(List.of("3000", "100.0", "1.5"), texts(view));
    }

    @Test
    public void widgetTapOpensTheApp() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates the widget with the walk layout. Tapping its image must start MainActivity,
        // which shows up as the next activity started on the application.
        int id = widgets.createWidget(TestWidgetProvider.class, R.layout.widget_walk);
        widgets.getViewFor(id).findViewById(R.id.iv_widget).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pinnedShortcutIsConfirmed() {
        // An explicit broadcast to the receiver class; it only shows a toast.
        app.sendBroadcast(new Intent(app, PinnedReceiver.class));
        idle();
        assertEquals("固定快捷方式成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushMessageIsNotifiedAndItsTapOpensSplash() {
        home();
        // The payload is a JSON string in the "data" extra, and its type decides whether the push
        // is shown.
        app.sendBroadcast(new Intent(PushReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("data", "{\"type\":\"walk\",\"title\":\"步数奖励到了\",\"content\":\"快来领取今天的金币\"}"));
        idle();
        Notification push = shadowOf(notifications).getNotification(PushReceiver.NOTIFICATION_ID);
        assertEquals("步数奖励到了", push.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快来领取今天的金币", push.extras.getString(Notification.EXTRA_TEXT));
        // Handing the notification's saved intent to the running activity replays the tap, and the
        // app restarts its flow at Splash.
        controller.newIntent(shadowOf(push.contentIntent).getSavedIntent());
        assertTrue(top().toString(), top() instanceof Splash);
    }

    @Test
    public void pushWithoutTypeIsNeitherNotifiedNorOpened() {
        Home home = home();
        // This push has only a title extra and no data JSON, so it has no type and nothing is
        // notified.
        app.sendBroadcast(new Intent(PushReceiver.ACTION).setPackage(app.getPackageName()).putExtra("title", "无类型"));
        idle();
        assertNull(shadowOf(notifications).getNotification(PushReceiver.NOTIFICATION_ID));
        // Even when delivered straight to the activity, data without a type leaves Home on top.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("data", "{\"title\":\"无类型\"}"));
        idle();
        assertEquals(home, top());
    }

    @Test
    public void requestsCarryTheLocationFixAndTheOaid() {
        // Permissions and the last known fix are set before home(), so they are in place before
        // the app's first requests go out.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        home();
        User user = server.user(App.user().getAccessKey());
        // The server stores the fix as latitude and longitude joined by a comma.
        assertEquals("31.25,121.5", user.gps);
        // The app's OAID has 36 characters and is kept in the "oaid" preference, and the server
        // receives that same value.
        assertEquals(36, user.oaid.length());
        assertEquals(Pref.getString("oaid", ""), user.oaid);
    }

    @Test
    public void rewardSlotsAreScheduledDailyAndEachOrdersItsRewards() {
        // No launch happens here: the alarms were already scheduled when the application started.
        // Each alarm carries its slot as "HH:mm" in the "slot" extra.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<String> slots = new ArrayList<>();
        ShadowAlarmManager.ScheduledAlarm evening = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            String slot = shadowOf(alarm.operation).getSavedIntent().getStringExtra("slot");
            slots.add(slot);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // The trigger time, read in local time, must match the slot's own hour and minute.
            assertEquals(slot, String.format(Locale.US, "%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
            // A trigger may lie at most one minute in the past.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() - 60000);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            if (slot.equals("18:00")) evening = alarm;
        }
        Collections.sort(slots);
        assertEquals(List.of("08:00", "09:50", "12:30", "18:00", "20:30"), slots);

        // Firing the 18:00 alarm makes RewardScheduler build that slot's queue, which must hold 2,
        // 1, 3 and 4 in that order.
        alarms.fireAlarm(evening);
        idle();
        assertEquals(List.of(2, 1, 3, 4), RewardScheduler.getInstance().rewardQueue);
    }

    @Test
    public void trendsPageShowsTheShippedTrendsWithImagesAndComments() {
        home();
        tap("我的");
        tap("动态");
        assertTrue(top() instanceof TrendsPage);
        RecyclerView list = ((TrendsPage) top()).list;
        // The three trends come from the local database shipped with the app. They load off the
        // main thread, hence waitUntil.
        waitUntil("the trends", () -> list.getAdapter().getItemCount() == 3);
        List<List<String>> rows = new ArrayList<>();
        List<Integer> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Scrolling each position into view makes the RecyclerView bind it, so its holder can
            // be read.
            list.scrollToPosition(i);
            idle();
            TrendsAdapter.TrendHolder row = (TrendsAdapter.TrendHolder) list.findViewHolderForAdapterPosition(i);
            rows.add(texts(row.itemView));
            List<ImageView> pictures = imageViews(row.images);
            // Pictures load asynchronously, so the test waits until every picture in the row and
            // the portrait have a drawable.
            waitUntil("the pictures", () -> pictures.stream().allMatch(v -> v.getDrawable() != null)
                    && row.portrait.getDrawable() != null);
            images.add(pictures.size());
        }
        assertEquals(List.of(
                List.of("晨跑的小林", "早上沿江走了一万二千步，太阳刚出来，空气特别好。", "阿杰：好早！明天一起？\n晨跑的小林 回复 阿杰：六点江边见"),
                List.of("阿杰", "下班走路回家，顺手拍了晚霞。"),
                List.of("走路达人王姐", "连续打卡三十天，今天爬山两万步。", "晨跑的小林：厉害，向王姐学习")), rows);
        // The rows carry 2, 1 and 4 pictures.
        assertEquals(List.of(2, 1, 4), images);
    }

    @Test
    public void apkDownloadShowsItsProgressFloatUntilDone() {
        // A latest version newer than the app's makes start-up show the update dialog.
        server.state().latestVersion = "1.1.0";
        home();
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The download float is added to the activity's window manager, and its title is the app
        // name plus the version.
        View window = floats().get(0);
        assertEquals("走路看世界app-1.1.0.apk", ((TextView) window.findViewById(R.id.tv_title)).getText().toString());
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
        // 500 of 2000 bytes is 500 * 100 / 2000 = 25 %.
        download.setTotalSize(2000);
        download.setBytesSoFar(500);
        // A second of looper time is enough for the float to read the request again and update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(25, ((ProgressBar) window.findViewById(R.id.progress_bar)).getProgress());
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the download succeeds, the float removes itself from the window manager.
        assertEquals(List.of(), floats());
    }

    /** Taps the visible view showing text (or its clickable parent), as a user does. */
    private void tap(String text) {
        // Searches the whole decor view, so text anywhere in the activity's window is found.
        View view = find(controller.get().getWindow().getDecorView(), text);
        assertNotNull("no " + text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares directly against the CharSequence that getText returns.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<ImageView> imageViews(View view) {
        List<ImageView> out = new ArrayList<>();
        // Recurses through every group, so pictures nested at any depth are counted.
        if (view instanceof ImageView) out.add((ImageView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(imageViews(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
