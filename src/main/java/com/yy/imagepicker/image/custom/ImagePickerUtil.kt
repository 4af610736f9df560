/*
 * Starts the image picker screens and reads back their results, working through the shared
 * ImagePicker singleton and ImagePickerTextRepository. The init methods change process-wide state
 * that persists between calls. The callback variants attach a headless fragment, which is handed
 * the request code, the current selection and the callback: ImagePickerFragment on a
 * FragmentActivity, or ImagePickerFragment2 on a plain Activity. The Context variants start
 * ImageGridActivity or ImagePreviewDelActivity themselves. Their results must then be passed to
 * onActivityResult, which maps the request and result codes back to a list of ImageItem.
 */
package com.yy.imagepicker.image.custom

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.yy.imagepicker.image.ImagePicker
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.log.ILog
import com.yy.imagepicker.image.ui.ImageGridActivity
import com.yy.imagepicker.image.ui.ImagePickerFragment
import com.yy.imagepicker.image.ui.ImagePickerFragment2
import com.yy.imagepicker.image.ui.ImagePreviewDelActivity
import com.yy.imagepicker.image.util.IImageLoader
import com.yy.imagepicker.image.util.Utils
import com.yy.imagepicker.image.view.CropImageView

import java.io.Serializable

object ImagePickerUtil {

    private const val TAG = "ImagePickerUtil"

    /**
     * Request codes are 100 for picking and 102 for preview. Taking a photo uses the literal 1001,
     * which onActivityResult also accepts as a pick result.
     */
    const val REQUEST_CODE_PICK = 100
    const val REQUEST_CODE_PREVIEW = 102


    /**
     * 默认的imagePicker 可以根据需要进行自行修改
     */
    fun initDefaultPicker(crop: Boolean,
                          selectLimit: Int,
                          multi: Boolean): ImagePicker {
        // Every setting goes on the one shared instance, so this call overwrites any earlier
        // configuration, including intercepts and listeners, which are reset to null here.
        val imagePicker = ImagePicker.getInstance()
        imagePicker.isShowCamera = true
        imagePicker.isCrop = crop
        imagePicker.isSaveRectangle = true
        imagePicker.setMultiMode(multi)
        imagePicker.selectLimit = selectLimit
        imagePicker.style = CropImageView.Style.RECTANGLE
        imagePicker.focusWidth = 1000
        imagePicker.focusHeight = 1000
        // The limits passed are 0 and the largest Int or Long values, each with a null handler.
        // This replaces any intercept set by an earlier call.
        imagePicker.setCropPixelLimitIntercept(0, null)
        imagePicker.setSelectSizeLimitIntercept(0, Int.MAX_VALUE, null)
        imagePicker.setVideoSelectSizeLimitIntercept(Long.MAX_VALUE, null)
        imagePicker.setSelectAmountLimitIntercept(null)
        imagePicker.setClickPreviewListener(null)
        imagePicker.setCropTextGuide("", "#999999")
        imagePicker.setFilterGif(true)
        imagePicker.setRotateSwitch(false)
        imagePicker.setFilterVideo(true)
        imagePicker.setCompleteText("")
        return imagePicker
    }


    /**
     * Sets only the loader on the singleton; initDefaultPicker does not assign imageLoader in its
     * own body.
     */
    fun initCustomImageLoader(iImageLoader: IImageLoader?): ImagePicker {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = iImageLoader
        return imagePicker
    }


    fun getImagePicker(): ImagePicker {
        return ImagePicker.getInstance()
    }

    /**
     * 初始化 相册选择到哪些文字
     */
    fun initImagePickerConstanceString(cancel: String = "",
                                       choose: String = "",
                                       allPictures: String = "",
                                       complete: String = "",
                                       preview: String = "",
                                       takePhoto: String = "",
                                       hasChoose: String = "",
                                       sdCardPermissionToast: String = "",
                                       cameraPermissionToast: String = ""
    ) {
        // Every parameter defaults to an empty string, so any text left out of the call is
        // overwritten with empty and not kept from a previous call.
        ImagePickerTextRepository.cancel = cancel

        ImagePickerTextRepository.choose = choose

        ImagePickerTextRepository.allPictures = allPictures

        ImagePickerTextRepository.complete = complete

        ImagePickerTextRepository.preview = preview

        ImagePickerTextRepository.takePhoto = takePhoto

        ImagePickerTextRepository.hasChoose = hasChoose

        ImagePickerTextRepository.sdCardPermissionToast = sdCardPermissionToast

        ImagePickerTextRepository.cameraPermissionToast = cameraPermissionToast
    }

