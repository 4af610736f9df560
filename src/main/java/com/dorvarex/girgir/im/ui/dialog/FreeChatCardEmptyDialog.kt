/*
 * Takes its text from newInstance and its callbacks from setters, all before the view is built. A
 * tap anywhere on its view runs the resend action and closes it. Every dismissal, by tap or
 * otherwise, then calls the dismiss listener.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog

/** Tells that messages failed for want of a chat card; offers to resend them (after buying) or see the card tips. */
class FreeChatCardEmptyDialog : BaseDialog() {

    private var content: String? = null
    private var buttonToast: String? = null
    private var resendAction: (() -> Unit)? = null
    private var toastAction: (() -> Unit)? = null
    private var dismissListener: (() -> Unit)? = null

    fun setResendAction(action: () -> Unit) {
        resendAction = action
    }

    fun setToastAction(action: () -> Unit) {
        toastAction = action
    }

    fun setOnDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    /**
     * The listener runs after the base class has handled the dismissal, so the dialog is already
     * closing when it fires.
     */
    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The whole root view is the click target. dismissAllowingStateLoss avoids the exception a
        // plain dismiss can throw once state has been saved.
        view.setOnClickListener {
            resendAction?.invoke()
            dismissAllowingStateLoss()
        }
    }

    companion object {
        /**
         * content and buttonToast are held only in fields, so they are set here before
         * onCreateView reads content.
         */
        fun newInstance(type: String, content: String?, buttonToast: String?) = FreeChatCardEmptyDialog().apply {
            this.content = content
            this.buttonToast = buttonToast
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setPadding(48, 48, 48, 48)
            text = content ?: ""
        }
}
