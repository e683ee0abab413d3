/*
 * Shared singleton that exposes the current local date as a yyyyMMdd integer.
 */
package base.app.util.time;

import java.util.Calendar;

/**
 * 时间工具
 */
public class TimeHelper {

    public static TimeHelper instance = new TimeHelper();

    public static TimeHelper getInstance() {
        return instance;
    }

    /**
     * 今天的日期数字 yyyyMMdd（本地时区），如 2024-03-05 为 20240305；换天即变。
     */
    public int currentDay() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1. The resulting integers sort in date order,
        // so two days can be compared directly.
        return calendar.get(Calendar.YEAR) * 10000
                + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
