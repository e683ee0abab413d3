/*
 * Formats the current time or an epoch-millisecond value with a pattern the caller supplies,
 * building a new SimpleDateFormat on each call. An invalid pattern throws IllegalArgumentException
 * from the constructor.
 */
package ui.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String formatCurrentTime(String format) {
        Date date = new Date();
        return new SimpleDateFormat(format).format(date);
    }

    public static String formatMillis(long millisecond, String format) {
        // The long goes through Format.format(Object), which accepts a Number as milliseconds, so
        // this gives the same text as formatMillisAsDate.
        return new SimpleDateFormat(format).format(millisecond);
    }

    public static String formatMillisAsDate(long millisecond, String format) {
        Date date = new Date(millisecond);
        return new SimpleDateFormat(format).format(date);
    }
}
