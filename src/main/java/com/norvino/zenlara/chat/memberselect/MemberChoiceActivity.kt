package com.norvino.zenlara.chat.memberselect

import android.os.Bundle
import com.norvino.zenlara.R
import com.norvino.zenlara.base.BaseActivity
import familygroup.MemberSelectEvent
import tv.athena.core.sly.Sly

/**
 * The member picker the app opens (IGroupNavigationService.toChoiceUserActivity): the page of
 * [MemberSelectFragment], which reads this page's extras (title, one or several, the members
 * picked before, whether the user may pick themself); the members picked are posted as a
 * [MemberSelectEvent].
 */
class MemberChoiceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.groupchat_activity_member_choice)
        val fragment = supportFragmentManager.findFragmentById(R.id.flChoiceContent) as? MemberSelectFragment
            ?: MemberSelectFragment().also {
                supportFragmentManager.beginTransaction().add(R.id.flChoiceContent, it).commitNow()
            }
        fragment.setSelectedFinishEvent { members, _ ->
            Sly.post(MemberSelectEvent(members))
            finish()
        }
    }

    companion object {
        const val KEY_TITLE = "key_title"
        const val KEY_CODE = "key_code"
        const val KEY_MULTIPLE = "key_is_multiple"
        /** The uids picked before, as an ArrayList<Long>. */
        const val KEY_SELECTED = "key_defaultUid"
        const val KEY_CONTAIN_ME = "key_contain_me"
    }
}
