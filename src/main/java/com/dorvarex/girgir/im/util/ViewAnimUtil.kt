/*
 * Shows, hides and animates views. expand grows a view from almost no height to its measured
 * natural height, and collapse shrinks it from its current measured height until it is gone, each
 * over 500 ms.
 */
package com.dorvarex.girgir.im.util

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

object ViewAnimUtil {

    /** Shows v (a null view is skipped). */
    fun show(v: View?) {
        v?.visibility = View.VISIBLE
    }

    /** Hides v (a null view is skipped). */
    fun hide(v: View?) {
        v?.visibility = View.GONE
    }

    /**
     * 展开
     */
    fun expand(v: View) {
        // Measures at the parent's exact width with unbounded height to find the full height. The
        // parent must be a View for the cast to succeed.
        v.measure(
            View.MeasureSpec.makeMeasureSpec((v.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val targetHeight = v.measuredHeight

        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val a: Animation = object : Animation() {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation?
            ) {
                // For example, a target of 200 px gives 100 px at half time. The last frame
                // switches to WRAP_CONTENT so later content changes still resize the view.
                v.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
                v.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        a.duration = 500
        v.startAnimation(a)
    }

    /**
     * 隐藏布局
     */
    fun collapse(v: View) {
        // Relies on the view having been measured. A view that was never measured reports 0, so it
        // shows no visible shrink.
        val initialHeight: Int = v.measuredHeight // 获取View 的高度
        val aa: Animation = object : Animation() {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation?
            ) {
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    val height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.layoutParams.height = height
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        aa.duration = 500
        v.startAnimation(aa)
    }
}
