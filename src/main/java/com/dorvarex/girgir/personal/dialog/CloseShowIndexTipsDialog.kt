/*
 * Shows a fixed-width confirmation tips dialog and reports the user's choice as a ConfirmState
 * event sent through Sly. Both buttons set confirmed before dismissing, so the dismiss listener,
 * which runs on every dismissal, sends false only when the dialog closed another way. The
 * companion show() builds a DialogParam with the layout and dim amount and hands it to
 * DialogHelper under a fixed tag.
 */
package com.dorvarex.girgir.personal.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import com.dorvarex.girgir.framework.util.DialogHelper
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.personal.R
import model.ConfirmState
import net.rentalor.basedialogfragment.BaseDialogFragment
import net.rentalor.basedialogfragment.DialogParam
import tv.athena.core.sly.Sly

class CloseShowIndexTipsDialog : BaseDialogFragment<DialogParam>() {
    override fun onBindView(view: View) {
        super.onBindView(view)
        view.findViewById<View>(R.id.show_index_close_tips_dialog_cancel)?.let {
            ClickUtils.setOnClick(it) {
                Sly.send(ConfirmState(false))
                // Setting the flag here stops the dismiss listener from sending a second false
                // after this button has already sent one.
                confirmed = true
                dismissDialog()
            }
        }
        view.findViewById<View>(R.id.show_index_close_tips_dialog_confirm)?.let {
            ClickUtils.setOnClick(it) {
                confirmed = true
                Sly.send(ConfirmState(true))
                dismissDialog()
            }
        }
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getDialogWidth(): Int {
        // 280 is in dp and is converted to pixels, so the dialog keeps the same physical width
        // across screen densities.
        return ScreenUtils.dip2px(280)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs on every dismissal. Back press and an outside touch end here with confirmed still
     * false, so they report false; the cancel button has already reported false itself.
     */
    override fun getDismissListener(): ((dialog: DialogInterface) -> Unit)? {
        return { _ ->
            if (!confirmed) {
                Sly.send(ConfirmState(false))
            }
        }
    }

    private var confirmed = false

    companion object {
        fun show(context: Context?) {
            // A null context shows nothing and sends no ConfirmState.
            if (context == null) return
            val param = DialogParam().apply {
                layoutResource = R.layout.layout_close_show_index_tips
                dimAmount = 0.6f
            }
            DialogHelper.showDialog(context, CloseShowIndexTipsDialog::class.java, "CloseShowIndexTipsDialog", param.toBundle())
        }
    }
}
