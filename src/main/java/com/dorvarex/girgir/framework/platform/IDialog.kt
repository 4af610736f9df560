package com.dorvarex.girgir.framework.platform

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * @Description: 进入 dialog 队列
 */
interface IDialog {
    /**
     * Returns false when the dialog could not be shown; DialogManager then drops it.
     */
    fun showByManager(activity: FragmentActivity): Boolean
    fun showByManager(fragment: Fragment)
    /**
     * The listener must run on dismiss, or the queue never advances.
     */
    fun setDismissListener(listener: () -> Unit)
    /**
     * if return true, the dialog will show immediately
     * else save current dialog when current dialog is showing and show this dialog when current dialog dismiss
     */
    fun canReplace(): Boolean
}
