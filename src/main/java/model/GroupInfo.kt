package model

/** A family member as a gift target or the family owner: uid, nickname and avatar. */
data class GroupInfo(val uid: Long, val nickname: String, val avatarUrl: String)
