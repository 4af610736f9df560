/*
 * Builds a bottom sheet in code that lists the seats whose anchorBanStatus is 1, reading
 * ZeusRoom's seats once when the view is created. A name click asks the listener to show a user
 * card, and the unblock text asks it to restore the voice. A row is dropped only when the
 * listener's result callback answers true. Without a listener, clicks do nothing; the list does
 * not refresh while open.
 */
package com.duowan.voice.room.more.view

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusRoom
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog

/**
 * The seated users whose voice an admin took off: a user's name opens the user card, the button
 * gives the voice back and drops the row once the server agrees.
 */
class BannedListDialog : BaseDialog() {

    interface BannedListOptionClickListener {
        fun unBlockUserSpeaker(uid: Long, resultCallback: ((Boolean) -> Unit)?)
        fun showUserCard(uid: Long, openFrom: Int)
    }

    private var listener: BannedListOptionClickListener? = null

    fun setListener(listener: BannedListOptionClickListener?) {
        this.listener = listener
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setStyle(STYLE_NO_TITLE, R.style.UserCardBottomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // A transparent window background lets only the sheet's own color show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        val context = requireContext()
        val textColor = ContextCompat.getColor(context, R.color.room_info_text)
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, R.color.room_sheet_bg))
        }
        // A seat is listed only when its ban status is 1 and it holds a user with a non-zero uid,
        // so an empty seat with status 1 is left out.
        val banned = ZeusRoom.micStreamInfos.filter { it.anchorBanStatus == 1 && (it.user?.uid ?: 0L) != 0L }
        if (banned.isEmpty()) {
            list.addView(TextView(context).apply {
                setText(R.string.room_banned_list_empty)
                setTextColor(textColor)
                setPadding(40, 30, 40, 30)
            })
        }
        for (info in banned) {
            // info.user is non-null here, because the filter kept only seats whose user uid is
            // non-zero.
            val uid = info.user.uid
            val row = LinearLayout(context).apply { setPadding(40, 30, 40, 30) }
            row.addView(TextView(context).apply {
                // A null or empty nickname falls back to the uid as text.
                text = info.user.nickName?.takeIf { it.isNotEmpty() } ?: uid.toString()
                setTextColor(textColor)
                setOnClickListener { listener?.showUserCard(uid, OPEN_FROM_BANNED_LIST) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(TextView(context).apply {
                setText(R.string.room_banned_list_unblock)
                setTextColor(ContextCompat.getColor(context, R.color.room_info_selected))
                setOnClickListener {
                    // On false the row stays, so the unblock can be tried again.
                    listener?.unBlockUserSpeaker(uid) { ok -> if (ok) list.removeView(row) }
                }
            })
            list.addView(row)
        }
        return list
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, when the dialog's window exists, to span the full width at the bottom.
        dialog?.window?.run {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }

    companion object {
        /** The user card opened from this list. */
        const val OPEN_FROM_BANNED_LIST = 5
        private const val KEY_SID = "key_sid"

        /**
         * The sid rides in the fragment arguments, which survive the fragment being re-created.
         */
        fun newInstance(sid: Long): BannedListDialog = BannedListDialog().apply {
            arguments = Bundle().apply { putLong(KEY_SID, sid) }
        }
    }
}
