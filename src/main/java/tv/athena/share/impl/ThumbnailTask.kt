/*
 * Decodes the image at uri limited by maxSize, saves it under fileName and posts the saved file,
 * or null when decoding failed or threw, to callback on ShareImageHelper.handler.
 */
package tv.athena.share.impl

import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import share.ShareLog

internal class ThumbnailTask(
    private val uri: Uri, private val maxSize: Int, private val fileName: String, private val callback: (value: Any?) -> Unit
) : Runnable {
    override fun run() {
        var bitmap: Bitmap? = null
        // A decode exception is only logged, and the callback then gets null.
        try {
            bitmap = ShareImageHelper.decode(uri, maxSize)
        } catch (e: Exception) {
            ShareLog.info(ShareImageHelper.tag, "Get thumbnail exception: $e")
        }

        if (bitmap != null) {
            val file: File? = ShareImageHelper.saveBitmap(bitmap, fileName)
            ShareImageHelper.handler.post { callback(file) }
        } else {
            ShareImageHelper.handler.post { callback(null) }
        }
    }
}
