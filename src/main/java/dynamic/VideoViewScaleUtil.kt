/*
 * Resizes a view, or only its layout params, so that the longer side equals maxLine and the other
 * side follows the source width-to-height ratio. With adjustScale true, ratios outside 0.5625 to
 * 1.7777778 are pulled back to those bounds, and a zero width or height counts as 240.
 * adjustViewSize also requests a new layout, while adjustLayoutParams only writes the values.
 */
package dynamic

import android.view.View
import android.view.ViewGroup
import com.dorvarex.girgir.framework.util.BooleanUtils
import log.LogUtil

object VideoViewScaleUtil {
    private val TAG = "VideoViewScaleUtil"
    private var minAspectRatio = 0.5625f
    private var maxAspectRatio = 1.7777778f

    // The longer side gets maxLine; with adjustScale the ratio is clamped to [minAspectRatio, maxAspectRatio].
    fun adjustViewSize(view: View, maxLine: Int, width: Int, height: Int, adjustScale : Boolean? = true) {
        LogUtil.debug(TAG, "adjust maxLine $maxLine, width $width, height $height adjustScale ${adjustScale}.")
        // A zero dimension falls back to 240, so 0x0 gives ratio 1 and a square of maxLine, while
        // width 0 with height 480 gives ratio 0.5.
        val viewWidth = if (width == 0) 240 else width
        val viewHeight = if (height == 0) 240 else height
        val scale = viewWidth.toFloat() / viewHeight
        val adjustWidth: Float
        val adjustHeight: Float
        if (scale >= 1.0f) {
            // Inside its own initializer the new local is not yet in scope, so isTrue reads the
            // parameter. For example, 1920x800 with maxLine 300 has ratio 2.4, which is clamped to
            // 1.7777778 and gives 300 by 168.75, or 300 by 125 unclamped.
            val adjustScale = if (scale > maxAspectRatio && BooleanUtils.isTrue(adjustScale)) maxAspectRatio else scale
            adjustWidth = maxLine.toFloat()
            adjustHeight = adjustWidth / adjustScale
        } else {
            val adjustScale = if (scale < minAspectRatio && BooleanUtils.isTrue(adjustScale)) minAspectRatio else scale
            adjustHeight = maxLine.toFloat()
            // For example, 400x1000 has ratio 0.4; clamped to 0.5625 with maxLine 300, it gives
            // 168.75 wide by 300 high, or 120 wide unclamped.
            adjustWidth = adjustHeight * adjustScale
        }
        val layoutParams = view.layoutParams
        // toInt truncates toward zero, so 168.75 becomes 168.
        layoutParams.width = adjustWidth.toInt()
        layoutParams.height = adjustHeight.toInt()
        view.requestLayout()
    }

    fun adjustLayoutParams(lp: ViewGroup.LayoutParams, maxLine: Int, width: Int, height: Int, adjustScale: Boolean?) {
        LogUtil.debug(TAG, "adjust maxLine $maxLine, width $width, height $height adjustScale ${adjustScale}.")
        val viewWidth = if (width == 0) 240 else width
        val viewHeight = if (height == 0) 240 else height
        val scale = viewWidth.toFloat() / viewHeight
        val adjustWidth: Float
        val adjustHeight: Float
        if (scale >= 1.0f) {
            val adjustScale = if (scale > maxAspectRatio && BooleanUtils.isTrue(adjustScale)) maxAspectRatio else scale
            adjustWidth = maxLine.toFloat()
            adjustHeight = adjustWidth / adjustScale
        } else {
            val adjustScale = if (scale < minAspectRatio && BooleanUtils.isTrue(adjustScale)) minAspectRatio else scale
            adjustHeight = maxLine.toFloat()
            adjustWidth = adjustHeight * adjustScale
        }
        // Unlike adjustViewSize, nothing requests a layout here; the new size takes effect once
        // these params are applied to a view that is laid out.
        lp.width = adjustWidth.toInt()
        lp.height = adjustHeight.toInt()
    }
}
