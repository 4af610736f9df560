/*
 * Base of the app's dialogs. It reads a DialogParam from its arguments, inflates the layout that
 * param names in onCreateView, hands the view to onBindView, and sizes, places and dims the window
 * in onStart. Each window setting has a pair of getters (getWidth and getDialogWidth, and so on)
 * in which the outer getter calls the inner one, so a subclass can override either.
 */
package net.rentalor.basedialogfragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * A DialogFragment laid out from its [DialogParam] (see [DialogParam.toBundle]): the layout is
 * inflated, the window sized, placed and dimmed as the param or the overrides say.
 */
abstract class BaseDialogFragment<T : DialogParam> : DialogFragment() {

    /** The param the dialog was shown with, or null. */
    @Suppress("UNCHECKED_CAST")
    val param: T?
        get() = arguments?.getSerializable(DialogParam.KEY_DIALOG_PARAM) as? T

    fun getDialogParam(): T? = param

    open fun getLayoutRes(): Int = param?.layoutResource ?: 0

    open fun getLayoutId(): Int = getLayoutRes()

    open fun getWidth(): Int = param?.dialogWidth ?: ViewGroup.LayoutParams.WRAP_CONTENT

    open fun getDialogWidth(): Int = getWidth()

    open fun getHeight(): Int = param?.dialogHeight ?: ViewGroup.LayoutParams.WRAP_CONTENT

    open fun getDialogHeight(): Int = getHeight()

    /**
     * A gravity of 0, the DialogParam default, falls back to Gravity.CENTER.
     */
    open fun getGravity(): Int = param?.gravity?.takeIf { it != 0 } ?: Gravity.CENTER

    open fun getDimAmount(): Float = param?.dimAmount ?: 0.3f

    /** Called on every dismissal, however the dialog was closed. */
    open fun getDismissListener(): ((dialog: DialogInterface) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        isCancelable = param?.cancelable ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = getLayoutId()
        // A layout id of 0 yields no view, so onViewCreated and onBindView are not called.
        return if (layout != 0) inflater.inflate(layout, container, false) else null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }

    open fun onViewCreated(view: View) {
        onBindView(view)
    }

    /** Binds the inflated layout's views. */
    open fun onBindView(view: View) {}

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the size, gravity and dim are applied again each time the
        // dialog comes back. The transparent background leaves only what the layout draws itself.
        dialog?.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(getDialogWidth(), getDialogHeight())
            setGravity(getGravity())
            setDimAmount(getDimAmount())
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        getDismissListener()?.invoke(dialog)
    }

    fun dismissDialog() {
        // Does nothing when the fragment is not added. Allowing state loss lets it dismiss after
        // the host has saved its state.
        if (isAdded) dismissAllowingStateLoss()
    }
}
