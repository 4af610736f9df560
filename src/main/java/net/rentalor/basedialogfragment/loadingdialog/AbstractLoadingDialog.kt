/*
 * Base for loading dialogs: creates the spinner drawable with the view, runs it between start and
 * stop, and dismisses the dialog once the param's timeout in milliseconds has passed, when that
 * timeout is positive.
 */
package net.rentalor.basedialogfragment.loadingdialog

import android.view.View

import androidx.lifecycle.coroutineScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.rentalor.basedialogfragment.BaseDialogFragment

/**
 * 带加载动画的dialog.可以自动消失
 */
abstract class AbstractLoadingDialog<T : DialogParam2> : BaseDialogFragment<T>() {

    private var loadingDrawable: LoadingDrawable? = null

    protected fun getLoadingDrawable(): LoadingDrawable? {
        return loadingDrawable
    }

    /**
     * A null param yields 0, and zero or negative turns auto-close off.
     */
    open fun getTimeout(): Long {
        return param?.timeout ?: 0
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        loadingDrawable = LoadingDrawable()
        loadingDrawable?.setColor(0xff666666.toInt())
    }

    override fun onStart() {
        super.onStart()
        loadingDrawable?.start()
        if (getTimeout() > 0) {
            // 超时后自动关闭
            lifecycle.coroutineScope.launch {
                delay(getTimeout())
                dismissDialog()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        loadingDrawable?.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
