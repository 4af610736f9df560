/*
 * Bitmap helpers. One reads a video frame thumbnail and optionally scales it. Two others write a
 * Bitmap as PNG, either to a shared pictures folder followed by a media scan, or to an imageCache
 * folder in the app cache. Both save methods return the absolute path written, or an empty string
 * for a null bitmap or an IOException.
 */
package com.dorvarex.girgir.framework.util

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import tv.athena.util.AppContextHolder

object ImageUtils {

    const val TAG = "ImageUtils"

    /**
     * 获取视频文件的缩略图
     *
     * @param videoPath 视频文件的路径
     * @param width 指定输出视频缩略图的宽度
     * @param height 指定输出视频缩略图的高度度
     * @param kind 参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
     *
     * @return 指定大小的视频缩略图
     */
    fun getVideoThumbnail(videoPath: String, width: Int, height: Int, kind: Int): Bitmap? {
        // 获取视频的缩略图
        var bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind)
        // Scaling happens only when both sizes are positive. extractThumbnail center-crops to
        // width by height and, with OPTIONS_RECYCLE_INPUT, recycles the unscaled frame. Otherwise
        // the frame is returned as it is, or null if none could be read.
        bitmap = if (bitmap != null && width > 0 && height > 0) {
            ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
        } else {
            bitmap
        }
        return bitmap
    }

    fun saveBitmapToGallery(bmp: Bitmap?): String {
        if (bmp == null) {
            return ""
        }

        // 首先保存图片
        val appDir = File(Environment.getExternalStorageDirectory().absolutePath + File.separator  + Environment.DIRECTORY_PICTURES + File.separator +  "girgir" )
        // mkdir creates only the last path level and its result is not checked, so a missing
        // parent shows up as an IOException from the stream below.
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        // Millisecond timestamp names keep files distinct unless two saves land in the same
        // millisecond.
        val fileName = System.currentTimeMillis().toString() + ".png"
        val file = File(appDir, fileName)
        try {
            // use closes the stream even if compress throws; the quality value 80 has no effect on
            // lossless PNG.
            FileOutputStream(file).use { fos ->
                bmp.compress(Bitmap.CompressFormat.PNG, 80, fos)
                fos.flush()
            }

            // The scan lets gallery apps list the new file; its completion callback does nothing.
            MediaScannerConnection.scanFile(
                AppContextHolder.getAppContext(),
                arrayOf(file.absolutePath),
                arrayOf("image/jpeg", "image/png"),
                object : MediaScannerConnection.OnScanCompletedListener {
                    override fun onScanCompleted(s: String, uri: Uri?) {}
                })

        } catch (e: IOException) {
            Logger.error(TAG, "save image to sdcard error = $e")
            e.printStackTrace()
            return ""
        }

        return file.absolutePath
    }

    fun saveBitmapToCache(bitmap: Bitmap?, fileName: String, overwrite: Boolean? = false): String {
        if (bitmap == null) {
            return ""
        }
        // Falls back to the internal cacheDir when external cache storage is unavailable.
        val fileDir = File(AppContextHolder.getAppContext().let { it.externalCacheDir ?: it.cacheDir }, "imageCache")
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }

        // The timestamp suffix makes the name new on nearly every call, so the exists check rarely
        // stops a write, whatever overwrite is.
        val file = File(fileDir, fileName + "_" + System.currentTimeMillis())
        if (!file.exists() || overwrite.isTrue()) {
            try {
                FileOutputStream(file).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos)
                    fos.flush()
                }
            } catch (e: IOException) {
                return ""
            }

        }

        return file.absolutePath
    }
}
