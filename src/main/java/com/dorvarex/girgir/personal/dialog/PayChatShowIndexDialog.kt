/*
 * Shows a modal dialog from a fixed layout with a dimmed background. The width is fixed and the
 * height wraps the layout's content. The only behaviour it adds is dismissal: tapping either the
 * content area or the confirm button closes it.
 */
package com.dorvarex.girgir.personal.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.DialogHelper
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.personal.R

import net.rentalor.basedialogfragment.BaseDialogFragment
import net.rentalor.basedialogfragment.DialogParam

class PayChatShowIndexDialog : BaseDialogFragment<DialogParam>() {

    companion object {

        private val TAG = "PayChatShowIndexDialog"

        /**
         * Does nothing when context is null. Otherwise the dialog parameters are turned into a
         * bundle by toBundle and passed to DialogHelper together with the class and tag.
         */
        fun show(context: Context?) {
            context?.let {
                val param = DialogParam().apply {
                    layoutResource = R.layout.layout_show_index_dalog
                    dimAmount=0.6f
                }
                DialogHelper.showDialog(
                    context,
                    PayChatShowIndexDialog::class.java,
                    tag,
                    param.toBundle()
                )
            }
        }

        val tag: String
            get() = TAG
    }

    override fun getDialogWidth(): Int {
        // The width is always ScreenUtils.dip2px(300) and does not depend on the content.
        return ScreenUtils.dip2px(300)
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onBindView(view: View) {
        super.onBindView(view)
        // Both the content area and the confirm button only call dismissDialog, so the dialog has
        // no action other than closing.
        val showIndexDialogContent = view.findViewById<View>(R.id.show_index_dialog_content)
        ClickUtils.onClick(showIndexDialogContent) {
            dismissDialog()
        }
        view.findViewById<View>(R.id.show_index_dialog_confirm).also {
            ClickUtils.onClick (it) {
                dismissDialog()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
