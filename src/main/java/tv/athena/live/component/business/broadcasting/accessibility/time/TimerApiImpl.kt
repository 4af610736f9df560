/*
 * Counts the seconds a live session has been running, using an Android CountDownTimer that ticks
 * every 1000 ms and is set to Long.MAX_VALUE so that it never finishes on its own. Each tick
 * formats the count as HH:MM:SS into a shared companion buffer and passes the count and the string
 * to the one registered listener. startTimer ignores repeat calls while the flag is set. stopTimer
 * resets the count and cancels the timer, so the next start begins at zero.
 */
package tv.athena.live.component.business.broadcasting.accessibility.time

import android.os.CountDownTimer
import tv.athena.live.utils.ALog

/**
 * 时间统计相关
 */
internal class TimerApiImpl : ITimerApi {
    companion object {

        /**
         * These fields live in the companion, so every instance shares them.
         */
        var HOUR: Long = 0
        var MINUTE: Long = 0
        var SECOND: Long = 0

        var MIN_IN_SEC = 60
        var HOUR_IN_MIN = 3600

        @JvmStatic
        val FINAL_TIME: StringBuilder by lazy { StringBuilder() }
    }

    private val TAG = "TimerApiImpl"

    var second: Long = 0

    private var mObserveTimeListener: ObserTimeListener? = null
    private var hasStartTime: Boolean = false

    private val mCountDownTimer: CountDownTimer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // The count is formatted before it is incremented, so the string lags the reported
            // number by one. For second=3725: 3725/3600=1, 125/60=2, 125%60=5, giving "01:02:05",
            // and then 3726 is reported.
            HOUR = second / HOUR_IN_MIN
            MINUTE = second % HOUR_IN_MIN / MIN_IN_SEC
            SECOND = second % HOUR_IN_MIN % MIN_IN_SEC

            FINAL_TIME.delete(0, FINAL_TIME.length)
            FINAL_TIME
                .append(if (HOUR < 10) "0$HOUR" else HOUR)
                .append(":")
                .append(if (MINUTE < 10) "0$MINUTE" else MINUTE)
                .append(":")
                .append(if (SECOND < 10) "0$SECOND" else SECOND)

            second += 1
            mObserveTimeListener?.changeLiveTime(second)
            mObserveTimeListener?.changeLiveTimeStr(FINAL_TIME.toString())
        }

        override fun onFinish() {
        }
    }

    override fun startTimer() {
        ALog.i(TAG, "startTimer [hasStartTime : $hasStartTime]")
        if (!hasStartTime) {
            mCountDownTimer.start()
            hasStartTime = true
        }
    }

    override fun stopTimer() {
        ALog.i(TAG, "stopTimer() second = $second")
        second = 0
        HOUR = second
        MINUTE = second
        SECOND = second
        mCountDownTimer.cancel()
        hasStartTime = false
    }

    override fun addObserTimeListener(listener: ObserTimeListener) {
        ALog.i(TAG, "addObserTimeListener  $listener")
        mObserveTimeListener = listener
    }
}
