/*
 * Gathers null-safe static helpers that screens call from Java: reading nullable flags, showing or
 * hiding views, converting dp and dimension resources to pixels, and checking the network and the
 * record-audio permission. Most members forward to one another or to DensityUtil, ViewLayoutUtils,
 * AppContextHolder and the top-level isNetworkAvailable, so several names give the same result. A
 * null view makes show, hide, refreshView and the like do nothing.
 */
package com.dorvarex.girgir.framework.util

import android.Manifest
import android.content.pm.PackageManager
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

/** Small null-safe helpers for flags, views and sizes that screens share. */
object BooleanUtils {

    @JvmStatic
    fun isTrue(value: Boolean?): Boolean = value == true

    @JvmStatic
    fun orFalse(value: Boolean?): Boolean = value ?: false

    @JvmStatic
    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View?) {
        // GONE rather than INVISIBLE, so the hidden view takes no room in the layout.
        view?.visibility = View.GONE
    }

    @JvmStatic
    fun gone(view: View?) = hide(view)

    @JvmStatic
    fun showView(view: View?) = show(view)

    @JvmStatic
    fun showEmptyView(view: View?) = show(view)

    @JvmStatic
    fun hideEmptyView(view: View?) = hide(view)

    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    @JvmStatic
    fun removeFromParent(view: View?) {
        (view?.parent as? android.view.ViewGroup)?.removeView(view)
    }

    @JvmStatic
    fun isVisible(view: View?): Boolean = view?.visibility == View.VISIBLE

    /** Lays the view out again, e.g. after its text changed size. */
    @JvmStatic
    fun refreshView(view: View?) {
        // requestLayout measures the view again, and invalidate redraws it even when its size did
        // not change.
        view?.requestLayout()
        view?.invalidate()
    }

    @JvmStatic
    fun setHeight(view: View?, height: Float) = ViewLayoutUtils.setHeight(view, height)

    @JvmStatic
    fun setSize(view: View?, width: Int, height: Int) = ViewLayoutUtils.setSize(view, width, height)

    /** Lets the links in the text be tapped. */
    @JvmStatic
    fun enableLinks(textView: TextView?) {
        textView?.movementMethod = LinkMovementMethod.getInstance()
    }

    @JvmStatic
    fun enableLinkClick(textView: TextView?) = enableLinks(textView)

    @JvmStatic
    fun enableClickableSpans(textView: TextView?) = enableLinks(textView)

    @JvmStatic
    fun dp(dp: Int): Int = DensityUtil.dp(dp)

    @JvmStatic
    fun dpToPx(dp: Int): Int = DensityUtil.dp(dp)

    @JvmStatic
    fun dp2px(dp: Int): Int = DensityUtil.dp(dp)

    @JvmStatic
    fun toPx(dp: Int): Int = DensityUtil.dp(dp)

    @JvmStatic
    fun getDimension(resId: Int): Float = AppContextHolder.getResources().getDimension(resId)

    @JvmStatic
    fun getDimensionPixelSize(resId: Int): Int = AppContextHolder.getResources().getDimensionPixelSize(resId)

    @JvmStatic
    fun toPixels(resId: Int): Int = getDimensionPixelSize(resId)

    /**
     * Qualified by package so it calls the top-level function; an unqualified call would resolve
     * to this object's member of the same name and call itself.
     */
    @JvmStatic
    fun isNetworkAvailable(): Boolean = com.dorvarex.girgir.framework.util.isNetworkAvailable()

    @JvmStatic
    fun isNetworkConnected(): Boolean = isNetworkAvailable()

    /** Whether a request can go out now, i.e. the network is up. */
    @JvmStatic
    fun check(): Boolean = isNetworkAvailable()

    @JvmStatic
    fun canTop(): Boolean = isNetworkAvailable()

    /** Whether the app may record audio. */
    @JvmStatic
    fun hasPermission(): Boolean {
        // Without an app context the permission counts as not granted.
        val context = AppContextHolder.getContext() ?: return false
        return context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }
}

/**
 * Other names for the same object.
 */
typealias BooleanUtil = BooleanUtils

typealias ViewUtils = BooleanUtils
