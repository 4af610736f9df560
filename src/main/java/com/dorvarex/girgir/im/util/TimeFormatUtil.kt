/*
 * Formats a millisecond duration as rounded hours when under a day, and otherwise as days rounded
 * up; null or negative input gives zero hours.
 */
package com.dorvarex.girgir.im.util

object TimeFormatUtil {

    fun formatDuration(timeMills: Long?):String{
        if(timeMills==null||timeMills<0){
            return "0小时"
        }
        if(timeMills<24*60*60*1000L){
            val hours = Math.round(timeMills/(60*60*1000.0)).toInt()
            // For example, 23.6 hours rounds to 24, so it falls through to days and gives 1天.
            if(hours!=24){
                return "${hours}小时"
            }
        }
        val days = Math.ceil(timeMills/(24*60*60*1000.0)).toInt()
        return "${days}天"
    }

}
