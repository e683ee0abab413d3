package lib.base.core.util;

import ui.util.DateUtils;

/**
 * 日期格式化
 */
public class DateUtil {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    public static String format(long millis, String pattern) {
        return DateUtils.formatMillis(millis, pattern);
    }

    /**
     * Formats as "yyyy-MM-dd".
     */
    public static String format(long millis) {
        return DateUtils.formatMillis(millis, DEFAULT_PATTERN);
    }
}