    /**
     * Attaches a headless fragment, added with a tag and no container, that runs the pick flow and
     * reports through callback under REQUEST_CODE_PICK. Any exception is only printed, so the
     * caller is not told when the fragment could not be attached.
     */
    fun pickPhoto(activity: Activity, selectList: ArrayList<ImageItem>, callback: CallBackRepository.IImagePickerCallback) {

        try {
            // A FragmentActivity uses the AndroidX manager and ImagePickerFragment; any other
            // Activity falls back to the platform manager and ImagePickerFragment2, each under its
            // own tag.
            if (activity is FragmentActivity) {
                val supportFragmentManager = activity.supportFragmentManager
                var fragmentTransaction: FragmentTransaction? = supportFragmentManager?.beginTransaction()
                val fragment = supportFragmentManager?.findFragmentByTag("ImagePickerFragment")
                // A fragment left from an earlier call is removed in the same transaction that
                // adds the new one, so only one picker fragment with this tag stays attached.
                if (null != fragment) {
                    fragmentTransaction?.remove(fragment)
                }
                val imagePickerFragment = ImagePickerFragment()
                imagePickerFragment.setImagePickerCallback(callback)
                imagePickerFragment.requestCode = REQUEST_CODE_PICK
                imagePickerFragment.setSelectList(selectList)
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state. executePendingTransactions then runs it at once, so the
                // fragment is attached when this method returns.
                fragmentTransaction?.add(imagePickerFragment, "ImagePickerFragment")?.commitAllowingStateLoss()
                supportFragmentManager?.executePendingTransactions()
            } else {
                val fragmentManager = activity.fragmentManager
                var fragmentTransaction: android.app.FragmentTransaction? = fragmentManager?.beginTransaction()
                val fragment = fragmentManager?.findFragmentByTag("ImagePickerFragment2")
                if (null != fragment) {
                    fragmentTransaction?.remove(fragment)
                }

                val imagePickerFragment = ImagePickerFragment2()
                imagePickerFragment.setImagePickerCallback(callback)
                imagePickerFragment.requestCode = REQUEST_CODE_PICK
                imagePickerFragment.setSelectList(selectList)
                fragmentTransaction?.add(imagePickerFragment, "ImagePickerFragment2")?.commitAllowingStateLoss()
                fragmentManager?.executePendingTransactions()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Starts ImageGridActivity directly, with TAKE set and the current selection passed as one
     * Serializable extra, under request code 1001. The result arrives in the caller's own
     * onActivityResult and has to be passed to onActivityResult here. If context matches neither
     * branch, an error is logged and nothing starts.
     */
    fun takePhoto(context: Context, selectList: ArrayList<ImageItem>) {
        val intent = Intent(context, ImageGridActivity::class.java)
        intent.putExtra("TAKE", true)
        intent.putExtra("IMAGES", selectList as Serializable)
        if (context is FragmentActivity) {
            context.startActivityForResult(intent, 1001)
        } else if (context is Fragment) {
            context.startActivityForResult(intent, 1001)
        } else {
            ILog.e(TAG, "takePhoto fail")
        }
    }

    /**
     * Follows the same fragment flow as pickPhoto, differing only in request code 1001, the code
     * the Context version of takePhoto also uses.
     */
    fun takePhoto(activity: Activity, selectList: ArrayList<ImageItem>, callback: CallBackRepository.IImagePickerCallback) {
        try {
            if (activity is FragmentActivity) {
                val supportFragmentManager = activity.supportFragmentManager
                var fragmentTransaction: FragmentTransaction? = supportFragmentManager?.beginTransaction()
                val fragment = supportFragmentManager?.findFragmentByTag("ImagePickerFragment")
                if (null != fragment) {
                    fragmentTransaction?.remove(fragment)
                }
                val imagePickerFragment = ImagePickerFragment()
                imagePickerFragment.setImagePickerCallback(callback)
                imagePickerFragment.requestCode = 1001
                imagePickerFragment.setSelectList(selectList)
                fragmentTransaction?.add(imagePickerFragment, "ImagePickerFragment")?.commitAllowingStateLoss()
                supportFragmentManager?.executePendingTransactions()
            } else {
                val fragmentManager = activity.fragmentManager
                var fragmentTransaction: android.app.FragmentTransaction? = fragmentManager?.beginTransaction()
                val fragment = fragmentManager?.findFragmentByTag("ImagePickerFragment2")
                if (null != fragment) {
                    fragmentTransaction?.remove(fragment)
                }

                val imagePickerFragment = ImagePickerFragment2()
                imagePickerFragment.setImagePickerCallback(callback)
                imagePickerFragment.requestCode = 1001
                imagePickerFragment.setSelectList(selectList)
                fragmentTransaction?.add(imagePickerFragment, "ImagePickerFragment2")?.commitAllowingStateLoss()
                fragmentManager?.executePendingTransactions()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when the list is empty or position is not below its size; for example, position
     * 3 with 3 items returns without starting anything. Otherwise it starts
     * ImagePreviewDelActivity at that position under REQUEST_CODE_PREVIEW, and onActivityResult
     * expects its answer with RESULT_PREVIEW.
     */
    fun previewPhoto(context: Context, selectList: ArrayList<ImageItem>, position: Int) {
        if (selectList.isNullOrEmpty()) {
            return
        }
        if (position < selectList.size) {
            val intent = Intent(context, ImagePreviewDelActivity::class.java)
            intent.putExtra("extra_image_items", selectList as Serializable)
            intent.putExtra("selected_image_position", position)
            intent.putExtra("extra_from_items", true)
            if (context is FragmentActivity) {
                context.startActivityForResult(intent, REQUEST_CODE_PREVIEW)
            } else if (context is Fragment) {
                context.startActivityForResult(intent, REQUEST_CODE_PREVIEW)
            } else {

                ILog.e(TAG, "previewPhoto fail")
            }
        }
    }

    /**
     * Uses the same guards as the Context version. Beyond those, the flow matches pickPhoto under
     * REQUEST_CODE_PREVIEW, and the fragment also receives position through setPreviewPosition.
     */
    fun previewPhoto(activity: Activity, selectList: ArrayList<ImageItem>, position: Int, callback: CallBackRepository.IImagePickerCallback) {
        if (selectList.isNullOrEmpty()) {
            return
        }

        if (position < selectList.size) {
            try {
                if (activity is FragmentActivity) {
                    val supportFragmentManager = activity.supportFragmentManager
                    var fragmentTransaction: FragmentTransaction? = supportFragmentManager?.beginTransaction()
                    val fragment = supportFragmentManager?.findFragmentByTag("ImagePickerFragment")
                    if (null != fragment) {
                        fragmentTransaction?.remove(fragment)
                    }
                    val imagePickerFragment = ImagePickerFragment()
                    imagePickerFragment.setImagePickerCallback(callback)
                    imagePickerFragment.requestCode = REQUEST_CODE_PREVIEW
                    imagePickerFragment.setSelectList(selectList)
                    imagePickerFragment.setPreviewPosition(position)
                    fragmentTransaction?.add(imagePickerFragment, "ImagePickerFragment")?.commitAllowingStateLoss()
                    supportFragmentManager?.executePendingTransactions()
                } else {
                    val fragmentManager = activity.fragmentManager
                    var fragmentTransaction: android.app.FragmentTransaction? = fragmentManager?.beginTransaction()
                    val fragment = fragmentManager?.findFragmentByTag("ImagePickerFragment2")
                    if (null != fragment) {
                        fragmentTransaction?.remove(fragment)
                    }

                    val imagePickerFragment = ImagePickerFragment2()
                    imagePickerFragment.setImagePickerCallback(callback)
                    imagePickerFragment.requestCode = REQUEST_CODE_PREVIEW
                    imagePickerFragment.setSelectList(selectList)
                    imagePickerFragment.setPreviewPosition(position)
                    fragmentTransaction?.add(imagePickerFragment, "ImagePickerFragment2")?.commitAllowingStateLoss()
                    fragmentManager?.executePendingTransactions()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns a list only when the result code and request code agree: RESULT_ITEMS with 100 or
     * 1001 reads extra_result_items, and RESULT_PREVIEW with 102 reads extra_image_items. Any
     * other pairing gives null, as does null data; for example, RESULT_ITEMS with request code 102
     * returns null.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): ArrayList<ImageItem>? {

        var result: ArrayList<ImageItem>? = null
        if (resultCode == ImageGridActivity.RESULT_ITEMS) {
            if (data != null && (requestCode == REQUEST_CODE_PICK || requestCode == 1001)) {
                // as? yields null instead of throwing when the extra is absent or is not an
                // ArrayList. Because of type erasure, the element type is not checked.
                @Suppress("UNCHECKED_CAST")
                result = data.getSerializableExtra("extra_result_items") as? ArrayList<ImageItem>
            }
        } else if (resultCode == ImagePreviewDelActivity.RESULT_PREVIEW) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                @Suppress("UNCHECKED_CAST")
                result = data.getSerializableExtra("extra_image_items") as? ArrayList<ImageItem>
            }
        }
        // Runs on every path, including when result is null; the list is returned after
        // removeDuplicate has been applied to it.
        Utils.removeDuplicate(result)
        return result
    }
}
