package com.dorvarex.girgir.framework.widget.dialog

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The base of the app's bottom sheets; shown like [BaseDialog], even after the activity saved its
 * state.
 */
open class BaseBottomSheetDialog : BottomSheetDialogFragment() {

    /** The tag the sheet is shown and logged under. */
    open var TAG: String = javaClass.simpleName

    open fun getDialogTag(): String = TAG

    open fun show(activity: FragmentActivity?) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        show(activity.supportFragmentManager, getDialogTag())
    }

    open fun show(activity: Activity?) = show(activity as? FragmentActivity)

    open fun show(context: Context?) = show(context as? FragmentActivity)

    open fun show(fragment: Fragment) {
        if (fragment.isAdded) show(fragment.childFragmentManager, getDialogTag())
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isDestroyed) return
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        }
    }
}
