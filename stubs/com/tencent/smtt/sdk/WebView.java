// Stand-in for the X5 web engine SDK (com.tencent.smtt): no X5 core ships here, so there is no
// X5 crash to report.
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebView {
    public static String getCrashExtraMessage(Context context) {
        return null;
    }
}
