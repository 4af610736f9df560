/*
 * Date and duration formatting in the device's default time zone and locale. isToday and
 * isYesterday compare a timestamp's year and day-of-year with the current clock. The smart and
 * relative formatters build on them together with string comparisons of formatDate output. The
 * duration formatters share one pattern: seconds split into minutes, then into hours once minutes
 * reach 60, each part zero-padded by padZero and capped at 99 hours. Non-positive durations give
 * "00:00", and non-positive timestamps are never today or yesterday.
 */
package com.dorvarex.girgir.framework.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 日期相关的Util
 *
 */
object TimeUtils {

    const val TAG = "TimeUtils"

    /**
     * 是否是今天
     * @param timeStamp
     * @return
     */
    fun isToday(timeStamp:Long) : Boolean{
        Logger.debug(TAG, "isToday timeStamp = $timeStamp")
        // Timestamps of zero or below count as not today.
        if (timeStamp> 0L){
            var isToday = false
            val inputCalendar = Calendar.getInstance().apply {
                timeInMillis = timeStamp
            }
            val nowCalendar = Calendar.getInstance()
            val inputYear = inputCalendar.get(Calendar.YEAR)
            val nowYear = nowCalendar.get(Calendar.YEAR)
            val inputDay = inputCalendar[Calendar.DAY_OF_YEAR]
            val nowDay = nowCalendar[Calendar.DAY_OF_YEAR]

            Logger.info(TAG, "year:$inputYear,nowYear:$nowYear,day:$inputDay,nowDay:$nowDay")

            if (inputYear == nowYear && inputDay == nowDay) {
                isToday = true
            }
            return isToday
        }
        return false
    }

    /**
     * 是否是昨天
     * @param timeStamp
     * @return
     */
    fun isYesterday(timeStamp: Long) : Boolean{
        Logger.debug(TAG, "isYesterday timeStamp = $timeStamp")
        if (timeStamp > 0L) {
            var isYesterday = false
            val inputCalendar = Calendar.getInstance().apply {
                timeInMillis = timeStamp
            }
            val nowCalendar = Calendar.getInstance()
            val inputYear = inputCalendar[Calendar.YEAR]
            val nowYear = nowCalendar[Calendar.YEAR]
            val inputDay = inputCalendar[Calendar.DAY_OF_YEAR]
            val nowDay = nowCalendar[Calendar.DAY_OF_YEAR]
            Logger.info(TAG, "year:$inputYear,nowYear:$nowYear,day:$inputDay,nowDay:$nowDay")
            // Matches either the previous day of the same year, or today being January 1 with the
            // input on the last day of the previous year. For a leap input year getActualMaximum
            // is 366, so December 31 of that year matches.
            if (inputYear == nowYear && inputDay == nowDay - 1 ||
                inputYear == nowYear - 1 && nowDay == 1 &&
                inputDay == inputCalendar.getActualMaximum(Calendar.DAY_OF_YEAR)) {
                isYesterday = true
            }
            return isYesterday
        }
        return false
    }

    /**
     * 使用Calendar按指定格式格式化时间
     */
    fun formatDate(format: String, ts: Long):String {
        val calendar = Calendar.getInstance().apply {
            // The output is in the default time zone, which SimpleDateFormat also uses for
            // formatting.
            timeZone = TimeZone.getDefault()
            timeInMillis = ts
        }
        val simpleDateFormat = SimpleDateFormat(format, Locale.getDefault())
        return simpleDateFormat.format(calendar.time)
    }

    fun padZero(itemData: Int): String {
        // Only 0 through 9 are padded: 7 gives 07, while 12 stays 12 and -3 stays -3.
        return if (itemData in 0..9) {
            "0$itemData"
        } else {
            itemData.toString()
        }
    }

    /**
     * 智能设置日期
     * - 1）如果是今天，则直接展示为HH:mm；
     * - 2）如果是昨天，则显示为昨天；
     * - 3）如果是今年，则显示为MM/dd，否则显示为yyyy/MM/dd。
     * @param ts
     * @return
     */
    @Suppress("unused")
    fun formatSmartDate(ts: Long): String {
        val curMS = System.currentTimeMillis()
        var originDate = ""
        // Year and day are compared as formatted strings; equal yy/MM/dd strings mean the same
        // local calendar day.
        originDate = if (formatDate("yy", curMS) == formatDate("yy", ts)) {
            if (formatDate("yy/MM/dd", curMS) == formatDate("yy/MM/dd", ts)) {
                formatDate("HH:mm", ts)
            } else if (isYesterday(ts)) {
                "昨天"
            } else {
                formatDate("MM/dd", ts)
            }
        } else {
            formatDate("yyyy/MM/dd", ts)
        }
        return originDate
    }


