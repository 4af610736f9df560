/*
 * Builds an alert with a text field holding the remark name of the user set through show. The
 * field is prefilled from the user info cache, and on submit its text goes to UserRepository.
 */
package com.dorvarex.girgir.profile.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.repository.UserRepository

/**
 * Edits the remark name the current user gives another user ([uid]); an empty name clears it.
 */
class NicknameRemarkDialog : BaseDialog() {

    companion object {
        const val REMARK_MAX_LENGTH = 10
    }

    private var uid = 0L
    private var from = ""

    /**
     * Only stores the target and returns this; it must come before the dialog is created, and the
     * caller still has to display it.
     */
    fun show(uid: Long, from: String): NicknameRemarkDialog {
        this.uid = uid
        this.from = from
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext()).apply {
            filters = arrayOf(InputFilter.LengthFilter(REMARK_MAX_LENGTH))
            // Starts from the cached remark, or from empty when the user is not cached or has no
            // remark.
            setText(UserRepository.getUserInfoCache()[uid]?.remarkName ?: "")
        }
        // The typed name is trimmed before sending. A nonzero code shows the server's message, or
        // a generic error when that message is empty.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.profile_remark_title)
            .setView(input)
            .setPositiveButton(R.string.wind_submit_text) { _, _ ->
                UserRepository.modifyRemarkName(uid, input.text.toString().trim()) { code, message ->
                    if (code != 0) ToastUtil2.show(message.ifEmpty { input.context.getString(R.string.request_server_exception) })
                }
            }
            .setNegativeButton(R.string.wind_cancel_text, null)
            .create()
    }
}
