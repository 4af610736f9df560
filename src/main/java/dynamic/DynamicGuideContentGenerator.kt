/*
 * Renders a view into a white-backed bitmap, saves it to the cache through ImageUtils and
 * remembers the returned path, so that a later clearTempImage call can delete that file. Only the
 * most recent path is kept.
 */
package dynamic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.View.MeasureSpec
import com.dorvarex.girgir.framework.util.ImageUtils
import log.LogUtil
import java.io.File

object DynamicGuideContentGenerator {
    val TAG = "DynamicGuideContentGenerator"
    val EMOTION_GUIDE_PIC_NAME = "emotion_guide_pic_name"
    val PROFILE_GUIDE_PIC_NAME = "profile_guide_pic_name"

    /**
     * Path of the last image saved by convertViewToImage; it is empty until the first save, and
     * each new save overwrites it, so only the latest file can be cleared.
     */
    private var tempImagePath: String = ""

    // Lays the view out at its layout width and renders it onto a white-filled bitmap.
    private fun drawViewToBitmap(view: View): Bitmap {
        // The width is measured exactly from layoutParams.width, so the view must already carry
        // layout params with a pixel width; the height is unbounded and comes from the content.
        view.measure(MeasureSpec.makeMeasureSpec(view.layoutParams.width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val width = view.measuredWidth
        val height = view.measuredHeight
        LogUtil.info(TAG, "width: "+width+" height: "+height)
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache(true)
        view.draw(canvas)
        return bitmap
    }

    fun convertViewToImage(targetView: View, fileName: String): String {
        val uri = ImageUtils.saveBitmapToCache(drawViewToBitmap(targetView), fileName, true)
        LogUtil.info(TAG, "covertView2Image uri ${uri}.")
        tempImagePath = uri
        return uri
    }

    suspend fun clearTempImage() {
        val file = File(tempImagePath)
        try {
            // An empty path, as before any save, skips deletion; the success message is logged
            // whenever no exception is thrown, whether or not a file was removed.
            if (!TextUtils.isEmpty(tempImagePath) && file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            LogUtil.info(TAG, "clearTempImage ${tempImagePath} failed")
            return
        }
        LogUtil.info(TAG, "clearTempImage ${tempImagePath} succeed.")
    }
}
