/*
 * Shares link, photo and mixed content to QQ through the Tencent SDK. share keeps the listener,
 * buildParams turns the content into a Bundle, and shareToQQ is started with uiListener. The SDK
 * result comes back through handleActivityResult, which hands it to the same uiListener, and that
 * listener maps cancel, error and complete onto the stored IShareListener. destroy clears the
 * listener, so later results reach no one.
 */
package app.qqshare

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.tencent.tauth.DefaultUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import model.ShareLinkContent
import model.SharePhotoContent
import share.ShareLog
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareFailResult.FailType
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareMixContent
import tv.athena.share.impl.BaseShare
import tv.athena.share.impl.ShareUtils
import tv.athena.util.AppContextHolder

/**
 * 分享到QQ，链接，图片，图文混合
 */
internal open class QQShareHandler(shareProduct: ShareProduct) : BaseShare(shareProduct) {
    /**
     * Replaced on every share call, so only the latest share's listener receives callbacks.
     */
    private var listener: IShareListener? = null
    private val shareProduct: ShareProduct = shareProduct

    override fun share(activity: Activity, shareListener: IShareListener, content: ShareMediaContent) {
        listener = shareListener
        // buildParams reports its own failures to the listener, so a null Bundle here needs no
        // further callback.
        val bundle = buildParams(content)
        if (bundle != null) {
            ShareLog.error(TAG, "shareToQQ")
            // If tencent is null, the share is skipped and the listener gets no callback.
            tencent?.shareToQQ(activity, bundle, uiListener)
        } else {
            ShareLog.error(TAG, "bundle is null, shareToQQ fail")
        }
    }

    /**
     * 创建QQ分享api实例
     */
    fun createTencent(): Tencent {
        ShareLog.error(TAG, "init qq api")
        // Both keys are read from manifest metadata with an empty default.
        val qqKey = ShareUtils.getMetaData(AppContextHolder.appContext, "com.tencent.mobileqq.CONSUMER_KEY", "")
        val qqAuthoritiesKey = ShareUtils.getMetaData(AppContextHolder.appContext, "com.tencent.mobileqq.AUTHORITIES_KEY", "")
        // Only the consumer key is checked. When it is empty, the ShareConfig values are used.
        // Otherwise the metadata authorities value is used even if empty.
        return if (qqKey == "") {
            Tencent.createInstance(ShareConfig.appId, AppContextHolder.appContext, ShareConfig.authorities)
        } else {
            Tencent.createInstance(qqKey, AppContextHolder.appContext, qqAuthoritiesKey)
        }
    }

    /**
     * Runs during construction, so ShareConfig must already hold its values when the handler is
     * created, if the manifest has no consumer key.
     */
    var tencent: Tencent? = createTencent()

    /**
     * Shared by shareToQQ and handleResultData, so both paths report through the same callbacks.
     */
    private val uiListener = object : DefaultUiListener() {
        override fun onCancel() {
            // Cancel is reported as SHARE_ARCH 300005; SDK errors as NATIVE_SDK 100001 after
            // logging the code, message and detail.
            listener?.onShareFail(product, ShareFailResult(FailType.SHARE_ARCH, 300005, "share qq cancel."))
        }

        override fun onError(uiError: UiError?) {
            ShareLog.error("QQShare", "share qq error errorCode=" + uiError?.errorCode + ", message:" + uiError?.errorMessage + "," + " detail:" + uiError?.errorDetail)
            listener?.onShareFail(product, ShareFailResult(FailType.NATIVE_SDK, 100001, "share qq fail. onWbShareFail"))
        }

        override fun onComplete(response: Any?) {
            // Any completion counts as success; the response content is not inspected.
            listener?.onShareSuccess(product)
        }
    }

    override fun destroy() {
        listener = null
    }

    companion object {
        private const val TAG = "QQShare"
    }

    /**
     * 获取图片标识
     */
    fun imageKey(imageUrl: String): String {
        return when {
            imageUrl.startsWith("http://") -> "imageUrl"
            imageUrl.startsWith("https://") -> "imageUrl"
            else -> "imageLocalUrl"
        }
    }

