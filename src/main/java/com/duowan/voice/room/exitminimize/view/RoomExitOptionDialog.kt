/*
 * Shows a full-screen exit options dialog with leave, minimize and block-report entries, each
 * reporting through the host's listener or a feedback service. Leave and minimize send an IHiido
 * event, mark the dialog as acted upon and call the ActionListener; leave also dismisses. Tapping
 * the background dismisses without acting, and onDismiss sends a separate event only in that case,
 * then drops the listener.
 */
package com.duowan.voice.room.exitminimize.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.axis.AxisServices
import com.duowan.voice.videochat.R
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import android.content.DialogInterface

class RoomExitOptionDialog : BaseDialog() {

    interface ActionListener {
        fun onMinimizeClick()
        fun onExitClick()
    }

    override fun getDialogTag() = "BackCheckDialog"
    /**
     * Set only by leave or minimize. Block report and background taps leave it false, so the
     * dismiss event still fires.
     */
    private var actionTaken = false

    private var actionListener: ActionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Common_Dialog_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_exit_option, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.ll_leave)?.also {
            it.setOnClickListener { v ->
                actionTaken = true
                AxisServices.getService(IHiido::class.java)?.sendEvent(
                    "20701", "0021", "2")
                actionListener?.onExitClick()
                // The listener runs before dismissal because onDismiss clears it.
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_block_report)?.also {
            it.setOnClickListener { v ->
                context?.let {
                    // Opens feedback with the context as an Activity; this neither marks an action
                    // nor dismisses.
                    AxisServices.getService(IFeedbackLogService::class.java)?.toFeedback(it as Activity, 7)
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_minimize)?.also {
            it.setOnClickListener { v ->
                actionTaken = true
                AxisServices.getService(IHiido::class.java)?.sendEvent(
                    "20701", "0021", "3")
                // Unlike leave, this does not dismiss the dialog itself.
                actionListener?.onMinimizeClick()
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_root)?.also {
            it.setOnClickListener { v ->
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides any loading indicator tied to this context when the dialog is destroyed.
        LoadingDialogUtil.hideLoading(context)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!actionTaken) {
            AxisServices.getService(IHiido::class.java)?.sendEvent(
                "20701", "0024", "2", "2")
        }
        // Cleared on every dismiss, so a reused dialog needs setActionListener again.
        actionListener = null
    }

    /**
     * Returns the dialog so the call can be chained.
     */
    fun setActionListener(actionListener: ActionListener?): RoomExitOptionDialog {
        this.actionListener = actionListener
        return this
    }
}
