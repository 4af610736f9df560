/*
 * Runs a fixed number of ticks on the main thread by posting itself to a shared main-looper
 * Handler, and reports each tick to a weakly held Callback. start reports countDownStart and the
 * first count at once. Each later run reports the count, reposts itself and decrements, until the
 * count reaches zero, then stops and reports countDownFinish. run compares elapsed time with
 * startTime, so an early wake-up is delayed again for the rest of the interval. stop, reset,
 * setRemainingCount and detach all cancel pending posts and clear running, so start must be called
 * again to resume.
 */
package com.dorvarex.girgir.framework.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * 类名: CountDownTask
 * 功能: 倒计时任务
 */
public class CountDownTask implements Runnable {

    /**
     * Shared by every task; removeCallbacks(this) works because each post wraps this task as the
     * Message callback.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly, so the caller must keep its own strong reference, or notifications stop while
     * ticks continue.
     */
    public WeakReference<Callback> callbackRef;

    public boolean running;
    // 执行次数总计
    public int totalCount;
    // 倒计时剩余次数
    public int remainingCount;
    public long startTime;
    public long interval;

    /**
     * TAG
     */
    public String tag = "DEFAULT";
    public boolean finished;

    /**
     * 初始化
     *
     * @param intervalMillis 每次回调间隔
     * @param count          次数
     */
    public CountDownTask(int count, long intervalMillis) {
        this.interval = intervalMillis;
        totalCount = count;
        remainingCount = count;
        running = false;
    }

    /**
     * 执行一次倒计时检查
     */
    @Override
    public void run() {
        if (!running) {
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        long remainTime = currentTimeMillis - startTime;
        // With count 3 and a callback, start reports 3 and later runs report 2, 1 and 0. The last
        // of these also stops and reports countDownFinish, so countDown is called count+1 times.
        if (remainTime >= interval) {
            if (remainingCount >= 0 && hasCallback()) {
                callbackRef.get().countDown(remainingCount, tag);
            }

            // 执行完毕
            if (remainingCount <= 0) {
                stop();
            } else {
                mainHandler.sendMessageDelayed(Message.obtain(mainHandler, this), interval);
            }

            if (remainingCount <= 0 && hasCallback()) {
                finished = true;
                callbackRef.get().countDownFinish(tag);
            }

            // Still decremented after the finishing run, which leaves remainingCount at -1.
            remainingCount--;
            startTime = currentTimeMillis;

        } else {
            // 将此任务延迟特定时间（被打断的时间）后再执行
            mainHandler.sendMessageDelayed(Message.obtain(mainHandler, this), interval - remainTime);
        }
    }

    public void stop() {
        LogHelper.Logger.info(tag, "stop");
        mainHandler.removeCallbacks(this);
        running = false;
    }

    /**
     * 启动定时器
     */
    public CountDownTask start() {
        LogHelper.Logger.info(tag, "start");
        Message message = Message.obtain(mainHandler, this);
        startTime = System.currentTimeMillis();
        if (hasCallback()) {
            callbackRef.get().countDownStart(tag);
            // 第一次打印次数
            callbackRef.get().countDown(remainingCount, tag);
            // Decremented only when a callback is present, so without one an extra run happens
            // before the count reaches zero.
            remainingCount--;
        }
        mainHandler.sendMessageDelayed(message, interval);
        running = true;
        finished = false;
        return this;
    }

    public void detach() {
        mainHandler.removeCallbacks(this);
        running = false;
        callbackRef = null;
    }

    /**
     * 设置定时器TAG
     *
     * @param tag TAG
     */
    public CountDownTask setTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            this.tag = tag;
        }
        return this;
    }

    /**
     * 设置剩余次数
     *
     * @param newCount 重新设置的次数
     */
    public CountDownTask setRemainingCount(int newCount) {
        this.remainingCount = newCount;
        mainHandler.removeCallbacks(this);
        running = false;
        return this;
    }

    public CountDownTask reset() {
        remainingCount = totalCount;
        mainHandler.removeCallbacks(this);
        running = false;
        return this;
    }

    public final boolean hasCallback() {
        return callbackRef != null && callbackRef.get() != null;
    }

    public String getTag() {
        return tag;
    }

    public void clearCallback() {
        if (callbackRef != null) {
            callbackRef.clear();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public interface Callback {
        void countDownStart(String tag);

        void countDown(int remainCount, String tag);

        void countDownFinish(String tag);
    }

    public CountDownTask setCallback(Callback callback) {
        this.callbackRef = new WeakReference<>(callback);
        return this;
    }
}
