/*
 * Holds one process-wide static string, null until setValue runs, read and written without
 * synchronization.
 */
package com.dorvarex.girgir.framework.util;

public class StringHolder {
    public static String value;

    // 获取静态变量的值
    public static String getValue() {
        return value;
    }

    // 设置静态变量的值
    public static void setValue(String newValue) {
        value = newValue;
    }
}
