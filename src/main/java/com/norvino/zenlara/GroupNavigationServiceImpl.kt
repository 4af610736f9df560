/*
 * Implements IGroupNavigationService by starting the group chat's pages. The detail page is
 * started through GroupDetailActivity.start. The member picker is started with an Intent whose
 * extras carry the picker's title, code, mode, earlier picks and whether the user may pick
 * themself.
 */
package com.norvino.zenlara

import android.content.Context
import android.content.Intent
import com.norvino.zenlara.api.IGroupNavigationService
import com.norvino.zenlara.chat.memberselect.MemberChoiceActivity
import com.norvino.zenlara.detail.GroupDetailActivity

/** Opens the group chat's pages for the app: a group's detail page, and the member picker. */
class GroupNavigationServiceImpl : IGroupNavigationService {

    override fun toGroupDetailActivity(context: Context, groupId: String, inviterUid: Long) {
        GroupDetailActivity.start(context, groupId, inviterUid)
    }

    override fun openGroup(context: Context, groupId: String) {
        // Opens the same page as toGroupDetailActivity, with 0L as the inviter uid.
        GroupDetailActivity.start(context, groupId, 0L)
    }

    override fun toChoiceUserActivity(context: Context, title: String, code: String, isMultiple: Boolean,
                                      selectedUids: List<Long>?, containMe: Boolean) {
        // A null selectedUids becomes an empty ArrayList, so the picker always gets the
        // KEY_SELECTED extra. Copying into an ArrayList lets putExtra store the list as a
        // Serializable.
        context.startActivity(Intent(context, MemberChoiceActivity::class.java)
            .putExtra(MemberChoiceActivity.KEY_TITLE, title)
            .putExtra(MemberChoiceActivity.KEY_CODE, code)
            .putExtra(MemberChoiceActivity.KEY_MULTIPLE, isMultiple)
            .putExtra(MemberChoiceActivity.KEY_SELECTED, ArrayList(selectedUids ?: emptyList()))
            .putExtra(MemberChoiceActivity.KEY_CONTAIN_ME, containMe))
    }
}
