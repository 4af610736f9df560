/*
 * String helpers: null-aware equality with optional case folding, truncation with an ellipsis, and
 * pair formatting.
 */
package com.dorvarex.girgir.framework.util;

import android.text.TextUtils;
import android.util.Pair;

public class StringUtil2 {

    public static boolean equalsOptionalCase(final String a, final String b, final boolean ignoreCase) {
        if (a == null || b == null) {
            // Two nulls count as equal; one null is never equal to a string.
            return a == null && b == null;
        }
        if (ignoreCase) {
            return a.equalsIgnoreCase(b);
        } else {
            return a.equals(b);
        }
    }

    public static String truncate(final String s, final int length) {
        if (!TextUtils.isEmpty(s) && s.length() > length) {
            // Keeps length-1 characters plus three dots, so "abcdef" with 4 gives "abc..."; null,
            // empty and short-enough strings come back unchanged.
            return s.substring(0, length-1) + "...";
        }
        return s;
    }

    public static <A, B> String pairToString(final Pair<A, B> pair) {
        return pair.first + ":" + pair.second;
    }

}
