/*
 * Null-safe emptiness checks; isNotEmpty is the exact negation of isEmpty, so null counts as empty
 * for both.
 */
package lib.base.core.tools;

import java.util.Collection;

/**
 * 集合工具
 */
public class ListUtils {

    /**
     * True for null or an empty collection.
     */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }
}
