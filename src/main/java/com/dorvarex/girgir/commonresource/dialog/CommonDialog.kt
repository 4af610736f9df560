/*
 * A message dialog whose whole look and behaviour come from a Builder. build puts the Builder into
 * a new dialog, onCreate applies cancelable, onViewCreated fills and wires each view, onStart
 * sizes the window, and onDismiss runs the callbacks. Views are found with null-safe lookups, so a
 * layout given through layoutId may leave any of them out. As an IDialog it can also be shown by a
 * dialog manager, which learns when it closes and may replace it.
 */
package com.dorvarex.girgir.commonresource.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.commonresource.R
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.util.isNetworkAvailable
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog

/**
 * The app's standard message dialog: an optional title, the content and up to two buttons
 * (cancel on the left, confirm on the right). Built with [Builder].
 */
class CommonDialog : BaseDialog(), IDialog {

    /**
     * Set only by Builder.build; a dialog the system recreates through its empty constructor
     * starts from the default Builder values.
     */
    private var builder: Builder = Builder()
    /**
     * Set by the dialog manager through setDismissListener; runs after the Builder's own dismiss
     * callback.
     */
    private var dismissListener: (() -> Unit)? = null
    /**
     * Main-thread handler for the timed close; onDismiss clears it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** Called with the dialog and its root view once the views are laid out, to fill the top view. */
    interface TopViewInitializer {
        fun onInitTopView(dialog: CommonDialog, view: View)
    }

