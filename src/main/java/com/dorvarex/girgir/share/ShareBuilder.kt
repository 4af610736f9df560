/*
 * Chained setters gather a share's product, type, text and image, and build turns them into one
 * ShareMediaContent. share passes that content, with the activity, to ShareHelper. The setters can
 * be called in any order and only the last value of each counts, because build reads them all at
 * once. The share's outcome is only logged and not reported to the caller.
 */
package com.dorvarex.girgir.share

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import model.ShareLinkContent
import model.SharePhotoContent
import share.ShareHelper
import share.ShareLog
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareMixContent

/**
 * Collects one share (product, text, image) and hands it to the share module. MEDIA shares the
 * image (with the text as its link when both are given); otherwise the text is shared as a link.
 */
class ShareBuilder(private val activity: Activity) {
    /**
     * SYSTEM until product is called.
     */
    private var product: ShareProduct = ShareProduct.SYSTEM
    private var type: ShareType? = null
    private var text: String? = null
    private var file: File? = null
    private var uri: Uri? = null
    private var thumb: Bitmap? = null

    fun product(product: ShareProduct): ShareBuilder = apply { this.product = product }
    fun shareType(type: ShareType): ShareBuilder = apply { this.type = type }
    fun withText(text: String?): ShareBuilder = apply { this.text = text }
    fun withFile(file: File?): ShareBuilder = apply { this.file = file }
    fun withUri(uri: Uri?): ShareBuilder = apply { this.uri = uri }
    fun withThumbBitmap(thumb: Bitmap?): ShareBuilder = apply { this.thumb = thumb }

    fun build(): ShareMediaContent {
        // An explicit uri wins over file when both are set; a file is turned into a file uri.
        val image = uri ?: file?.let { Uri.fromFile(it) }
        // Null text is parsed as an empty string, so the link is never null; text such as a page
        // address parses as that link.
        val link = Uri.parse(text ?: "")
        // MEDIA with an image and non-empty text gives a mix of link and image, and MEDIA with an
        // image but no text gives a one-image photo share. TEXT, no type, or MEDIA without an
        // image all fall back to a link share.
        val media = when {
            type == ShareType.MEDIA && image != null && !text.isNullOrEmpty() -> ShareMixContent(null, link, image)
            type == ShareType.MEDIA && image != null -> SharePhotoContent(listOf(image))
            else -> ShareLinkContent(link)
        }
        // The text also goes as the summary, null included.
        return ShareMediaContent(summary = text, media = media)
    }

    fun share() {
        ShareHelper.share(activity, product, build(), object : IShareListener {
            override fun onShareSuccess(product: ShareProduct) {
                ShareLog.info(TAG, "share success $product")
            }

            override fun onShareFail(product: ShareProduct, result: ShareFailResult) {
                ShareLog.error(TAG, "share fail $product $result")
            }
        })
    }

    companion object {
        private const val TAG = "ShareBuilder"
    }
}
