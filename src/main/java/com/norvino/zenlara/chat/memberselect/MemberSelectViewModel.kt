package com.norvino.zenlara.chat.memberselect

import androidx.lifecycle.ViewModel
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.bean.FamilyMemberBean
import com.norvino.zenlara.chat.CurGroupChatDataCachePool
import com.norvino.zenlara.chat.memberselect.data.MentionType
import com.norvino.zenlara.role.RoleManager
import com.norvino.zenlara.util.MemberNameUtils
import zenlara.mention.MentionMember

/**
 * The member picker's rows: the current group's cached members (the signed-in user left out unless
 * containMe), its managers first by role; built on first use.
 */
class MemberSelectViewModel : ViewModel() {

    private var containMe = true
    private var mentionMembers: MutableList<MentionMember>? = null

    fun setContainMe(containMe: Boolean) {
        if (this.containMe != containMe) mentionMembers = null
        this.containMe = containMe
    }

    fun getMentionMembers(): MutableList<MentionMember>? {
        mentionMembers?.let { return it }
        val myUid = ZenlaRaSdk.getUid()
        val members = CurGroupChatDataCachePool.getUsers()
            .filter { containMe || it.userInfo.uid != myUid }
            .sortedByDescending { it.groupUserInfo?.roleId ?: RoleManager.getDefaultRoleId() }
            .map { info ->
                MentionMember().apply {
                    memberInfo = info
                    displayName = MemberNameUtils.getDisplayName(this)
                    searchKey = MemberNameUtils.getSearchKey(this)
                }
            }
        return members.toMutableList().also { mentionMembers = it }
    }

    /** The same rows as [getMentionMembers]: adding to it adds a row. */
    fun getAllMembers(): MutableList<MentionMember>? = getMentionMembers()

    /** The member rows whose search key holds key. */
    fun filterMentionMembers(key: String): List<MentionMember> {
        val lowered = key.lowercase()
        return getMentionMembers().orEmpty().filter {
            it.mentionType == MentionType.TYPE_MEMBER && it.searchKey.contains(lowered)
        }
    }

    fun toFamilyMember(member: MentionMember): FamilyMemberBean {
        val user = member.memberInfo?.userInfo
        return FamilyMemberBean(
            user?.uid ?: 0L, user?.nickname ?: "", user?.logoUrl ?: "",
            member.memberInfo?.groupUserInfo?.roleId ?: RoleManager.getDefaultRoleId(), member.displayName
        )
    }
}
