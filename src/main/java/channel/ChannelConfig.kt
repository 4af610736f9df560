package channel

/** A broadcast group of a room's channel: the [channel] (group type) and the [groupId] within it. */
data class ChannelConfig(val channel: Long, val groupId: Long)