    override fun getTagName(): String = "CommonDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        // A non-cancelable dialog ignores the back key and outside taps; cancelOnTouchOutside is
        // applied separately in onStart.
        isCancelable = builder.cancelable
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(builder.layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The click lambdas read b, the same Builder object, so changes made to it after show
        // reach later taps.
        val b = builder
        // Title and content each hide when null or empty, so a dialog with content only has no
        // blank title row.
        view.findViewById<TextView>(R.id.tv_common_dialog_title)?.apply {
            text = b.title
            visibility = if (b.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_common_dialog_content)?.apply {
            text = b.content
            visibility = if (b.content.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Gravity and text size apply only when set. contentTextSize is in sp, so 16 gives
            // 16sp, and 0 keeps the layout's size.
            if (b.contentGravity != null) gravity = b.contentGravity!!
            if (b.contentTextSize > 0) textSize = b.contentTextSize.toFloat()
            b.contentColor?.let { setTextColor(it) }
        }
        view.findViewById<TextView>(R.id.tv_common_dialog_cancel)?.apply {
            // With no cancelText the default string resource is used; hideCancel removes the
            // button entirely, as singleButton does.
            text = b.cancelText ?: getString(R.string.common_dialog_cancel)
            b.cancelColor?.let { setTextColor(it) }
            visibility = if (b.hideCancel) View.GONE else View.VISIBLE
            setOnClickListener {
                // The listener runs before the close; with dismissOnBtnClick false, the button
                // only calls the listener.
                b.cancelListener?.onCancel()
                if (b.dismissOnBtnClick) dismissAllowingStateLoss()
            }
        }
        view.findViewById<TextView>(R.id.tv_common_dialog_confirm)?.apply {
            text = b.confirmText ?: getString(R.string.common_dialog_confirm)
            b.confirmColor?.let { setTextColor(it) }
            visibility = if (b.hideConfirm) View.GONE else View.VISIBLE
            setOnClickListener {
                // When offline with needNetJudge on, the tap only shows a toast: the listener is
                // not called and the dialog stays open.
                if (b.needNetJudge && !isNetworkAvailable()) {
                    ToastUtil2.show(R.string.common_dialog_no_network)
                    return@setOnClickListener
                }
                b.confirmListener?.onConfirm()
                if (b.dismissOnBtnClick) dismissAllowingStateLoss()
            }
        }
        // Either top-view hook makes v_top_view visible; when both are set, the TopViewInitializer
        // runs first, then the lambda.
        if (b.topViewInitializer != null || b.topViewCallback != null) {
            view.findViewById<View>(R.id.v_top_view)?.visibility = View.VISIBLE
            b.topViewInitializer?.onInitTopView(this, view)
            b.topViewCallback?.invoke(view)
        }
        // Seconds become milliseconds, so 3 gives 3000; 0 or less sets no timer.
        if (b.delayDismissSecond > 0) {
            handler.postDelayed({ dismissAllowingStateLoss() }, b.delayDismissSecond * 1000L)
        }
    }

    override fun onStart() {
        super.onStart()
        // Outside-touch cancelling and the window's look are set each time the dialog starts.
        dialog?.setCanceledOnTouchOutside(builder.cancelOnTouchOutside)
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The transparent window background lets the layout's own background show; the width
            // is fixed at DensityUtil.dp(280), the height wraps the content, and the window is
            // centred.
            setLayout(DensityUtil.dp(280), ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        // Cancels a pending timed close, so it cannot fire after the dialog is gone.
        handler.removeCallbacksAndMessages(null)
        // The Builder's callback runs before the manager's listener.
        builder.dismissCallback?.invoke()
        dismissListener?.invoke()
    }

    /**
     * Returns false without showing when the activity is finishing or destroyed, so the manager
     * can tell the dialog never appeared.
     */
    override fun showByManager(activity: FragmentActivity): Boolean {
        if (activity.isFinishing || activity.isDestroyed) return false
        show(activity)
        return true
    }

    /**
     * No lifecycle check here; the fragment overload passes straight to show.
     */
    override fun showByManager(fragment: Fragment) = show(fragment)

    override fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    /**
     * Returns true for every CommonDialog.
     */
    override fun canReplace(): Boolean = true

    /** Collects what the dialog shows; [build] makes the dialog. */
    class Builder {
        /**
         * Each field keeps its default until a setter runs. The defaults give a cancelable dialog
         * with both buttons that closes on any button tap, outside touch or back.
         */
        internal var title: CharSequence? = null
        internal var content: CharSequence? = null
        internal var contentColor: Int? = null
        internal var confirmText: CharSequence? = null
        internal var confirmColor: Int? = null
        internal var cancelText: CharSequence? = null
        internal var cancelColor: Int? = null
        internal var hideCancel = false
        internal var hideConfirm = false
        internal var cancelable = true
        internal var cancelOnTouchOutside = true
        internal var dismissOnBtnClick = true
        internal var needNetJudge = false
        internal var contentGravity: Int? = null
        internal var contentTextSize = 0
        internal var delayDismissSecond = 0
        internal var layoutId = R.layout.layout_common_dialog
        internal var confirmListener: OnConfirmListener? = null
        internal var cancelListener: OnCancelListener? = null
        internal var topViewInitializer: TopViewInitializer? = null
        internal var topViewCallback: ((View) -> Unit)? = null
        internal var dismissCallback: (() -> Unit)? = null

        fun interface OnConfirmListener {
            fun onConfirm()
        }

        fun interface OnCancelListener {
            fun onCancel()
        }

        /**
         * Every setter returns this Builder, and the aliases share one field, so setTitle("A")
         * followed by title("B") shows B.
         */
        fun title(title: CharSequence?) = apply { this.title = title }

        fun setTitle(title: CharSequence?) = title(title)

        fun content(content: CharSequence?) = apply { this.content = content }

        fun setContent(content: CharSequence?) = content(content)

        fun setMessage(content: CharSequence?) = content(content)

        fun spannableContent(content: CharSequence?) = content(content)

        /**
         * The only content setter that also colours the text; the one-argument spannableContent
         * leaves the colour as it was.
         */
        fun spannableContent(content: CharSequence?, color: Int) = apply {
            this.content = content
            contentColor = color
        }

        fun contentTextSize(sp: Int) = apply { contentTextSize = sp }

        fun gravity(gravity: Int) = apply { contentGravity = gravity }

        fun setGravity(gravity: Int) = gravity(gravity)

        fun contentGravity(gravity: Int) = gravity(gravity)

        fun setContentGravity(gravity: Int) = gravity(gravity)

        fun confirmText(text: CharSequence?) = apply { confirmText = text }

        fun setConfirmText(text: CharSequence?) = confirmText(text)

        fun confirm(text: CharSequence?) = confirmText(text)

        fun confirm(text: CharSequence?, color: Int) = apply {
            confirmText = text
            confirmColor = color
        }

        fun cancel(text: CharSequence?) = apply { cancelText = text }

        fun cancelText(text: CharSequence?) = cancel(text)

        fun cancelText(text: CharSequence?, color: Int) = apply {
            cancelText = text
            cancelColor = color
        }

        fun setCancelText(text: CharSequence?) = cancel(text)

        fun hideCancel(hide: Boolean) = apply { hideCancel = hide }

        /**
         * singleButton(true) hides cancel and leaves confirm alone.
         */
        fun singleButton(single: Boolean) = hideCancel(single)

        fun hideConfirm(hide: Boolean) = apply { hideConfirm = hide }

        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setCancelable(cancelable: Boolean) = cancelable(cancelable)

        fun cancelOnTouchOutside(cancel: Boolean) = apply { cancelOnTouchOutside = cancel }

        fun canceledOnTouchOutside(cancel: Boolean) = cancelOnTouchOutside(cancel)

        fun setCanceledOnTouchOutside(cancel: Boolean) = cancelOnTouchOutside(cancel)

        /** Whether a button tap also closes the dialog (it does unless told otherwise). */
        fun dismissOnBtnClick(dismiss: Boolean) = apply { dismissOnBtnClick = dismiss }

        /**
         * Also controls the cancel button, since both buttons read dismissOnBtnClick.
         */
        fun dismissOnConfirm(dismiss: Boolean) = dismissOnBtnClick(dismiss)

        /** Confirm first checks the network and only toasts when it is down. */
        fun needNetJudge(judge: Boolean) = apply { needNetJudge = judge }

        /** Closes the dialog by itself after [seconds]. */
        fun delayDismissSecond(seconds: Int) = apply { delayDismissSecond = seconds }

        /** Another layout with the same view ids. */
        fun layoutId(layoutId: Int) = apply { this.layoutId = layoutId }

        fun confirmListener(listener: OnConfirmListener?) = apply { confirmListener = listener }

        fun setOnConfirmListener(listener: OnConfirmListener?) = confirmListener(listener)

        fun onConfirmListener(listener: OnConfirmListener?) = confirmListener(listener)

        fun cancelListener(listener: OnCancelListener?) = apply { cancelListener = listener }

        fun setOnCancelListener(listener: OnCancelListener?) = cancelListener(listener)

        fun onCancelListener(listener: OnCancelListener?) = cancelListener(listener)

        fun initTopView(initializer: TopViewInitializer) = apply { topViewInitializer = initializer }

        /**
         * A separate field from the TopViewInitializer overload, so setting one does not clear the
         * other.
         */
        fun initTopView(callback: (View) -> Unit) = apply { topViewCallback = callback }

        fun dismissCallback(callback: () -> Unit) = apply { dismissCallback = callback }

        /**
         * The Builder is handed over, not copied, so later changes to it reach this dialog.
         */
        fun build(): CommonDialog = CommonDialog().also { it.builder = this }
    }
}
