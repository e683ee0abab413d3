package app.share.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.android.base.application.BaseApp;
import com.android.base.helper.Pref;
import com.bravatro.zoulukanshijie.R;

import java.util.Calendar;
import java.util.TimeZone;

import lib.base.core.util.LogUtil;

/**
 * 系统日历里的每日签到提醒（需要日历读写权限）。事件 id 存在 Pref，-1 表示没有。
 */
public class CalendarReminder {
    private static final String KEY_EVENT_ID = "reminderEventId";
    private static final String ACCOUNT_NAME = "zoulukanshijie";
    /** 每天提醒的时刻 */
    private static final int REMIND_HOUR = 9;

    /** 当前提醒事件的 id，-1 表示没有 */
    public static long reminderEventId = loadEventId();

    /** 日历里还有这个事件（未删除）时为 true */
    public static boolean hasEvent(long eventId) {
        if (eventId < 0) return false;
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        try (Cursor cursor = resolver().query(uri, new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.DELETED + "=0", null, null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            LogUtil.error("calendar query " + e);
            return false;
        }
    }

    /**
     * 加一个每天 REMIND_HOUR 点、准时提醒的重复事件，记下它的 id。成功时返回 true。
     */
    public static boolean addDailyReminder() {
        try {
            long calendarId = calendarId();
            if (calendarId < 0) return false;
            Context context = BaseApp.instance();
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, REMIND_HOUR);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            if (start.getTimeInMillis() < System.currentTimeMillis()) {
                start.add(Calendar.DAY_OF_MONTH, 1);
            }

            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, context.getString(R.string.calendar_reminder_title));
            event.put(CalendarContract.Events.DESCRIPTION, context.getString(R.string.calendar_reminder_desc));
            event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
            event.put(CalendarContract.Events.DURATION, "PT10M");
            event.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            Uri eventUri = resolver().insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) return false;
            long eventId = ContentUris.parseId(eventUri);

            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminder.put(CalendarContract.Reminders.MINUTES, 0);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);

            saveEventId(eventId);
            return true;
        } catch (Exception e) {
            LogUtil.error("calendar insert " + e);
            return false;
        }
    }

    public static void deleteEvent(long eventId) {
        if (eventId >= 0) {
            try {
                resolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
            } catch (Exception e) {
                LogUtil.error("calendar delete " + e);
            }
        }
        if (eventId == reminderEventId) {
            saveEventId(-1);
        }
    }

    // 第一个可写的日历；没有时建一个本地日历
    private static long calendarId() {
        String[] projection = {CalendarContract.Calendars._ID};
        String selection = CalendarContract.Calendars.VISIBLE + "=1 AND "
                + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=" + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR;
        try (Cursor cursor = resolver().query(CalendarContract.Calendars.CONTENT_URI, projection, selection, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        Context context = BaseApp.instance();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, context.getString(R.string.app_name));
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFFFF7A1A);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // 本地日历只能以同步适配器身份创建
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri created = resolver().insert(uri, values);
        return created == null ? -1 : ContentUris.parseId(created);
    }

    private static ContentResolver resolver() {
        return BaseApp.instance().getContentResolver();
    }

    private static long loadEventId() {
        try {
            return Long.parseLong(Pref.getString(KEY_EVENT_ID, "-1"));
        } catch (Exception e) {
            return -1;
        }
    }

    private static void saveEventId(long eventId) {
        reminderEventId = eventId;
        Pref.edit().putString(KEY_EVENT_ID, String.valueOf(eventId)).apply();
    }
}
