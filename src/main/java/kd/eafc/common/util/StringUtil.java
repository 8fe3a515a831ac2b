/*
 * Null-tolerant string checks. null counts as empty or blank, equals treats two nulls as equal,
 * and contains is false when either argument is null. The Object overload of isNotEmpty also
 * checks character sequences, collections, maps and arrays for emptiness.
 */
package kd.eafc.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * The overload is chosen by the argument's static type. A String argument calls this method
     * and an Object argument calls the one below; both give the same answer for a string.
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 对象非空：null、空字符串、空集合、空Map、空数组均视为空
     */
    public static boolean isNotEmpty(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() > 0;
        }
        if (obj instanceof Collection) {
            return !((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return !((Map<?, ?>) obj).isEmpty();
        }
        // Reflection covers primitive arrays too, so new int[0] counts as empty.
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) > 0;
        }
        // Any other object counts as non-empty, even the number 0.
        return true;
    }

    public static boolean isBlank(String str) {
        // trim removes only characters up to U+0020, so "\t\n" is blank but a non-breaking space
        // is not.
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean contains(String str, String searchStr) {
        // An empty search string gives true for any non-null str.
        return str != null && searchStr != null && str.contains(searchStr);
    }
}
