/*
 * Finishes a payment attempt: success, fail and cancel each end in notifyResult, which flushes
 * analytics when enabled and then hands the channel, result and message to the listener. fail and
 * cancel first send a report through report, which builds a PayRequest from level, channel,
 * message and throwable and dispatches the controller's report for it. Failures report at NORMAL
 * level, cancellations at LOG level, and success sends no report.
 */
package com.tellevik.upbc.cashier.util;

import android.content.Context;
import android.text.TextUtils;

import com.tellevik.upbc.cashier.CashierConfig;
import com.tellevik.upbc.cashier.TellevikPayChannel;
import com.tellevik.upbc.cashier.TellevikPayListener;
import com.tellevik.upbc.cashier.TellevikPayResult;
import com.tellevik.upbc.cashier.model.PayController;
import com.tellevik.upbc.cashier.model.PayRequest;
import com.tellevik.upbc.cashier.model.LogLevel;
import analytics.Analytics;

public class PayCallbacks {

    public static void success(TellevikPayChannel channel, TellevikPayListener callback) {
        notifyResult(channel, TellevikPayResult.SUCCESS, null, callback);
    }

    public static void fail(Context context, PayController controller, String reason, Throwable e, TellevikPayListener callback) {
        report(context, controller, LogLevel.NORMAL, reason, e);
        notifyResult(controller.getChannel(), TellevikPayResult.FAILURE, reason, callback);
    }

    public static void cancel(Context context, PayController controller, TellevikPayListener callback) {
        TellevikPayResult result = TellevikPayResult.CANCEL;
        PayCallbacks.report(context, controller, LogLevel.LOG, result.getMsg(), null);
        notifyResult(controller.getChannel(), result, null, callback);
    }

    public static void report(Context context, PayController controller, LogLevel logLevel, String message, Throwable e) {
        PayRequest request = new PayRequest.Builder(context)
                .setLogLevel(logLevel)
                .setChannel(controller.getChannel())
                .setMessage(message)
                .setThrowable(e)
                .build();
        // The controller turns the built request into its report request, which is dispatched with
        // a null argument.
        CashierConfig.RequestDispatcher.create(controller.createReport(request)).execute(null);
    }

    public static void notifyResult(TellevikPayChannel channel, TellevikPayResult result, String msg, TellevikPayListener callback) {
        // Analytics are flushed before the null check, so they are flushed even when no listener
        // is given.
        if (CashierConfig.isAnalyticsEnabled()) {
            Analytics.getInstance().flush();
        }

        if (callback == null) {
            return;
        }
        // An empty or null message is replaced by the result's own message; e.g. success passes
        // null and so reports SUCCESS's getMsg().
        callback.onTellevikPayResult(channel, result, TextUtils.isEmpty(msg) ? result.getMsg() : msg);
    }

}
