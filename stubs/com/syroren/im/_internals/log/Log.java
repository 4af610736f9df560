// Stand-in for the IM cloud SDK's internal log: writes to android.util.Log.
package com.syroren.im._internals.log;

public final class Log {
    private Log() {
    }

    public static void i(String tag, Object msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Object msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
