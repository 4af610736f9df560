package com.norvino.zenlara.chat.memberselect.data

/** The kinds of row of the member picker; [type] is the row's item type. */
enum class MentionType(val type: Int) {
    /** A member of the group. */
    TYPE_MEMBER(0),

    /** The "everyone" row that mentions the whole group. */
    TYPE_MENTION_ALL(1),

    /** A heading between the groups of members (by role); never selectable. */
    TYPE_GROUP_TITLE(2)
}