    @Suppress("unused")
    fun formatDuration(time: Int): String {
        return if (time <= 0) {
            "00:00"
        } else {
            // With an hour or more, only hours and minutes are shown. For example, 3725 seconds
            // gives minutes 62, hours 1 and a remainder of 2, so 01:02. Under an hour, 125 seconds
            // gives 02:05.
            val minutes = time / 60
            if (minutes < 60) {
                val seconds = time % 60
                "${padZero(minutes)}:${padZero(seconds)}"
            } else {
                val hours = minutes / 60
                // From 100 hours on, which is 360000 seconds, the fixed cap string is returned.
                if (hours > 99)
                    return "99:59:59"
                val minutesNew = minutes % 60
                "${padZero(hours)}:${padZero(minutesNew)}"
            }
        }
    }

    /**
     * 把秒转换为 时分秒的格式 如：01:23
     */
    @Suppress("unused")
    fun formatDurationHms(time: Int): String {
        return if (time <= 0) {
            "00:00"
        } else {
            val minutes = time / 60
            if (minutes < 60) {
                val seconds = time % 60
                "${padZero(minutes)}:${padZero(seconds)}"
            } else {
                val hours = minutes / 60
                if (hours > 99)
                    return "99:59:59"
                val minutesNew = minutes % 60
                // These are the seconds left after whole hours and minutes: 3725 - 3600 - 2*60 =
                // 5, giving 01:02:05.
                val secondsNew = time - hours * 3600 - minutesNew * 60
                "${padZero(hours)}:${padZero(minutesNew)}:${padZero(secondsNew)}"
            }
        }
    }

    /**
    相对时刻，非当年时刻格式为：年/月/日；当年且非今天时刻：昨天为“昨天”，其余格式为：月/日；今天时刻如下：
     *
     * 刚刚：不足1分钟
     * %分钟前：一小时内
     * 时：分：一小时以上
     */
    @Suppress("unused")
    fun formatRelativeTime(ts: Long): String {
        val curMS = System.currentTimeMillis()
        // Other years show the full date, and other days this year show 昨天 or month/day; only
        // timestamps from today get a relative form.
        if (formatDate("yy", curMS) != formatDate("yy", ts))
            return formatDate("yyyy/MM/dd", ts)
        if (formatDate("yy/MM/dd", curMS) != formatDate("yy/MM/dd", ts))
            return if (isYesterday(ts)) "昨天" else formatDate("MM/dd", ts)
        // A timestamp in the future makes the difference negative, so it also reads 刚刚.
        if ((curMS - ts) < 60*1000L) {
            return "刚刚"
        }
        if ((curMS - ts) < 3600*1000L) {
            // Whole minutes are truncated, so 150000 ms ago gives 2分钟前.
            val minutes = (curMS - ts) / 60000
            return "${minutes}分钟前"
        }
        return formatDate("HH:mm", ts)
    }

    /**
     * 把秒转换为 分:秒 或 时:分:秒 的格式
     */
    @Suppress("unused")
    fun formatDurationColon(time: Long): String {
        return if (time <= 0) {
            "00:00"
        } else {
            // Same split as formatDurationHms but on Long input; the parts are converted to Int
            // before padding.
            val minutes = time / 60
            if (minutes < 60) {
                val seconds = time % 60
                "${padZero(minutes.toInt())}:${padZero(seconds.toInt())}"
            } else {
                val hours = minutes / 60
                if (hours > 99)
                    return "99:59:59"
                val minutesNew = minutes % 60
                val secondsNew = time - hours * 3600 - minutesNew * 60
                "${padZero(hours.toInt())}:${padZero(minutesNew.toInt())}:${padZero(secondsNew.toInt())}"
            }
        }
    }

    /**
     * 把秒转换为 00分00秒 或 00时00分00秒
     */
    @Suppress("unused")
    fun formatDurationChinese(time: Int): String {
        // Zero or below still returns the colon form 00:00, and the cap is the colon string rather
        // than Chinese units.
        return if (time <= 0) {
            "00:00"
        } else {
            val minutes = time / 60
            if (minutes < 60) {
                // For 125 seconds this yields 02分05秒.
                val seconds = time % 60
                "${padZero(minutes)}分${padZero(seconds)}秒"
            } else {
                val hours = minutes / 60
                if (hours > 99)
                    return "99:59:59"
                val minutesNew = minutes % 60
                val secondsNew = time - hours * 3600 - minutesNew * 60
                "${padZero(hours)}时${padZero(minutesNew)}分${padZero(secondsNew)}秒"
            }
        }
    }

    /**
     * 判断两个时间戳是否在同一天
     */
    fun isSameDay(day1: Long, day2: Long): Boolean {
        // Uses Date's deprecated year, month and date getters, which read the default time zone.
        // The years are 1900-based but are only compared with each other.
        val cal1 = Date(day1)
        val cal2 = Date(day2)
        return cal1.year == cal2.year &&
                cal1.month == cal2.month &&
                cal1.date == cal2.date
    }

    /** A time stamp as [formatSmartDate] shows it. */
    fun format(ts: Long): String = formatSmartDate(ts)

    /** Seconds as [formatDuration] shows them. */
    fun formatSeconds(time: Int): String = formatDuration(time)
}

/**
 * Lets callers use TimeFormatter as another name for the same object.
 */
typealias TimeFormatter = TimeUtils
