/*
 * Builds the card's text once in setCardInfo from the values passed in, then shows it in a padded
 * text view.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog

/** The other user's profile card: relationship status, WeChat (when unlocked) and intimacy. */
class UserProfileCardDialog : BaseDialog() {

    private var content = ""

    fun setCardInfo(
        targetUid: Long, emotion: String, wechat: String, intimacy: Long, nickname: String,
        explanation: String, totalIntimacy: Long, unlock: Boolean
    ): UserProfileCardDialog {
        // Gives one line each for nickname, emotion, the contact when unlocked (or the explanation
        // otherwise) and intimacy over total, dropping empty parts. For example, an empty emotion
        // gives three lines ending in "30/100".
        content = listOf(nickname, emotion, if (unlock) wechat else explanation, "$intimacy/$totalIntimacy")
            .filter { it.isNotEmpty() }.joinToString("\n")
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setPadding(48, 48, 48, 48)
            text = content
        }
}
