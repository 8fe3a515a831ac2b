/*
 * Returns a random UUID in java.util.UUID's 36-character hyphenated text form.
 */
package kd.eafc.common.util;

/**
 * UUID工具
 */
public class UUID {

    /**
     * 随机UUID字符串
     */
    public static String randomUuid() {
        return java.util.UUID.randomUUID().toString();
    }
}
