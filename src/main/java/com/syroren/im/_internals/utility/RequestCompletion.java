/*
 * Callback holder for one request that carries no result: it keeps the request key, success and
 * failure handlers, task lists to run before and after each handler, and an optional parent.
 * Dispatching never calls handlers directly; it posts one task to the queue chosen when the object
 * was built, and inside that task the order is pre-tasks, handler, parent, post-tasks. The queue
 * depends on the thread that runs the constructor, so that thread decides where callbacks later
 * run.
 */
package com.syroren.im._internals.utility;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syroren.im.Error;
import com.syroren.im.HMR;
import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.log.Trace;
import com.syroren.im._internals.utility.Requests.RequestKey;
import com.syroren.im.model.completion.OnFailure;
import com.syroren.im.model.completion.OnSuccess;

import java.util.LinkedList;
import java.util.List;

public final class RequestCompletion {
    final public DispatchQueue dispatchQueue;
    /**
     * Run in list order on the dispatch queue; a list must not change while runAll iterates it, or
     * the LinkedList iterator throws.
     */
    public List<Runnable> preSuccessTasks = new LinkedList<>();
    public List<Runnable> postSuccessTasks = new LinkedList<>();
    public List<Runnable> preFailureTasks = new LinkedList<>();
    public List<Runnable> postFailureTasks = new LinkedList<>();
    /**
     * Key with id 0 until a constructor that takes a key replaces it.
     */
    public RequestKey requestId = new RequestKey(0);
    public OnSuccess successHandler;
    public OnFailure failureHandler;

    public static void runAll(@NonNull List<Runnable> tasks) {
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public RequestCompletion() {
        // Built on the main thread: callbacks go back to the main looper through a fresh queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatchQueue = new DispatchQueue(
                    new DispatchQueue.LooperHandlerProvider(Looper.getMainLooper()));
        } else {
            DispatchQueue curQueue = RequestTracker.coreQueue;
            // Built on the core thread: reuse coreQueue so callbacks stay there; any other thread
            // sends callbacks to the shared callbackQueue.
            if (Looper.myLooper() == RequestTracker.coreQueue.getHandler2().getLooper()) {
                dispatchQueue = curQueue;
            } else {
                dispatchQueue = DispatchQueue.callbackQueue;
            }
        }
    }

    /**
     * Adapts a public HMR.Completion: both handlers log with the request key and forward, and do
     * nothing when completion is null.
     */
    public RequestCompletion(@NonNull final RequestKey requestId,
                             @Nullable final HMR.Completion completion) {
        this();
        this.requestId = requestId;
        this
                .setSuccessHandler(new OnSuccess() {
                    @Override
                    public void onSuccess() {
                        if (completion != null) {
                            Log.i("HMRCompletion", Trace.method("HMRCompletion")
                                    .msg("Success")
                                    .info("hummerRequestId", requestId));
                            completion.onSuccess();
                        }
                    }
                })
                .setFailureHandler(new OnFailure() {
                    @Override
                    public void onFailure(Error e) {
                        if (completion != null) {
                            Log.i("HMRCompletion", Trace.method("HMRCompletion")
                                    .msg("Fail")
                                    .info("hummerRequestId", requestId)
                                    .info("Error", e.toString()));
                            completion.onFailed(e);
                        }
                    }
                });
    }

    /**
     * Sets only the key; until handlers are set, dispatching just logs that the handler is null.
     */
    public RequestCompletion(@NonNull RequestKey requestId) {
        this();
        this.requestId = requestId;
    }

    /**
     * Returns at once; all work happens later on dispatchQueue, even when the caller is already on
     * that thread.
     */
    public void dispatchSuccess() {
        dispatchQueue.post(new Runnable() {
            @Override
            public void run() {
                runAll(preSuccessTasks);
                if (successHandler != null) {
                    successHandler.onSuccess();
                } else {
                    Log.i("HMRCompletion", Trace.method("dispatchSuccess").msg("dispatchSuccess, " +
                            "successHandler == null"));
                }
                // The parent, if set, is told after this handler and before postSuccessTasks, and
                // its own dispatch is queued again on the parent's queue.
                CompletionUtils.succeedRequest(parent);
                runAll(postSuccessTasks);
            }
        });
    }

    /**
     * Same order as dispatchSuccess with the failure lists; the same error reaches this handler
     * and then the parent.
     */
    public void dispatchFailure(@NonNull final Error error) {
        dispatchQueue.post(new Runnable() {
            @Override
            public void run() {
                runAll(preFailureTasks);
                if (failureHandler != null) {
                    failureHandler.onFailure(error);
                } else {
                    Log.i("HMRCompletion", Trace.method("dispatchFailure").msg("dispatchFailure, " +
                            "failureHandler == null"));
                }
                CompletionUtils.failRequest(parent, error);
                runAll(postFailureTasks);
            }
        });
    }
    /**
     * Returns this so setters can be chained, as the key-and-completion constructor does.
     */
    public RequestCompletion setSuccessHandler(@NonNull OnSuccess successHandler) {
        this.successHandler = successHandler;
        return this;
    }

    public RequestCompletion setFailureHandler(@NonNull OnFailure failureHandler) {
        this.failureHandler = failureHandler;
        return this;
    }

    /**
     * Completion told the same outcome after this one's handler runs; null means no forwarding.
     */
    public RequestCompletion parent;

    public RequestKey getRequestId() {
        return requestId;
    }
}
