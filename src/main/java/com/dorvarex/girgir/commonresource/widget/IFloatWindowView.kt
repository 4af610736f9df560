package com.dorvarex.girgir.commonresource.widget

import android.view.WindowManager

/** A view that [FloatWindowManager] shows as the app's float window. */
interface IFloatWindowView {
    /** The user pressed and held the float. */
    fun onLongPressed()

    /** The manager is about to take the float away. */
    fun startToRemoveFromManager()

    /** The float was moved to [left], [top] (window coordinates). */
    fun updateViewLayout(left: Float, top: Float)

    /** The window layout the float was added with. */
    fun getWindowParam(): WindowManager.LayoutParams? = null

    fun setWindowParam(params: WindowManager.LayoutParams) {}
}
