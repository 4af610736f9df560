package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import net.rentalor.basedialogfragment.loadingdialog.LoadingDrawable

/** The app's pull-to-refresh header: the spinning loading arc. */
class AnimationRefreshHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), RefreshHeader {

    private val spinner = LoadingDrawable().apply { setColor(0xFFFF5E8E.toInt()) }

    init {
        val size = (28 * resources.displayMetrics.density).toInt()
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(0, pad, 0, pad)
        addView(ImageView(context).apply { setImageDrawable(spinner) }, LayoutParams(size, size, Gravity.CENTER))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        spinner.start()
    }

    override fun onDetachedFromWindow() {
        spinner.stop()
        super.onDetachedFromWindow()
    }
}
