/*
 * Builds toasts on the application context and shows them; every showToast path and its aliases
 * centers the toast and uses LENGTH_SHORT, differing only in whether the text is a string or a
 * resource id.
 */
package com.dorvarex.girgir.framework.util;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import tv.athena.util.AppContextHolder;

public class ToastUtil {

    public static Toast createToast(final Context context, final String text, final int duration) {
        if (isApi25()) {
            return Toast.makeText(context, text, duration);
        } else {
            return Toast.makeText(context, text, duration);
        }
    }

    /**
     * @param duration       {@link Toast#LENGTH_SHORT} & {@link Toast#LENGTH_LONG}
     */
    public static Toast createToastWithGravity(final String text, boolean centerInScreen, int duration) {
        Toast toast = createToast(AppContextHolder.appContext, text, duration);
        if (centerInScreen) {
            // Gravity CENTER with zero offsets places the toast in the middle of the screen;
            // otherwise the system's default position is kept.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        return toast;
    }

    public static void showToast(final int messageResId) {
        // The resource id is resolved through the application context, so an unknown id throws
        // Resources.NotFoundException before any toast is built.
        Toast toast = createToastWithGravity(AppContextHolder.appContext.getString(messageResId), true, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(final String message) {
        Toast toast = createToastWithGravity(message, true, Toast.LENGTH_SHORT);
        toast.show();
    }

    // The callers' other names for the two toasts above.
    public static void showShortToast(final String message) { showToast(message); }

    public static void show(final String message) { showToast(message); }

    public static void info(final String message) { showToast(message); }

    public static void showToastRes(final int messageResId) { showToast(messageResId); }

    public static void showRes(final int messageResId) { showToast(messageResId); }

    public static void show(final int messageResId) { showToast(messageResId); }

    public static boolean isApi25() {
        // True only on API level 25 exactly, not above or below it.
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1);
    }
}
