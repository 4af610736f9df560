/*
 * Android ServiceConnection that, once the service connects, hands the binder to a pooled thread,
 * which places it in a one-slot queue for later retrieval.
 */
package app.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ServiceBinder2 implements ServiceConnection {
    /**
     * With zero core threads the pool runs a single worker until 2048 tasks are queued. It grows
     * to three threads only after that, and it silently drops tasks once both the queue and the
     * threads are full.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 3,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(2048),
            new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Capacity 1: offer returns false and the new binder is dropped if an earlier one is still
     * waiting in the queue.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    public boolean connected = false;

    @Override
    final public void onServiceConnected(final ComponentName name, final IBinder binder) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    System.currentTimeMillis();
                    binderQueue.offer(binder);
                } catch (Throwable e) {
                }
            }
        });
    }

    @Override
    final public void onServiceDisconnected(final ComponentName name) {
        System.currentTimeMillis();
    }
}
