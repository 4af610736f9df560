package tv.athena.live.component.business.broadcasting.accessibility.time

/**
 * Told each tick of the live timer: the seconds since the live began and the same as text.
 */
interface ObserTimeListener {
    fun changeLiveTime(second: Long)

    fun changeLiveTimeStr(timeStr: String)
}
