package com.dorvarex.girgir.framework.widget.dialog

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * The base of the app's dialogs: a DialogFragment that can be shown from an activity and that
 * shows even after the activity saved its state.
 */
open class BaseDialog : DialogFragment() {

    /** The tag the dialog is shown under; subclasses name it under one of the names below. */
    open fun getTagName(): String = javaClass.simpleName

    open fun getDialogTagName(): String = getTagName()

    open fun getDialogTag(): String = getDialogTagName()

    open fun getDialogName(): String = getDialogTag()

    open fun getPageName(): String = getDialogName()

    open fun getLogTag(): String = getPageName()

    @get:JvmName("showingNow")
    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun isShowing(): Boolean = dialog?.isShowing == true

    /** Shows the dialog over [activity]; nothing happens once the activity is finishing. */
    open fun show(activity: FragmentActivity?) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            Log.w(getLogTag(), "show skipped, activity is gone")
            return
        }
        show(activity.supportFragmentManager, getLogTag())
    }

    open fun show(activity: Activity?) = show(activity as? FragmentActivity)

    open fun show(context: Context?) = show(context as? FragmentActivity)

    /** Shows the dialog as a child of [fragment]. */
    open fun show(fragment: Fragment) {
        if (!fragment.isAdded) return
        show(fragment.childFragmentManager, getLogTag())
    }

    open fun show(manager: FragmentManager?) {
        if (manager != null) show(manager, getLogTag())
    }

    /** Dismisses the dialog; one never shown (in no fragment manager) has nothing to dismiss. */
    @Suppress("DEPRECATION")
    override fun dismiss() {
        if (fragmentManager != null) super.dismiss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isDestroyed) return
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            // The state was saved already: add the dialog anyway, as dismissAllowingStateLoss
            // does for dismissing.
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        }
    }

    companion object {
        /** DialogFragment's style constant, under the name its Kotlin callers use. */
        const val STYLE_NO_TITLE = DialogFragment.STYLE_NO_TITLE
    }
}