    /**
     * Returns true only when an image value was written. Other schemes and missing local files
     * leave params unchanged.
     */
    fun attachImage(imageUri: Uri, params: Bundle): Boolean {
        var result = false
        when {
            imageUri.scheme == "http" -> {
                ShareLog.info(TAG, "hasImage $imageUri")
                params.putString(imageKey(imageUri.toString()), imageUri.toString())
                result = true
            }
            imageUri.scheme == "https" -> {
                ShareLog.info(TAG, "hasImage $imageUri")
                params.putString(imageKey(imageUri.toString()), imageUri.toString())
                result = true
            }
            imageUri.scheme == "file" -> {
                ShareLog.info(TAG, "hasImage $imageUri")
                val file = ShareUtils.uriHelper.toFile(imageUri)
                if (file != null && file.exists()) {
                    ShareLog.info(TAG, "hasImage " + file.absolutePath)
                    params.putString(imageKey(imageUri.toString()), file.absolutePath)
                    // Overrides the req_type 1 that buildParams sets first, for both photo and
                    // mixed content.
                    params.putInt("req_type", 5)
                    result = true
                }
            }
        }
        return result
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        // Request code 10103 is always consumed (true), even when handling throws; other codes
        // return false for other handlers.
        if (requestCode == 10103) {
            try {
                Tencent.handleResultData(data, uiListener)
            } catch (e: Exception) {
                ShareLog.error(TAG, "QQ share fail: $e")
                listener?.onShareFail(product, ShareFailResult(FailType.NATIVE_SDK, 100001, "QQ share fail"))
            }
            return true
        }
        return false
    }

    fun isSupportedImageUri(image: Uri): Boolean {
        // Matches the same three lowercase schemes attachImage handles, so after this passes
        // attachImage fails only for a missing local file.
        return when {
            image.scheme == "http" -> true
            image.scheme == "https" -> true
            image.scheme == "file" -> true
            else -> false
        }
    }

    /**
     * Returns null after notifying the listener on failure: empty photo list or bad scheme give
     * 300003, an unknown media type gives 300004.
     */
    fun buildParams(content: ShareMediaContent): Bundle? {
        val params = Bundle()
        params.putString("appName", "")
        params.putInt("req_type", 1)
        when (val shareMedia = content.media) {
            is ShareLinkContent -> {
                val mmContent = shareMedia
                params.putString("title", content.title)
                params.putString("summary", content.summary)
                params.putString("targetUrl", mmContent.url.toString())
            }
            is SharePhotoContent -> {
                val mediaContent = shareMedia
                if (mediaContent.photos.isEmpty()) {
                    listener?.onShareFail(product, ShareFailResult(FailType.SHARE_ARCH, 300003, "Image empty"))
                    return null
                } else {
                    // Only the first photo is shared; any others are ignored.
                    if (!isSupportedImageUri(mediaContent.photos[0])) {
                        listener?.onShareFail(product, ShareFailResult(FailType.SHARE_ARCH, 300003, "Image uri scheme only support http/https/file"))
                        return null
                    } else if (!attachImage(mediaContent.photos[0], params)) {
                        listener?.onShareFail(product, ShareFailResult(FailType.SHARE_ARCH, 300003, "Image empty"))
                        return null
                    }
                }
                params.putString("title", content.title)
                params.putString("summary", content.summary)
            }
            is ShareMixContent -> {
                val shareMixContent = shareMedia
                // The title comes from the mix content, but the summary comes from the outer
                // content.
                params.putString("title", shareMixContent.title)
                params.putString("summary", content.summary)
                params.putString("targetUrl", shareMixContent.url.toString())
                if (!isSupportedImageUri(shareMixContent.image)) {
                    listener?.onShareFail(product, ShareFailResult(FailType.SHARE_ARCH, 300003, "Image uri scheme only support http/https/file"))
                    return null
                }
                // The result is ignored, so a missing local image still shares the link without a
                // picture.
                attachImage(shareMixContent.image, params)
            }
            else -> {
                listener?.onShareFail(product, ShareFailResult(FailType.SHARE_ARCH, 300004, "Unsupported type"))
                return null
            }
        }
        return params
    }
}
