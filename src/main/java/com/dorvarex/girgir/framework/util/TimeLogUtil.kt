/*
 * Logs, in debug builds only, the time between successive checkpoints on each thread and a running
 * per-thread total.
 */
package com.dorvarex.girgir.framework.util

import tv.athena.util.AppContextHolder

object TimeLogUtil {
    class TimeData {
        var lastTime: Long = 0
        var totalTime: Long = 0
        var message: String = ""
    }

    /**
     * ThreadLocal keeps each thread's timing chain separate.
     */
    private val timeData = ThreadLocal<TimeData>()

    fun logTime(message: String) {
        if (!AppContextHolder.isDebug) {
            return
        }
        ensureTimeData()
        // A lastTime of 0 marks the thread's first checkpoint, which only logs a start line; later
        // ones add the gap to the total, e.g. calls at 1000, 1300 and 1500 ms log 300 then 200,
        // with totals 300 and 500.
        if (getTimeData().lastTime > 0) {
            val needTime = System.currentTimeMillis() - getTimeData().lastTime
            getTimeData().totalTime = needTime + getTimeData().totalTime
            logDebug("thread:" + Thread.currentThread() + ",total time:" +
                    getTimeData().totalTime + ",(" + message + ")-(" +
                    getTimeData().message + ") needTime:" + needTime)
        } else {
            logDebug("thread:" + Thread.currentThread() + ",start log,(" +
                    message + ") currentTime:" + System.currentTimeMillis())
        }

        getTimeData().lastTime = System.currentTimeMillis()
        getTimeData().message = message
    }

    private fun ensureTimeData() {
        if (timeData.get() == null) {
            timeData.set(TimeData())
        }
    }

    private fun getTimeData(): TimeData {
        return timeData.get()
    }

    private fun logDebug(message: String) {
        if (Logger.getLogger() != null) {
            Logger.i("TimeLogUtil", message)
        }
    }

}
