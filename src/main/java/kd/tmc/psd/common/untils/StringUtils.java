/*
 * A null-safe test that a string has at least one character.
 */
package kd.tmc.psd.common.untils;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
