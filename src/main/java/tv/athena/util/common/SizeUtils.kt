package tv.athena.util.common

import android.content.res.Resources
import android.view.View

/** Converts dp to pixels with the device's display density. */
object SizeUtils {
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic fun dp2px(dp: Int): Int = dp2px(dp.toFloat())
    @JvmStatic fun dp(dp: Float): Int = dp2px(dp)
    @JvmStatic fun dpToPx(dp: Float): Int = dp2px(dp)

    /** [view]'s width, measuring it (unbounded) first when it has not been measured yet. */
    @JvmStatic fun getMeasuredWidth(view: View): Int = measured(view).measuredWidth

    /** [view]'s height, measuring it (unbounded) first when it has not been measured yet. */
    @JvmStatic fun getMeasuredHeight(view: View): Int = measured(view).measuredHeight

    private fun measured(view: View): View {
        if (view.measuredWidth == 0 && view.measuredHeight == 0) {
            val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(spec, spec)
        }
        return view
    }
}
