package tv.athena.util

import tv.athena.util.common.SizeUtils

/** dp to pixels (see [SizeUtils]). */
object DensityUtil {
    @JvmStatic fun dp(dp: Int): Int = SizeUtils.dp2px(dp.toFloat())
    @JvmStatic fun dp(dp: Float): Int = SizeUtils.dp2px(dp)
    @JvmStatic fun dp2px(dp: Int): Int = SizeUtils.dp2px(dp.toFloat())
    @JvmStatic fun dp2px(dp: Float): Int = SizeUtils.dp2px(dp)
    @JvmStatic fun dpToPx(dp: Int): Int = SizeUtils.dp2px(dp.toFloat())
    @JvmStatic fun dpToPx(dp: Float): Int = SizeUtils.dp2px(dp)
}
