package sessionentry

/** Whether the session list shows the group chat entry. */
data class GroupChatEnter(val show: Boolean)
