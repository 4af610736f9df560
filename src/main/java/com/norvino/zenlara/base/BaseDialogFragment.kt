package com.norvino.zenlara.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A group chat dialog: its view is its layout ([getLayoutId]); a width or height ratio above 0 sizes
 * its window to that part of the screen. It is shown once, and not after its host saved its state.
 */
abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getLayoutId(): Int

    open fun getWidthRatio(): Float = 0f

    open fun getHeightRatio(): Float = 0f

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        val metrics = resources.displayMetrics
        val attributes = window.attributes
        if (getWidthRatio() > 0f) attributes.width = (metrics.widthPixels * getWidthRatio()).toInt()
        if (getHeightRatio() > 0f) attributes.height = (metrics.heightPixels * getHeightRatio()).toInt()
        window.attributes = attributes
    }

    fun showDialog(manager: FragmentManager, tag: String) = safeShow(manager, tag)

    /** Shows the dialog unless it is already added or the manager has saved its state. */
    fun safeShow(manager: FragmentManager, tag: String) {
        if (isAdded || manager.isStateSaved) return
        show(manager, tag)
    }
}
