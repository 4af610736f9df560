// Stand-in for the crash reporting SDK (com.yy.sdk.crashreport), which no registry serves.
package com.yy.sdk.crashreport;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ReportUtils {
    private ReportUtils() {
    }

    public static String getStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
