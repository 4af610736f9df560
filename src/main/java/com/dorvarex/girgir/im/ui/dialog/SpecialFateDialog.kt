/*
 * Inflates the special-fate layout and wires its chat button. The listener set by
 * setOnChatClickListener runs first, then the dialog closes.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.im.R

/** Tells the user that a special-fate match is waiting; "chat" opens the chat with them. */
class SpecialFateDialog : BaseDialog() {

    /**
     * Null until a listener is set; a tap then only closes the dialog.
     */
    private var onChatClick: (() -> Unit)? = null

    fun setOnChatClickListener(listener: () -> Unit) {
        onChatClick = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.im_dialog_special_fate, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_special_fate_chat).setOnClickListener {
            onChatClick?.invoke()
            // Allowing state loss keeps the close from throwing when state was already saved.
            dismissAllowingStateLoss()
        }
    }
}
