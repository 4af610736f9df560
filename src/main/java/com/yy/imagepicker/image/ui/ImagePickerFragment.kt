/*
 * A caller sets requestCode, the callback and the select list or preview position, then adds the
 * fragment. onCreate starts the screen that pickerIntent chooses. onActivityResult passes the
 * result list on, null included, before removing the fragment. ImagePickerFragment2 reuses
 * pickerIntent for platform fragments.
 */
package com.yy.imagepicker.image.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.custom.CallBackRepository
import com.yy.imagepicker.image.custom.ImagePickerUtil
import java.io.Serializable

/**
 * A fragment without a view that opens the picker, the camera or the preview (by requestCode)
 * and hands the result list to the callback.
 */
class ImagePickerFragment : Fragment() {

    /**
     * Must be set before the fragment is added, since onCreate reads it once; the same value is
     * the request code of the launch.
     */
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
        // After a recreation the callback is gone, so nothing is launched again.
        if (started || savedInstanceState != null) return
        started = true
        startActivityForResult(pickerIntent(requireContext(), requestCode, selectList, previewPosition), requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callback?.callback(ImagePickerUtil.onActivityResult(requestCode, resultCode, data))
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        /** The intent of the screen that answers [requestCode]: preview (102), camera (1001), else the grid. */
        fun pickerIntent(context: android.content.Context, requestCode: Int, list: ArrayList<ImageItem>, position: Int): Intent =
            when (requestCode) {
                // The list and position go to the preview as they are, and the preview clamps a
                // position out of range; any other code opens the grid, with the camera at once
                // for 1001 and the given rows checked again by path.
                ImagePickerUtil.REQUEST_CODE_PREVIEW -> Intent(context, ImagePreviewDelActivity::class.java)
                    .putExtra(ImagePreviewDelActivity.EXTRA_IMAGE_ITEMS, list as Serializable)
                    .putExtra(ImagePreviewDelActivity.EXTRA_POSITION, position)
                else -> Intent(context, ImageGridActivity::class.java)
                    .putExtra(ImageGridActivity.EXTRA_TAKE, requestCode == 1001)
                    .putExtra(ImageGridActivity.EXTRA_IMAGES, list as Serializable)
            }
    }
}
