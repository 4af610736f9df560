/*
 * Formats timestamps into short Chinese relative labels and date strings for display, using the
 * device's default time zone and locale. formatTimeAgo and formatDateShort compare year and day
 * strings produced by formatTime and fall back to isYesterday, while formatDaysAgo counts days
 * back from local midnight. isFirstTimeToday keeps a per-user date string in SharedPrefUtils, so
 * the first call each day returns true and records that day.
 */
package com.norvino.zenlara.util

import com.norvino.zenlara.ZenlaRaSdk
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    const val TAG = "TimeUtils"
    fun formatTimeAgo(ts: Long): String {
        val now = System.currentTimeMillis()
        val year = formatTime("yy", now)
        val timeYear = formatTime("yy", ts)
        // Years are compared as two-digit strings; a timestamp from another year is shown with the
        // full four-digit year, month and day.
        if (year != timeYear) return formatTime("yyyy/MM/dd", ts)
        val today = formatTime("yy/MM/dd", now)
        val timeToday = formatTime("yy/MM/dd", ts)
        if (today == timeToday) {
            val delTime = now - ts
            // Within the same day, under one minute gives the just-now label, under an hour gives
            // whole minutes (150000 ms becomes 2 minutes ago), and anything older gives the HH:mm
            // clock time.
            if (delTime < 60 * 1000) return "刚刚"
            return if (delTime < 60 * 60 * 1000) "${(delTime / (60 * 1000))}分钟前" else formatTime(
                "HH:mm", ts
            )
        } else if (isYesterday(ts)) {
            return "昨天"
        }
        return formatTime("MM/dd", ts)
    }

    /**
     * 今天是否首次
     */
    fun isFirstTimeToday(): Boolean {
        // The key includes the user id, so each user's first-today state is tracked separately.
        val key = "FirstTime_${ZenlaRaSdk.getUid()}"
        val lastTime = SharedPrefUtils.getString(key)
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Returns true at most once per day per user, because the true branch stores today's date
        // before returning.
        return if (lastTime == today) {
            false
        } else {
            SharedPrefUtils.putString(key, today)
            true
        }
    }

    /**
     * 多少天前
     */
    fun formatDaysAgo(ts: Long): String {
        if (ts <= 0) return ""
        val calendar = Calendar.getInstance()
        // Truncating the current time to local midnight sends any timestamp from today to the
        // first branch.
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MILLISECOND] = 0
        val today = calendar.timeInMillis
        if (ts >= today) {
            return "今天"
        } else {
            // Milliseconds from ts back to today's midnight divided by the 86400000 ms in a day;
            // up to one day gives the yesterday label and up to two gives the day-before label.
            val betweenDays = ((today - ts).toFloat() / (86400000)).toFloat()
            return if (betweenDays <= 1) {
                "昨天"
            } else if (betweenDays > 1 && betweenDays <= 2) {
                "前天"
            } else if (betweenDays.toInt() * 86400000L + ts == today) {
                betweenDays.toInt().toString() + "天前"
            } else {
                (betweenDays.toInt() + 1).toString() + "天前"
            }
        }
    }

    /**
     * 同一年 今天/昨天/MM/dd
     * 非同一年 yyyy/MM/dd
     */
    fun formatDateShort(ts: Long): String {
        var timeStr = ""
        val now = System.currentTimeMillis()
        val year = formatTime("yy", now)
        val timeYear = formatTime("yy", ts)
        if (year == timeYear) {
            val today = formatTime("yy/MM/dd", now)
            val timeToday = formatTime("yy/MM/dd", ts)
            timeStr = if (today == timeToday) {
                // Only ASCII letters are pattern letters in SimpleDateFormat, so the Chinese
                // prefix is copied unchanged ahead of the HH:mm time.
                formatTime("今天 HH:mm", ts)
            } else if (isYesterday(ts)) {
                "昨天"
            } else formatTime("MM/dd", ts)
        } else {
            timeStr = formatTime("yyyy/MM/dd", ts)
        }
        return timeStr
    }

    fun formatTime(format: String, ts: Long): String {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getDefault()
        calendar.timeInMillis = ts
        return SimpleDateFormat(format, Locale.getDefault()).format(calendar.time)
    }

    /**
     * 判断两个时间是否为同一天
     */
    fun isSameDay(day1: Long, day2: Long): Boolean {
        val date1 = Date(day1)
        val date2 = Date(day2)
        // Compares the local year, month and day of month of both instants.
        return date1.year == date2.year && date1.month == date2.month && date1.date == date2.date
    }


    /**
     * 判断昨天的日期
     */
    fun isYesterday(timeStamp: Long): Boolean {
        Log.debug(TAG, "isYesterday timeStamp = $timeStamp")
        var result = false
        if (timeStamp > 0) {
            val timeCalendar = Calendar.getInstance()
            timeCalendar.timeInMillis = timeStamp
            val nowCalendar = Calendar.getInstance()
            val year = timeCalendar.get(Calendar.YEAR)
            val nowYear = nowCalendar.get(Calendar.YEAR)

            val day = timeCalendar.get(Calendar.DAY_OF_YEAR)
            val nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR)

            Log.info(TAG, "year:$year,nowYear:$nowYear,day:$day,nowDay:$nowDay")

            // Yesterday is the previous day of year in the same year or, on the first day of the
            // year, the last day of the previous year; getActualMaximum uses the timestamp's own
            // year, so both 365 and 366 match.
            if ((year == nowYear && day == nowDay - 1) ||
                (year == nowYear - 1 && nowDay == 1 && day == timeCalendar.getActualMaximum(Calendar.DAY_OF_YEAR))
            ) {
                result = true
            }

        }
        return result
    }

    fun formatDuration(stamp: Int): String? {
        // Splits a count of seconds into zero-padded minutes and seconds: 125 gives 02:05, and
        // minutes are not capped, so 3700 gives 61:40.
        return String.format(Locale.getDefault(), "%02d:%02d", stamp / 60, stamp % 60);
    }
}
