package lib.common.base.util;

import java.text.DecimalFormat;

/**
 * 金额格式化
 */
public class MoneyFormat {

    /**
     * Yuan with two decimals: 1.2345 becomes "1.23".
     */
    public static String format(float yuan) {
        return format("0.00", yuan);
    }

    public static String format(String pattern, float value) {
        return new DecimalFormat(pattern).format(value);
    }

    /**
     * An amount in ten-thousandths of a yuan, as yuan with the unit: 12345 becomes "1.23元".
     */
    public static String format(int amount) {
        return format(amount / 10000f) + "元";
    }
}
