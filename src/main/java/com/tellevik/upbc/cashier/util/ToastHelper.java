/*
 * Shows long toasts, keeping the latest in a static field so each new toast cancels the one still
 * on screen.
 */
package com.tellevik.upbc.cashier.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastHelper {

    public static Toast toast;

    public static void show2(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        // A null context or an empty message shows nothing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(context, msg);
        } else {
            // Off the main thread, the toast can be posted only through an Activity; any other
            // context drops the message.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        display(context, msg);
                    }
                });
            }
        }
    }

    public static void showToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void display(Context context, String msgId) {
        showToast(context, msgId);
    }
}
