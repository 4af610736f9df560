package com.dorvarex.girgir.login.privacy.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.dorvarex.girgir.login.R

/**
 * Asks, on the login page, for agreement to the user agreement and the privacy policy before a
 * login starts; only agreement calls back.
 */
class SimplePrivacyDialog : DialogFragment() {

    private var agreeCallback: (() -> Unit)? = null

    fun setAgreeCallback(callback: () -> Unit) {
        agreeCallback = callback
    }

    fun show(fragment: Fragment) {
        show(fragment.childFragmentManager, TAG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.login_simple_privacy_title)
            .setMessage(R.string.login_simple_privacy_content)
            .setPositiveButton(R.string.login_simple_privacy_agree) { _, _ -> agreeCallback?.invoke() }
            .setNegativeButton(R.string.login_simple_privacy_cancel, null)
            .create()
    }

    companion object {
        private const val TAG = "SimplePrivacyDialog"
    }
}
