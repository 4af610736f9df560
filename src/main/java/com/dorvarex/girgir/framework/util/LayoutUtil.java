/*
 * Layout helpers: right-to-left detection that combines the default locale's direction with the
 * app's manifest RTL flag, and setting a view's left and top margins.
 */
package com.dorvarex.girgir.framework.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import java.util.Locale;

import tv.athena.util.AppContextHolder;

public class LayoutUtil {

    public static boolean isRtlLayout() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL && isRtlSupported();
    }

    /**
     * Null until the first isRtlSupported call, then holds the answer unless reassigned; a failed
     * package lookup is stored as false.
     */
    public static Boolean cachedRtlSupported;

    public static boolean isRtlSupported() {
        if (cachedRtlSupported != null) {
            return cachedRtlSupported;
        }
        try {
            PackageInfo packageInfo = AppContextHolder.getAppContext().getPackageManager().getPackageInfo(AppContextHolder.getAppContext().getPackageName(), 0);
            if ((packageInfo.applicationInfo.flags& ApplicationInfo.FLAG_SUPPORTS_RTL) != 0) {
                cachedRtlSupported = true;
            } else {
                cachedRtlSupported = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            cachedRtlSupported = false;
        }
        return cachedRtlSupported;
    }

    /** Sets the view's left and top margins, in px. */
    public static void setMargins(View view, int left, int top) {
        // A null view, or params without margins such as plain ViewGroup.LayoutParams, makes this
        // a no-op; right and bottom margins are kept as they are.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        // Reassigning the params requests a layout so the new margins take effect.
        view.setLayoutParams(params);
    }
}
