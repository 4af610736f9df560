package tv.athena.util.common

import android.graphics.BitmapFactory

/** Image files: getImageType gives the type of the image at a path ("JPEG", "PNG", "GIF", "WEBP"), or "" when unknown. */
object ImageFileUtils {
    @JvmStatic
    fun getImageType(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return options.outMimeType?.substringAfter("image/")?.uppercase() ?: ""
    }
}
