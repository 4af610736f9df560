/*
 * Shows the intimacy value passed to setData as plain text. setData returns the dialog for
 * chaining and must run before the view is created, since onCreateView reads the field once.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog

/** The intimacy details of the chat. */
class IntimateChatDialog : BaseDialog() {

    private var intimacy = 0L

    fun setData(intimacy: Long, targetUid: Long): IntimateChatDialog {
        this.intimacy = intimacy
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setPadding(48, 48, 48, 48)
            text = "$intimacy"
        }
}
