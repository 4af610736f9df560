/*
 * Shows the sweet-kiss dialog for the chat partner's uid, or for 0 if it is unknown. A null dialog
 * is skipped.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.ui.chat.sweetkiss.SweetKissDialog

class SweetKissAction(private val fragment: ChatFragment) : () -> Unit {
    override fun invoke() {
        SweetKissDialog().createDialog(fragment.viewModel?.targetUid ?: 0L)?.show(fragment)
    }
}
