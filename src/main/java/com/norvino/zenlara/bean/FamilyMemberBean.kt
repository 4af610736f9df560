package com.norvino.zenlara.bean

/** A family member as the gift panel and the member picker hand it on: who, and the member's role in the family. */
data class FamilyMemberBean(
    val uid: Long,
    val nickname: String,
    val avatarUrl: String,
    val roleId: Int,
    val displayName: String
)
