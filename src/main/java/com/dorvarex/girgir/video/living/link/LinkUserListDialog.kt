/*
 * A bottom sheet that holds a LinkApplyListFragment and passes it the seat position from the
 * arguments. Build it through newInstance so those arguments exist. The list is added only when
 * the dialog is first created, and onStart pins the window to full width at the bottom of the
 * screen.
 */
package com.dorvarex.girgir.video.living.link

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxinsurance.tcqianshou.R

/**
 * The host's (or a manager's) list of the room's applicants, at the bottom of the screen; accepting
 * one invites them onto seat applyPosition (LinkApplyListFragment).
 */
class LinkUserListDialog : BaseDialog() {

    companion object {
        private const val KEY_SID = "sid"
        private const val KEY_APPLY_POSITION = "applyPosition"

        /**
         * A null sid is stored as 0; only applyPosition is read back in this class.
         */
        fun newInstance(sid: Long?, applyPosition: Int): LinkUserListDialog = LinkUserListDialog().apply {
            arguments = Bundle().apply {
                putLong(KEY_SID, sid ?: 0L)
                putInt(KEY_APPLY_POSITION, applyPosition)
            }
        }
    }

    override fun getTagName() = "LinkUserListDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WhiteDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.live_video_dialog_link_user_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a restore the child fragment manager brings back the list by itself, and adding it
        // again would put a second copy in the container.
        if (savedInstanceState == null) {
            // Missing arguments fall back to seat position 0.
            val list = LinkApplyListFragment().setApplyPosition(arguments?.getInt(KEY_APPLY_POSITION) ?: 0)
            // commitNow adds the list right away instead of queuing it, so it is attached before
            // onViewCreated returns.
            childFragmentManager.beginTransaction().add(R.id.fl_link_user_list, list).commitNow()
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window is sized here because it only exists once the dialog has been
        // created.
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }
}
