/*
 * Holds precompiled patterns for CJK ideographs, letter-only strings and digits. containsDigit
 * uses find, so a single ASCII digit anywhere returns true, and a null value throws
 * NullPointerException from matcher.
 */
package ui.util;

import java.util.regex.Pattern;

/**
 * Java regex 的辅助工具
 */
public class RegexUtils {

    // 匹配汉字，不包含其他字符
    public static final Pattern CHINESE_CHARS = Pattern.compile("[\u4E00-\u9FA5]");
    /**
     * Anchored at both ends, so the whole string must be ASCII letters, and an empty string fails.
     */
    public static final Pattern LETTERS_ONLY = Pattern.compile("^[A-Za-z]+$");
    public static final Pattern DIGITS = Pattern.compile("[0-9]");

    public static boolean containsDigit(String value) {
        return DIGITS.matcher(value).find();
    }
}
