package com.norvino.zenlara.role

import com.norvino.zenlara.chat.CurGroupChatDataCachePool
import com.norvino.zenlara.ZenlaRaSdk
import config.DefaultConfig

/** The family roles (a higher id is a higher role), their names, and the signed-in user's role in the current group. */
object RoleManager {
    fun getDefaultRoleId(): Int = DefaultConfig.defaultRoleId

    fun normalRole(): Int = DefaultConfig.DEFAULT_ROLE

    fun elderRole(): Int = DefaultConfig.ROLE_ELDERS

    fun subOwnerRole(): Int = DefaultConfig.ROLE_SUB_OWNER

    fun ownerRole(): Int = DefaultConfig.ROLE_OWNER

    fun roleNames(): Map<Int, String> =
        mapOf(DefaultConfig.ROLE_OWNER to "族长", DefaultConfig.ROLE_SUB_OWNER to "副族长", DefaultConfig.ROLE_ELDERS to "长老")

    /** The role of the signed-in user among the current group's cached members; a member is normal. */
    fun currentRole(): Int = CurGroupChatDataCachePool.getUsers()
        .find { it.userInfo.uid == ZenlaRaSdk.getUid() }?.groupUserInfo?.roleId ?: normalRole()
}
