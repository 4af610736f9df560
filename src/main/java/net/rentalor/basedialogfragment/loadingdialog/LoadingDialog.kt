/*
 * Loading dialog with text: sizes itself from dimension resources, then on view creation puts the
 * base class's spinner drawable into the image view and the param's text into the text view.
 */
package net.rentalor.basedialogfragment.loadingdialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jxinsurance.tcqianshou.R

/**
 * 带文字的加载dialog
 */
open class LoadingDialog : AbstractLoadingDialog<LoadingDialogParam>() {

    private var loadingTextView: TextView? = null
    private var loadingImage: ImageView? = null

    override fun getDialogWidth(): Int {
        return context?.resources?.getDimensionPixelOffset(R.dimen.px316dp) ?: 0
    }

    override fun getDialogHeight(): Int {
        return context?.resources?.getDimensionPixelOffset(R.dimen.px80dp) ?: 0
    }

    open fun getLoadingText(): String {
        // With no param the text is empty; subclasses can override this to show other text.
        return param?.loadingText ?: ""
    }

    override fun onViewCreated(view: View) {
        // Super runs first so the drawable exists before the image view takes it.
        super.onViewCreated(view)
        loadingTextView = view.findViewById(R.id.loading_text)
        loadingImage = view.findViewById(R.id.loading_img)
        loadingImage?.setImageDrawable(getLoadingDrawable())
        loadingTextView?.text = getLoadingText()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
