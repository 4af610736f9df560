/*
 * Parcelable settings for LoadingDialog: adds the shown text and passes the rest to DialogParam2,
 * with a five-second auto-close and the text loading layout by default.
 */
package net.rentalor.basedialogfragment.loadingdialog

import android.view.ViewGroup

import androidx.annotation.LayoutRes

import com.jxinsurance.tcqianshou.R

import org.parceler.Parcel

@Parcel
class LoadingDialogParam @JvmOverloads constructor(
    @JvmField var loadingText: String = "Loading...",
    //毫秒
    timeout: Long = 5000,
    @LayoutRes layoutResource: Int = R.layout.fragment_loading_dialog,
    dialogWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    dialogHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    dimAmount: Float = 0.3f,
    gravity: Int = 0,
    cancelable: Boolean = true,
) : DialogParam2(
    timeout = timeout,
    layoutResource = layoutResource,
    dialogWidth = dialogWidth,
    dialogHeight = dialogHeight,
    dimAmount = dimAmount,
    gravity = gravity,
    cancelable = cancelable
)
