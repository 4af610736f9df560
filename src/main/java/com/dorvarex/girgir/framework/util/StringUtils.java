/*
 * Provides identity, which returns its argument unchanged, null included.
 */
package com.dorvarex.girgir.framework.util;

public class StringUtils {


    public static String identity(String s) {
        return s;
    }
}
