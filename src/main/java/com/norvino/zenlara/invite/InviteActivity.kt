/*
 * Builds the invite link once, when the activity is created, by putting the current group id into
 * the detail-page URI template. It shows the link, copies it to the clipboard as plain text on
 * tap, and finishes on the back button.
 */
package com.norvino.zenlara.invite

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.norvino.zenlara.R
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.base.BaseActivity
import tv.athena.util.toast.ToastUtil

/** Invites to the user's group: its link (which opens the group's detail page, where one applies) to copy and send. */
class InviteActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.groupchat_activity_invite)
        // With no current group id the template gets an empty string, so a link is still shown but
        // it names no group.
        val link = String.format(GirgirUriConstant.GOTO_GROUP_CHAT_DETAIL.value, ZenlaRaSdk.getCurrentGroupId() ?: "")
        findViewById<TextView>(R.id.tvInviteLink).text = link
        findViewById<TextView>(R.id.tvCopyInvite).setOnClickListener {
            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("invite", link))
            ToastUtil.showToast(getString(R.string.groupchat_invite_copied))
        }
        findViewById<TextView>(R.id.tvInviteBack).setOnClickListener { finish() }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Started with no extras; the link depends only on the current group when the activity
            // is created.
            context.startActivity(Intent(context, InviteActivity::class.java))
        }
    }
}
