/*
 * Process-wide request bookkeeping: it issues request keys, keeps the open ones in a concurrent
 * map by id, and reports each finished request's name, elapsed time and result code to the engine.
 * Reports go through a dedicated report thread so the caller does not wait on the engine. It also
 * owns the core queue and holds which request is current, which ServiceProvider checks before each
 * step of opening services.
 */
package com.syroren.im._internals.utility;

import android.content.Context;

import com.syroren.im.Error;
import com.syroren.im.ErrorEnum;
import com.syroren.im._internals.bridge.helper.HummerEngine;
import com.syroren.im._internals.utility.Requests.RequestKey;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RequestTracker {

    public static WeakReference<Context> contextRef;

    public static Long currentRequestId;

    public static String currentRequestName;

    public static RequestKey currentRequest;

    /**
     * Created when the class first loads, starting its thread; RequestCompletion compares the
     * current looper with this queue's looper.
     */
    public static final DispatchQueue coreQueue = new DispatchQueue(
            new DispatchQueue.ThreadHandlerProvider("hmr_core"));

    public static final DispatchQueue reportQueue =
            new DispatchQueue(new DispatchQueue.ThreadHandlerProvider("hmr_report"));

    /**
     * A ConcurrentHashMap so keys can be added and removed from different threads.
     */
    public static final Map<Long, RequestKey> pendingRequests = new ConcurrentHashMap<>();

    public static RequestKey newRequest() {
        RequestKey requestKey = new RequestKey(IdGenerator.nextId());
        pendingRequests.put(requestKey.getId(), requestKey);
        return requestKey;
    }

    /**
     * Remove makes this one-shot: a second call with the same id finds nothing and reports
     * nothing. currentContext is the request id.
     */
    public static void finishRequest(String requestName, long currentContext, int error) {
        RequestKey requestKey = pendingRequests.remove(currentContext);
        if (requestKey != null)
            reportRequest(
                    requestName,
                    requestKey.getTimestamp(),
                    error);
    }

    public static void reportRequest(
            final String requestName,
            long recordId,
            final int errCode) {
        // recordId is a start timestamp in milliseconds, as finishRequest passes it; started at
        // 1000 with now at 1250 gives 250.
        final long elapsed = now() - recordId;
        reportQueue.post(new Runnable() {
            @Override
            public void run() {
                HummerEngine.getInstance().reportReturnCode(requestName, elapsed, errCode);
            }
        });
    }

    public static void reportError(String requestName, long recordId, Error error) {
        // A null error reports nothing.
        if (error != null) {
            reportRequest(
                    requestName,
                    recordId,
                    error.code
            );
        }
    }

    public static void reportSuccess(String requestName, long recordId) {
        reportRequest(
                requestName,
                recordId,
                ErrorEnum.OK.getCode()
        );
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static boolean isCurrentRequest(RequestKey requestKey) {
        // False when no request is current; otherwise relies on RequestKey.equals.
        return  currentRequest != null && currentRequest.equals(requestKey);
    }
}
