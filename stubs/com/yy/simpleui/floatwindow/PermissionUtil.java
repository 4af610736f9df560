// Stand-in for the simpleui float-window library (com.yy.simpleui.floatwindow), which no registry
// serves: whether the app may draw over other apps.
package com.yy.simpleui.floatwindow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class PermissionUtil {
    private PermissionUtil() {
    }

    public static boolean hasPermission(Context context) {
        if (context == null) return false;
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
