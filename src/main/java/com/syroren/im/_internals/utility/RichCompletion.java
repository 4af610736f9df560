/*
 * Callback holder for a request that returns a typed result on success or an Error on failure. The
 * constructor wraps an HMR.CompletionArg in handlers that log with the request key and forward to
 * it. It picks the callback queue from the constructing thread: the main looper when built on the
 * main thread, otherwise the shared callback queue. Dispatch calls only post a task, so handlers
 * run later on that queue.
 */
package com.syroren.im._internals.utility;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.syroren.im.Error;
import com.syroren.im.HMR;
import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.log.Trace;
import com.syroren.im._internals.utility.Requests.RequestKey;
import com.syroren.im.model.completion.OnFailure;
import com.syroren.im.model.completion.OnSuccessArg;

public final class RichCompletion<T> {

    final public DispatchQueue dispatchQueue;

    public OnSuccessArg<T> successHandler;
    public OnFailure failureHandler;

    public RichCompletion(final RequestKey requestKey,
                          final HMR.CompletionArg<T> completion) {
        // Unlike RequestCompletion there is no core-queue case, so a completion built on the core
        // thread delivers on callbackQueue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // A new wrapper queue per instance, but it targets the single main looper, so
            // callbacks still run on the main thread.
            dispatchQueue = new DispatchQueue(
                    new DispatchQueue.LooperHandlerProvider(Looper.getMainLooper()));
        } else {
            dispatchQueue = DispatchQueue.callbackQueue;
        }
        this
                .setSuccessHandler(new OnSuccessArg<T>() {
                    @Override
                    public void onSuccess(T arg) {
                        // A null completion makes both handlers do nothing, though dispatch still
                        // posts a task.
                        if (completion != null) {
                            Log.i("RichCompletionArg", Trace.method("RichCompletionArg")
                                    .msg("Success")
                                    .info("hummerRequestId", requestKey));
                            completion.onSuccess(arg);
                        }
                    }
                })
                .setFailureHandler(new OnFailure() {
                    @Override
                    public void onFailure(Error e) {
                        if (completion != null) {
                            Log.i("RichCompletionArg", Trace.method("RichCompletionArg")
                                    .msg("Fail")
                                    .info("hummerRequestId", requestKey)
                                    .info("Error", e.toString()));
                            completion.onFailed(e);
                        }
                    }
                });

    }

    /**
     * No pre or post tasks and no parent here; the failure handler is the only callee, and without
     * one the outcome is only logged.
     */
    public void dispatchFailure(@NonNull final Error error) {
        dispatchQueue.post(new Runnable() {
            @Override
            public void run() {
                if (failureHandler != null) {
                    failureHandler.onFailure(error);
                } else {
                    Log.i("RichCompletionArg", Trace.method("dispatchFailure").msg("dispatchQueue async, " +
                            "failure handler = null"));
                }
            }
        });
    }

    /**
     * data is captured when posting, so the handler later gets this same reference on the queue
     * thread.
     */
    public void dispatchSuccess(@NonNull final T data) {
        dispatchQueue.post(new Runnable() {
            @Override
            public void run() {
                if (successHandler != null) {
                    successHandler.onSuccess(data);
                } else {
                    Log.i("RichCompletionArg", Trace.method("dispatchSuccess").msg("dispatchQueue async, " +
                            "success handler = null"));
                }
            }
        });
    }

    /**
     * Replaces the wrapper set in the constructor; returns this for chaining.
     */
    public RichCompletion<T> setSuccessHandler(@NonNull OnSuccessArg<T> successHandler) {
        this.successHandler = successHandler;
        return this;
    }

    public RichCompletion<T> setFailureHandler(@NonNull OnFailure failureHandler) {
        this.failureHandler = failureHandler;
        return this;
    }

}
