/*
 * Wraps an Android Handler so work can be sent to one looper thread, either fire-and-forget with
 * post or synchronously with runAndWait. A HandlerProvider picks the thread: an existing looper
 * such as the main one, or a HandlerThread started on demand. A queue built without a provider has
 * a null handler and runs every task inline on the caller's thread. The three static queues are
 * created when the class first loads, which starts their two background threads at that moment.
 */
package com.syroren.im._internals.utility;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Semaphore;

public final class DispatchQueue {
    /**
     * Null only after the no-argument constructor; post and runAndWait both check it to decide on
     * inline execution.
     */
    public final Handler handler;
    
    public interface HandlerProvider {
        Handler getHandler();
    }

    public static class LooperHandlerProvider implements HandlerProvider {
        final public Handler handler;

        public LooperHandlerProvider(@NonNull Looper looper) {
            handler = new Handler(looper);
        }

        @Override
        public Handler getHandler() {
            return handler;
        }
    }
    
    public static class ThreadHandlerProvider implements HandlerProvider {
        final public String threadName;

        public ThreadHandlerProvider(String threadName) {
            this.threadName = threadName;
        }

        @Override
        public Handler getHandler() {
            // Each call starts a new thread, so two queues built from one provider get separate
            // threads; HandlerThread.getLooper blocks until that thread's looper is ready.
            HandlerThread thread = new HandlerThread(threadName);
            thread.start();
            return new Handler(thread.getLooper());
        }
    }

    public DispatchQueue() {
        handler = null;
    }

    public DispatchQueue(HandlerProvider handlerProvider) {
        handler = handlerProvider.getHandler();
    }

    final public static DispatchQueue mainQueue = new DispatchQueue(
            new LooperHandlerProvider(Looper.getMainLooper()));
    
    final public static DispatchQueue callbackQueue = new DispatchQueue(
            new ThreadHandlerProvider("hmr_callBack")
    );

    final public static DispatchQueue logCallbackQueue = new DispatchQueue(
            new ThreadHandlerProvider("hmr_log_callBack")
    );

    public void post(@NonNull Runnable runnable) {
        // With no handler the task has already finished when post returns.
        if (handler == null) {
            runnable.run();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
    }

    // Runs the runnable on the queue's thread and blocks until it has finished
    public void runAndWait(@NonNull Runnable runnable) {
        if (handler == null) {
            runnable.run();
        } else {
            // Running inline when already on the queue's thread is required: posting and then
            // waiting would block the only thread that could run the task, so the wait would never
            // end.
            boolean alreadyInDispatchQueue = Looper.myLooper() == handler.getLooper();
            if (alreadyInDispatchQueue) {
                runnable.run();
            } else {
                // Starts with zero permits, so the acquire below waits until the posted task
                // releases one after running.
                final Semaphore s = new Semaphore(0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                        s.release();
                    }
                });
                // Uninterruptible, so an interrupt on the calling thread does not end the wait
                // early.
                s.acquireUninterruptibly(1);
            }
        }
    }

    public Handler getHandler2() {
        return handler;
    }
}
