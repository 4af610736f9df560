package group

/** A numeric broadcast group (type and id) that the turnover sender subscribes to. */
data class DigitGroup2(val groupType: Long, val groupId: Long)
