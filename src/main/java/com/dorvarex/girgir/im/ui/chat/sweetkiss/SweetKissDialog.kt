/*
 * Holds the uid of the chat partner and shows a single padded text view. The builder-style calls
 * return null for uid 0, so callers can skip showing the dialog.
 */
package com.dorvarex.girgir.im.ui.chat.sweetkiss

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.im.R

/** Sends a sweet kiss to the other user of the chat. */
class SweetKissDialog : BaseDialog() {

    var targetUid = 0L
        private set

    /**
     * A uid of 0 is refused: it returns null and leaves targetUid as it was.
     */
    fun withUid(uid: Long): SweetKissDialog? {
        if (uid == 0L) return null
        targetUid = uid
        return this
    }

    fun createDialog(uid: Long): SweetKissDialog? = withUid(uid)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setPadding(48, 48, 48, 48)
            setText(R.string.im_chat_msg_sweet_kiss)
        }
}
