package model

/** A numeric broadcast group to subscribe to. */
data class DigitGroupInfo(val type: Long, val id: Long)
