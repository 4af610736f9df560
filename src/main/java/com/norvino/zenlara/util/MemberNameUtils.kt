package com.norvino.zenlara.util

import com.norvino.zenlara.R
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.chat.memberselect.data.MentionType
import zenlara.mention.MentionMember

/** The names the member picker shows and searches by. */
object MemberNameUtils {

    /** "Everyone" for the row mentioning the whole group, else the member's nickname. */
    @JvmStatic
    fun getDisplayName(member: MentionMember): String =
        if (member.mentionType == MentionType.TYPE_MENTION_ALL) {
            ZenlaRaSdk.getContext().getString(R.string.groupchat_mention_all)
        } else {
            member.memberInfo?.userInfo?.nickname ?: ""
        }

    /** The display name in lower case, which a search key is matched against. */
    @JvmStatic
    fun getSearchKey(member: MentionMember): String = getDisplayName(member).lowercase()
}
