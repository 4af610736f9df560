/*
 * Image-only loading dialog: square size from one dimension resource, and once the base class has
 * built the spinner it goes into the layout's image view.
 */
package net.rentalor.basedialogfragment.loadingdialog

import android.view.View
import android.widget.ImageView

import com.jxinsurance.tcqianshou.R

/**
 * 只有加载图片的小号加载dialog
 */
open class SmallLoadingDialog : AbstractLoadingDialog<SmallLoadingDialogParam>() {
    private var loadingImage: ImageView? = null

    override fun getDialogWidth(): Int {
        return context?.resources?.getDimensionPixelOffset(R.dimen.px65dp) ?: 0
    }

    override fun getDialogHeight():Int {
        return context?.resources?.getDimensionPixelOffset(R.dimen.px65dp) ?: 0
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        loadingImage = view.findViewById(R.id.loading_img)
        // A null drawable or a missing image view leaves no spinner shown.
        loadingImage?.setImageDrawable(getLoadingDrawable())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
