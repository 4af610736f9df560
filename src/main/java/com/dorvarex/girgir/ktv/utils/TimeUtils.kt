/*
 * Turns a count of seconds into a short two-field clock string for display; zero or negative input
 * gives 00:00.
 */
package com.dorvarex.girgir.ktv.utils

/**
 * 时长格式化工具类
 */
class TimeUtils {

    /**
     * 时间单位为秒。
     */
    companion object TimeFormatter {

        /**
         * 通过 xx:xx 的形式展示时间
         *  < 60 min，分:秒
         *  >= 60 min，时:分，超过 99 小时显示 99:59:59
         */
        fun formatDuration(duration: Long): String {
            if(duration <= 0) {
                return "00:00"
            }
            val min = duration / 60

            // Under 3600 seconds the result is minutes:seconds; for example, 125 gives min 2 and
            // second 5, so 02:05.
            if(min < 60) {
                val second = duration % 60
                return  "${padTwoDigits(min.toInt())}:${padTwoDigits(second.toInt())}"
            } else {
                // From one hour up the result is hours:minutes; for example, 3725 gives min 62 and
                // hour 1, so 01:02. At 100 hours or more it returns a fixed cap.
                val hour = min/60
                if(hour > 99) {
                    return "99:59:59"
                }
                val finalMin = min % 60
                return "${padTwoDigits(hour.toInt())}:${padTwoDigits(finalMin.toInt())}"
            }
        }

        fun padTwoDigits(i: Int): String {
            return if (i in 0..9) {
                "0$i"
            } else {
                "$i"
            }
        }

    }
}
