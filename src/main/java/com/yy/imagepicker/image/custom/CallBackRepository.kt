/*
 * Holds only interface types and no state; the grid reaches the size limit and camera listeners
 * through ImagePicker, and the fragments take an IImagePickerCallback through a setter.
 */
package com.yy.imagepicker.image.custom

import android.app.Activity
import com.yy.imagepicker.image.bean.ImageItem

/**
 * The callbacks the picker calls back through.
 */
object CallBackRepository {

    interface IImagePickerCallback {
        fun callback(imageList: ArrayList<ImageItem>?)
    }

    interface IVideoSelectSizeLimitCallback {
        fun onLimitToastUpper(imageItem: ImageItem)
    }

    interface IAgreePermissionListener {
        fun hasAgreePermission(agree: Boolean)
    }

    /**
     * The grid opens the camera only after hasAgreePermission(true); false, or no answer, leaves
     * it closed.
     */
    interface ICameraInterceptListner {
        fun onClickCamera(activity: Activity, callback: IAgreePermissionListener)
    }

    interface ICropPixelLimitCallback

    interface ISelectSizeLimitCallback

    interface ISelectAmountLimitCallback

    interface IClickPreviewListener
}
