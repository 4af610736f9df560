/*
 * Builds a two-button alert. The positive button runs the listener passed to setOnConfirmListener,
 * and the negative button only closes the dialog.
 */
package com.dorvarex.girgir.login.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.login.R

/** Asks before the registration's gender switches from male to female; confirming switches it. */
class ConfirmGenderDialog : BaseDialog() {

    /**
     * Stays null until a listener is set; confirming then does nothing.
     */
    private var onConfirm: (() -> Unit)? = null

    /**
     * Returns the dialog itself, so the call can be chained before show.
     */
    fun setOnConfirmListener(listener: () -> Unit): ConfirmGenderDialog = apply { onConfirm = listener }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.login_confirm_gender_female)
            .setPositiveButton(R.string.login_confirm_gender_yes) { _, _ -> onConfirm?.invoke() }
            .setNegativeButton(R.string.cancel, null)
            .create()
}
