package com.norvino.zenlara.squaregroup

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** The answer to an application to join a group: the text in "key_join" (with "key_groupId" when the user is in the group now). */
class JoinResultDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(arguments?.getString("key_join") ?: "")
            .setPositiveButton(com.norvino.zenlara.R.string.ok, null)
            .create()
}
