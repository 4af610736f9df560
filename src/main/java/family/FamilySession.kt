package family

/**
 * 会话列表里的家族群会话
 */
data class FamilySession(
    var groupId: String = "",
    var name: String = "",
    var avatarUrl: String = "",
    var unreadNum: Int = 0,
    var lastMsg: String = "",
    var updateTime: Long = 0L
)
