/*
 * Tells the signed-in user, in an alert, that the avatar failed the audit. The confirm button
 * opens the IPersonalService user dialog with fixed arguments, and cancel just closes. newInstance
 * records the source type in the fragment arguments.
 */
package com.dorvarex.girgir.profile.widget

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import axis.ServiceHub
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.profile.api.IUpdateHeaderService

/**
 * Tells the current user the avatar did not pass the audit and offers to replace it in the profile
 * editor.
 */
class ReplaceHeaderDialogFragment : DialogFragment() {

    companion object {
        private const val KEY_TYPE = "source_type"

        fun newInstance(type: IUpdateHeaderService.SourceType) = ReplaceHeaderDialogFragment().apply {
            // Stored as the enum name under KEY_TYPE, so it stays with the fragment when it is
            // recreated from its arguments.
            arguments = Bundle().apply { putString(KEY_TYPE, type.name) }
        }
    }

    fun show(activity: FragmentActivity, tag: String) {
        // Shows the dialog through the activity's support fragment manager under the given tag.
        show(activity.supportFragmentManager, tag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity())
            .setMessage(R.string.profile_replace_header_tip)
            .setPositiveButton(R.string.profile_replace_header_confirm) { _, _ ->
                ServiceHub.getService(IPersonalService::class.java)
                    ?.showUserDialog(requireActivity(), "9", "avatar", "4")
            }
            .setNegativeButton(R.string.wind_cancel_text, null)
            .create()
    }
}
