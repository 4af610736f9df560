/*
 * A dialog with two exits. The go button opens ProfileEditActivity and then closes the dialog,
 * while the close icon only closes it.
 */
package com.dorvarex.girgir.taskcenter.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvarex.girgir.edit.ProfileEditActivity
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxinsurance.tcqianshou.R

/** Tells the user that completing their profile earns task rewards; its button opens the profile editor. */
class UserInformationTipDialog : BaseDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_task_user_information_tip, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_task_tip_go).setOnClickListener {
            // Starts the editor before dismissing, while the fragment is still attached;
            // requireContext throws once it is not.
            startActivity(Intent(requireContext(), ProfileEditActivity::class.java))
            dismissAllowingStateLoss()
        }
        // The close icon dismisses the same way, without opening anything.
        view.findViewById<View>(R.id.iv_task_tip_close).setOnClickListener { dismissAllowingStateLoss() }
    }
}
