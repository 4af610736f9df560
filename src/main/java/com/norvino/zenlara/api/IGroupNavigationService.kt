package com.norvino.zenlara.api

import android.content.Context

/** Opens the group chat pages. */
interface IGroupNavigationService {
    fun toGroupDetailActivity(context: Context, groupId: String, inviterUid: Long)

    /** Opens a group found by the user (e.g. a search result): the group's page. */
    fun openGroup(context: Context, groupId: String)

    /** Opens the family member picker; the choice comes back as a MemberSelectEvent. */
    fun toChoiceUserActivity(context: Context, title: String, code: String, isMultiple: Boolean,
                             selectedUids: List<Long>?, containMe: Boolean)
}
