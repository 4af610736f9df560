/*
 * Shows the group name and intro handed in by start, and offers the join-request page only when
 * the role handed in manages the group. start is the way in: it packs group id, role and group
 * info into intent extras, which onCreate reads back.
 */
package com.norvino.zenlara.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.norvino.zenlara.R
import com.norvino.zenlara.apply.ApplyManagerActivity
import com.norvino.zenlara.base.BaseActivity
import com.norvino.zenlara.bean.GroupInfoEntity
import com.norvino.zenlara.role.RoleChecker
import com.norvino.zenlara.util.hide

/** A group's settings: its name and intro, and for its managers the join requests. */
class GroupSettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.groupchat_activity_group_setting)
        // Missing or wrongly typed info leaves both texts empty instead of failing.
        val info = intent.getSerializableExtra(KEY_GROUP_INFO) as? GroupInfoEntity
        findViewById<TextView>(R.id.tvSettingName).text = info?.name ?: ""
        findViewById<TextView>(R.id.tvSettingIntro).text = info?.intro ?: ""
        val applies = findViewById<TextView>(R.id.tvSettingApply)
        // A missing role extra reads as 0 and is checked like any other role; for others the entry
        // is removed from the layout.
        if (RoleChecker.check(intent.getIntExtra(KEY_ROLE, 0))) {
            applies.setOnClickListener { startActivity(Intent(this, ApplyManagerActivity::class.java)) }
        } else {
            applies.hide()
        }
        findViewById<TextView>(R.id.tvSettingBack).setOnClickListener { finish() }
    }

    companion object {
        private const val KEY_GROUP_ID = "key_group_id"
        private const val KEY_ROLE = "key_role"
        private const val KEY_GROUP_INFO = "key_group_info"

        @JvmStatic
        fun start(context: Context, groupId: String, role: Int, groupInfo: GroupInfoEntity?) {
            // GroupInfoEntity goes in as a Serializable extra, and getSerializableExtra reads it
            // back in onCreate.
            context.startActivity(Intent(context, GroupSettingActivity::class.java)
                .putExtra(KEY_GROUP_ID, groupId).putExtra(KEY_ROLE, role).putExtra(KEY_GROUP_INFO, groupInfo))
        }
    }
}
