package com.dorvarex.girgir.framework.util

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import com.dorvarex.girgir.framework.R

/** The status bar's colour and icons, and room for it above content drawn under it. */
object StatusBarUtil {

    /** Dark icons, for a light status bar. */
    @JvmStatic
    fun setStatusBarDark(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /** Light icons, for a dark status bar. */
    @JvmStatic
    fun setStatusBarLight(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    /** The content is drawn under a transparent status bar. */
    @JvmStatic
    fun setStatusBarTranslucent(activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    @JvmStatic
    fun setTransparent(activity: Activity) = setStatusBarTranslucent(activity)

    @JvmStatic
    fun setTranslucent(activity: Activity) = setStatusBarTranslucent(activity)

    /** [color] for the status bar; null makes it transparent. */
    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int?) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = color ?: Color.TRANSPARENT
    }

    /** Pads [view] at the top by the status bar's height, once. */
    @JvmStatic
    fun applyStatusBarPadding(activity: Activity, view: View?) {
        if (view == null || view.getTag(R.id.status_bar_padded) == true) return
        view.setTag(R.id.status_bar_padded, true)
        view.setPadding(view.paddingLeft, view.paddingTop + DensityUtil.getStatusBarHeight(), view.paddingRight, view.paddingBottom)
    }

    @JvmStatic
    fun fitToolbar(activity: Activity, toolbar: View?) = applyStatusBarPadding(activity, toolbar)

    @JvmStatic
    fun adjustTabLayout(activity: Activity, tabLayout: View?) = applyStatusBarPadding(activity, tabLayout)
}
