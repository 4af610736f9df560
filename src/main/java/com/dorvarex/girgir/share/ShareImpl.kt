/*
 * Sends a link, an image file or an image URI to a share target through ShareBuilder. When no
 * current activity is available or the target is COPY, it copies the link to the clipboard.
 * startShare records the target, data, caller callback and activity, then routes to shareLinkTo. A
 * sharing flag is set just before each builder share and is cleared by the listener methods, which
 * forward the result to the caller's callback and then drop it. The activity and callback are held
 * weakly, so either may be gone when a result arrives.
 */
package com.dorvarex.girgir.share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.share.api.OnResultCallBack
import com.dorvarex.girgir.share.api.ShareData
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareProduct

public class ShareImpl : IShareListener {

    /**
     * True from the start of a builder share until a success or failure is reported; the link
     * success hook ignores results while it is false.
     */
    private var sharing : Boolean = false

    private var shareData: ShareData? = null

    /**
     * Ordinal of the target being shared, mapped back to the enum when the link success hook
     * fires.
     */
    private var pendingType : Int = 0

    /**
     * Weak, so a callback that nothing else holds may be collected before the result comes back,
     * and then no result is delivered.
     */
    private var callbackRef: WeakReference<OnResultCallBack<ShareProduct>?>? = null

    private var activityRef: WeakReference<Activity?>? = null

    companion object {
        /**
         * All paths sit on the external storage root; the image always uses one fixed file name,
         * so each saved bitmap overwrites the previous one.
         */
        val SHARE_DIR = "${Environment.getExternalStorageDirectory().path}/GIRGIRSHARE/"
        val CAMERA_DIR = "${SHARE_DIR}Camera/"
        val SHARE_IMAGE_PATH = "${CAMERA_DIR}girgirshareimage.jpg"
    }

    /**
     * Calls onShare on the callback before any share work starts.
     */
    fun startShare(activity: Activity?, product: ShareProduct, url: String?, callback: OnResultCallBack<ShareProduct>?,
                   data: ShareData?) {
        pendingType = product.ordinal
        shareData = data
        callbackRef = WeakReference(callback)
        activityRef = WeakReference(activity)
        callback?.onShare()

        // A null url falls back to the share data's link (the share dialog passes none).
        shareLinkTo(url ?: data?.shareLink ?: "", product)
    }

    /**
     * Clears the state and notifies once; the callback reference is dropped, so a later result
     * reaches no one.
     */
    override fun onShareSuccess(product: ShareProduct) {
        sharing = false
        pendingType = 0
        callbackRef?.get()?.onSuccess(product)
        callbackRef = null
    }

    /**
     * Also clears sharing, and passes the failure's code and message on.
     */
    override fun onShareFail(product: ShareProduct, result: ShareFailResult) {
        sharing = false
        callbackRef?.get()?.onFail(result.code, result.message)
        callbackRef = null
    }

    /**
     * The clipboard is used when RuntimeListener has no activity or the target is COPY; other
     * targets register a success hook instead. The builder share still runs whenever
     * RuntimeListener has an activity, COPY included, and prefers the activity passed to
     * startShare. With no activity anywhere, the clipboard lookup yields null and nothing happens.
     */
    private fun shareLinkTo(url: String, product: ShareProduct) {
        val activity = RuntimeListener.activity
        if (activity == null || product == ShareProduct.COPY) {
            val service = (activityRef?.get() ?: activity)?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            service?.setPrimaryClip(ClipData.newPlainText(null, url))
        } else {
            RuntimeListener.addSingleShareSuccessCallback(object : BaseActivity.ShareSuccessCallback {
                override fun onSuccess() {
                    // Only report while a share started here is still running.
                    if (sharing) {
                        // Example: if pendingType is 2, values()[2] is the enum's third constant,
                        // which is the one passed to startShare.
                        onShareSuccess(ShareProduct.values()[pendingType])
                    }
                }
            })
        }
        if (activity != null) {
            val shareBuilder = ShareBuilder(activityRef?.get() ?: activity)
            shareBuilder.product(product)
            shareBuilder.withText(url)
            if (product == ShareProduct.SYSTEM) {
                shareBuilder.shareType(ShareType.TEXT)
            }
            // Set before share() so that a success hook firing during or after it is not ignored.
            sharing = true
            shareBuilder.share()
        }
    }

