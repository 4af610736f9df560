/*
 * Process-wide singleton caching the current group chat: its channel id, the local user's uid and
 * the member list. enterGroupChat records the channel and empties the list, updateUsers replaces
 * the list, and findCurrentMember looks up currentUid in it. clearState resets the channel, uid
 * and members but leaves recoverGroupId as it is.
 */
package com.norvino.zenlara.chat

import com.duowan.voice.family.protocol.svc.FamilySvcAggregation.FamilyMemberInfo
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.util.FP
import model.GroupInfo
import app.log.LogFacade

object CurGroupChatDataCachePool {
    var currentUid: Long? = null
    var recoverGroupId: String? = null
        set(value) {
            LogFacade.info("AthVGroup", "set recoverGroupId $value")
            field = value
        }

    var currentChannelId: String? = null
        private set

    /**
     * JvmName renames the generated getter so it does not clash with getUsers on the JVM.
     */
    @get:JvmName("usersCache")
    val users by lazy { CopyOnWriteArrayList<FamilyMemberInfo>() }

    fun getUsers(): CopyOnWriteArrayList<FamilyMemberInfo> {
        return users
    }

    fun enterGroupChat(channelId: String) {
        currentChannelId = channelId
        users.clear()
        LogFacade.debug("MemberSelectFragment", "enterGroupChat")
    }

    fun updateUsers(list: List<FamilyMemberInfo>) {
        users.clear()
        users.addAll(list)
        LogFacade.debug("MemberSelectFragment", "upDataUser ${FP.size(users)},${FP.size(list)}")
    }

    fun findCurrentMember(): GroupInfo? {
        // Returns null when currentUid is unset or is not among the cached members.
        return users.find { it.userInfo.uid == currentUid }?.let {
            GroupInfo(
                it.userInfo.uid, it.userInfo.nickname, it.userInfo.logoUrl
            )
        }
    }

    fun clearState() {
        currentChannelId = null
        currentUid = null
        users.clear()
    }
}
