package revenue

/**
 * The cost type of a paid call as the server sets it: type 2 is a face mask call's free time,
 * which lasts freeTime ms and ends at expireTime ms of call time.
 */
data class CostType(val type: Int = 0, val freeTime: Long = 0L, val expireTime: Long = 0L) {
    val costType: Int get() = type
    val freeTimeEnd: Long get() = expireTime
}