    /**
     * Works like the link path but sends the file as media, with the link as text; no success hook
     * is registered, so results arrive only through the listener methods.
     */
    fun shareImage(product: ShareProduct, content: String,
                                   copyContent: String, file: File, h5Url: String) {
        val activity = RuntimeListener.activity
        if (activity == null || product == ShareProduct.COPY) {
            val service = (activityRef?.get() ?: activity)?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            service?.setPrimaryClip(ClipData.newPlainText(null, h5Url))
        }
        if (activity != null) {
            val shareBuilder = ShareBuilder(activityRef?.get() ?: activity)
            shareBuilder.product(product)
                    .shareType(ShareType.MEDIA)
                    .withFile(file)
            shareBuilder.withText(h5Url)
            sharing = true
            shareBuilder.share()
        }
    }

    // Writes the bitmap to the shared image path and hands the file to the callback.
    private fun saveToLocal(product: ShareProduct, bitmap: Bitmap, function: (File?) -> Unit): File? {
        var path: File? = null
        // The lambda is invoked directly, so the directory creation, the JPEG write at quality 100
        // and the stream close all finish on the calling thread before the callback runs; any
        // exception yields null.
        val saveAction: (CoroutineScope) -> File? = {
            try {
                File(CAMERA_DIR).mkdirs()
                val file = File(SHARE_IMAGE_PATH)
                FileOutputStream(file).use { out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) }
                file
            } catch (e: Exception) {
                null
            }
        }
        // A saved file is stored in path and handed over; on failure the callback gets null and
        // the method returns null.
        if (saveAction(GlobalScope)?.also { path = it } != null) {
            function(path)
        } else {
            function(null)
        }
        return path
    }

    /**
     * Same as shareImage, but it first registers a success hook that reports the given product
     * without checking the sharing flag.
     */
    private fun shareFile(file: File, product: ShareProduct, content: String, copyContent: String, h5Url: String) {
        val activity = RuntimeListener.activity
        if (activity == null || product == ShareProduct.COPY) {
            val service = (activityRef?.get() ?: activity)?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            service?.setPrimaryClip(ClipData.newPlainText(null, h5Url))
        } else {
            RuntimeListener.addSingleShareSuccessCallback(object : BaseActivity.ShareSuccessCallback {
                override fun onSuccess() {
                    onShareSuccess(product)
                }
            })
        }
        if (activity != null) {
            val shareBuilder = ShareBuilder(activityRef?.get() ?: activity)
            shareBuilder.product(product)
                    .shareType(ShareType.MEDIA)
                    .withFile(file)
            shareBuilder.withText(h5Url)
            sharing = true
            shareBuilder.share()
        }
    }

    /**
     * Loads imageUrl as a bitmap, saves it and shares the file; a failed load or save falls back
     * to sharing h5Url as a link. It returns at once if no activity is known.
     */
    private fun requestBitmapAndShare(product: ShareProduct, content: String, copyContent: String, h5Url: String,
                                     shareDescription: String, imageUrl: String) {
        val activity = activityRef?.get() ?: RuntimeListener.activity ?: return
        GlideUtilsKt.loadBitmap(activity, imageUrl, listener = object : GlideUtilsKt.IImageCallBack<Bitmap?> {
            override fun onLoadSucceeded(bitmap: Bitmap?) {
                // A null bitmap from a successful load ends here without sharing anything.
                bitmap?.let {
                    saveToLocal(product, it) { file ->
                        if (file != null) {
                            shareFile(file, product, content, copyContent, h5Url)
                        } else {
                            shareLinkTo(h5Url, product)
                        }
                    }
                }
            }

            override fun onLoadFailed() {
                shareLinkTo(h5Url, product)
            }

            override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {
            }
        })
    }

    /**
     * Shares an image URI with a thumbnail as media; like shareImage, it registers no success
     * hook.
     */
    fun shareUriWithThumb(product: ShareProduct, content: String, copyContent: String, imagePath: Uri,
                                          h5Url: String, thumb: Bitmap?, shareDescription: String) {
        val activity = RuntimeListener.activity
        if (activity == null || product == ShareProduct.COPY) {
            val service = (activityRef?.get() ?: activity)?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            service?.setPrimaryClip(ClipData.newPlainText(null, h5Url))
        }
        if (activity != null) {
            val shareBuilder = ShareBuilder(activityRef?.get() ?: activity)
            shareBuilder.product(product)
                    .shareType(ShareType.MEDIA)
                    .withUri(imagePath)
                    .withThumbBitmap(thumb)
            shareBuilder.withText(h5Url)
            sharing = true
            shareBuilder.share()
        }
    }
}
