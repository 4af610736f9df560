/*
 * Each call finds the FragmentActivity behind the given context and works on its fragment manager,
 * with TAG as the one fragment tag. That tag is how show detects a dialog already up and how hide
 * finds it. Whether the small or the texted dialog is shown depends only on whether content is
 * empty. The other functions and the typealiases just forward to show and hide.
 */
package com.dorvarex.girgir.framework.widget.dialog

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import net.rentalor.basedialogfragment.addDialogFragment
import net.rentalor.basedialogfragment.loadingdialog.LoadingDialog
import net.rentalor.basedialogfragment.loadingdialog.LoadingDialogParam
import net.rentalor.basedialogfragment.loadingdialog.SmallLoadingDialog
import net.rentalor.basedialogfragment.loadingdialog.SmallLoadingDialogParam

/**
 * One loading dialog per activity: [show] puts it up (with [content] as its text, or the small
 * one without text) unless one is showing, [hide] takes it down. It closes by itself after
 * [timeout] ms (0: never).
 */
object LoadingDialogUtil {
    private const val TAG = "LoadingDialogUtil"
    private const val DEFAULT_TIMEOUT = 5000L

    /**
     * Walks the ContextWrapper chain through baseContext, checking each level first because an
     * activity is itself a ContextWrapper. A context with no FragmentActivity in its chain gives
     * null, and the callers then do nothing.
     */
    private fun activityOf(context: Context?): FragmentActivity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is FragmentActivity) return c
            c = c.baseContext
        }
        return null
    }

    @JvmStatic
    @JvmOverloads
    fun show(
        context: Context?,
        timeout: Long = DEFAULT_TIMEOUT,
        cancelable: Boolean = true,
        cancelOnTouchOutside: Boolean = cancelable,
        content: String? = null
    ) {
        val activity = activityOf(context) ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        val fm = activity.supportFragmentManager
        // A second show while one is up is ignored, even with different text or timeout.
        if (fm.isDestroyed || fm.findFragmentByTag(TAG) != null) return
        // The dialog gets a single cancelable flag: cancelable=true with
        // cancelOnTouchOutside=false gives false, so the dialog is not cancelable at all.
        val touchCancel = cancelable && cancelOnTouchOutside
        // An empty string counts like null and gives the small dialog without text.
        if (content.isNullOrEmpty()) {
            addDialogFragment(fm, SmallLoadingDialog::class.java, TAG,
                SmallLoadingDialogParam(timeout = timeout, cancelable = touchCancel).toBundle())
        } else {
            addDialogFragment(fm, LoadingDialog::class.java, TAG,
                LoadingDialogParam(loadingText = content, timeout = timeout, cancelable = touchCancel).toBundle())
        }
    }

    /**
     * One flag is passed for both cancelable and cancelOnTouchOutside.
     */
    @JvmStatic
    @JvmOverloads
    fun showLoading(context: Context?, timeout: Long = DEFAULT_TIMEOUT, cancelable: Boolean = true, tips: String? = null) =
        show(context, timeout, cancelable, cancelable, tips)

    /** Takes down the loading dialog of [context]'s activity, if one is up. */
    @JvmStatic
    fun hide(context: Context?) {
        val activity = activityOf(context) ?: return
        val fm = activity.supportFragmentManager
        // dismissAllowingStateLoss also takes the dialog down after the activity has saved its
        // state.
        if (fm.isDestroyed) return
        (fm.findFragmentByTag(TAG) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    @JvmStatic
    fun dismiss(context: Context?) = hide(context)

    @JvmStatic
    fun hideLoading(context: Context?) = hide(context)

    @JvmStatic
    fun dismissLoading(context: Context?) = hide(context)

    @JvmStatic
    fun cancel(context: Context?) = hide(context)
}

typealias LoadingDialogUtils = LoadingDialogUtil

typealias DialogUtil2 = LoadingDialogUtil

fun showLoadingDialog(context: Context?, timeout: Long) = LoadingDialogUtil.show(context, timeout)

fun showLoading(context: Context?) = LoadingDialogUtil.show(context)
fun dismiss(context: Context?) = LoadingDialogUtil.hide(context)
