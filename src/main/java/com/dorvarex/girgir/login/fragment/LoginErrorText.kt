package com.dorvarex.girgir.login.fragment

import android.content.Context
import com.dorvarex.girgir.login.R

/**
 * The text shown for an error state of LoginViewModel: 0 clears it; a state with a message shows
 * the message.
 */
internal fun loginErrorText(context: Context, state: Int, message: String?): String {
    if (state == 0) return ""
    if (!message.isNullOrEmpty()) return message
    return context.getString(
        when (state) {
            1 -> R.string.login_error_phone
            2 -> R.string.login_error_sms_code
            4 -> R.string.login_error_password
            else -> R.string.login_fail_toast
        }
    )
}
