/*
 * Hosts a SessionFragment inside a dialog, in a frame with a fixed id.
 */
package com.dorvarex.girgir.im.ui.session

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxinsurance.tcqianshou.R

/** The user's chat sessions (SessionFragment) in a dialog over the current page, as the room opens them. */
class SessionDialog : BaseDialog() {

    /**
     * The frame needs this id so the child transaction can find the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.session_dialog_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On recreation the child manager restores the fragment itself, so a new one is created
        // only on a fresh start.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(R.id.session_dialog_container, SessionFragment()).commit()
        }
    }
}
