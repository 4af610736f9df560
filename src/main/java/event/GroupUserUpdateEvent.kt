package event

import tv.athena.core.sly.SlyMessage

/**
 * 频道成员状态变化
 */
data class GroupUserUpdateEvent (val groupId : String) : SlyMessage {
}
