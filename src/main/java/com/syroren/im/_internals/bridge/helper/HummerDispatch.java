/*
 * Turns a native result code and message into a success or failure call on a completion, and posts
 * callbacks onto the dispatch queues. A code equal to the code of ErrorEnum.OK means success, and
 * any other code becomes an Error built from that code and message.
 */
package com.syroren.im._internals.bridge.helper;

import com.syroren.im.Error;
import com.syroren.im.ErrorEnum;
import com.syroren.im._internals.utility.CompletionUtils;
import com.syroren.im._internals.utility.DispatchQueue;
import com.syroren.im._internals.utility.RequestCompletion;
import com.syroren.im._internals.utility.RichCompletion;

import java.util.Map;

public class HummerDispatch {

    public static void completeVoid(RequestCompletion completion, int code, String message) {
        // A null completion, as when the caller passed none or a reply repeats, makes this a
        // no-op.
        if (completion != null) {
            Error error = new Error(code, message);
            if (code == ErrorEnum.OK.getCode()) {
                CompletionUtils.succeedRequest(completion);
            } else {
                CompletionUtils.failRequest(completion, error);
            }
        }
    }

    public static <T> void completeWithValue(RichCompletion<T> completion, T value, int code, String message) {
        if (completion != null) {
            Error error = new Error(code, message);
            if (code == ErrorEnum.OK.getCode()) {
                CompletionUtils.dispatchRichSuccess(completion, value);
            } else {
                CompletionUtils.dispatchRichFailure(completion, error);
            }
        }
    }

    public static void completeWithParams(RequestCompletion completion, int code, String message, Map<String, String> params) {
        if (completion != null) {
            // This works like completeVoid, except that the Error also carries the params map,
            // which only a failure sees.
            Error error = new Error(code, message, params);
            if (code == ErrorEnum.OK.getCode()) {
                CompletionUtils.succeedRequest(completion);
            } else {
                CompletionUtils.failRequest(completion, error);
            }
        }
    }

    public interface RunOutActionVisitor {
        void visit();
    }

    public static void runOnMainQueue(final RunOutActionVisitor visitor) {
        // The visitor is wrapped in a Runnable posted to DispatchQueue.mainQueue, so visit runs on
        // that queue's thread.
        DispatchQueue.mainQueue.post(new Runnable() {
            @Override
            public void run() {
                visitor.visit();
            }
        });
    }

    public static void runOnBackgroundQueue(final RunOutActionVisitor visitor) {
        // The visitor is posted the same way, but to DispatchQueue.logCallbackQueue.
        DispatchQueue.logCallbackQueue.post(new Runnable() {
            @Override
            public void run() {
                visitor.visit();
            }
        });
    }
}
