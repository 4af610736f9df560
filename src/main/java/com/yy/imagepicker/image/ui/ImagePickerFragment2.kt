/*
 * Runs the same launch-and-return cycle as ImagePickerFragment on the deprecated platform fragment
 * API, sharing its pickerIntent, so both open the same screens for the same request codes.
 */
package com.yy.imagepicker.image.ui

import android.content.Intent
import android.os.Bundle
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.custom.CallBackRepository
import com.yy.imagepicker.image.custom.ImagePickerUtil

/**
 * ImagePickerFragment for activities that are not FragmentActivity (platform fragments).
 */
@Suppress("DEPRECATION")
class ImagePickerFragment2 : android.app.Fragment() {

    var requestCode: Int = ImagePickerUtil.REQUEST_CODE_PICK
    private var callback: CallBackRepository.IImagePickerCallback? = null
    private var selectList = ArrayList<ImageItem>()
    private var previewPosition = 0
    private var started = false

    fun setImagePickerCallback(callback: CallBackRepository.IImagePickerCallback?) {
        this.callback = callback
    }

    fun setSelectList(list: ArrayList<ImageItem>) {
        selectList = list
    }

    fun setPreviewPosition(position: Int) {
        previewPosition = position
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment has lost its callback, so it launches nothing.
        if (started || savedInstanceState != null) return
        started = true
        startActivityForResult(ImagePickerFragment.pickerIntent(activity, requestCode, selectList, previewPosition), requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result list is passed on even when null, since the callback's parameter allows it.
        callback?.callback(ImagePickerUtil.onActivityResult(requestCode, resultCode, data))
        // fragmentManager is null once the fragment is detached, and then the removal is skipped.
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }
}
