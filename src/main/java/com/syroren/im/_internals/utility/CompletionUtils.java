/*
 * Null-tolerant helpers that forward a success or failure to a completion object. The request
 * variants skip silently when the handler is null, while the typed variants write an info log
 * instead, so callers can pass an absent completion without checking first.
 */
package com.syroren.im._internals.utility;

import com.syroren.im.Error;
import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.log.Trace;

final public class CompletionUtils {

    /**
     * RequestCompletion.dispatchFailure only queues the work on that handler's own queue, so this
     * returns before any callback has run.
     */
    public static void failRequest(RequestCompletion handler, Error error) {
        if (handler != null) {
            handler.dispatchFailure(error);
        }
    }

    public static void succeedRequest(RequestCompletion handler) {
        if (handler != null) {
            handler.dispatchSuccess();
        }
    }

    public static <T> void dispatchRichFailure(RichCompletion<T> completion, Error error) {
        if (completion != null) {
            completion.dispatchFailure(error);
        } else {
            Log.i("CompletionUtils", Trace.method("dispatchFailure").msg("dispatchQueue async, " +
                    "failure completion = null"));
        }
    }

    public static <T> void dispatchRichSuccess(RichCompletion<T> completion, final T data) {
        if (completion != null) {
            completion.dispatchSuccess(data);
        } else {
            Log.i("CompletionUtils", Trace.method("dispatchSuccess").msg("dispatchQueue async, " +
                    "success completion = null"));
        }
    }
}
