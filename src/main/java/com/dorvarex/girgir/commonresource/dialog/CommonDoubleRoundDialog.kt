/*
 * Shows a two-button question built from fields that newInstance or create set before the fragment
 * is shown. onViewCreated hands these fields to bindCommonDialogViews, with default cancel and
 * confirm labels. Both button lambdas go through answer, which marks the dialog answered,
 * dismisses it, then calls the plain listener and after it the result listener. onDismiss runs on
 * every close, and the answered flag keeps a button tap from also firing onNeutral.
 */
package com.dorvarex.girgir.commonresource.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dorvarex.girgir.commonresource.R
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog

/**
 * A question with two answers: a title, the content, an optional picture and a left and a right
 * button. Tapping a button closes the dialog and then runs its listener; closing it any other
 * way runs the neutral listener.
 */
class CommonDoubleRoundDialog : BaseDialog() {

    /**
     * These fields are read once in onViewCreated, so changing them after the view exists does not
     * change what is shown.
     */
    private var title: CharSequence? = null
    private var content: CharSequence? = null
    private var leftText: CharSequence? = null
    private var rightText: CharSequence? = null
    private var iconUrl: String? = null
    private var leftListener: (() -> Unit)? = null
    private var rightListener: (() -> Unit)? = null
    private var onPositive: ((CommonDoubleRoundDialog) -> Unit)? = null
    private var onNegative: ((CommonDoubleRoundDialog) -> Unit)? = null
    private var onNeutral: ((CommonDoubleRoundDialog) -> Unit)? = null
    /**
     * Set before the dismiss in answer, so the onDismiss that follows sees a button answer and
     * skips onNeutral.
     */
    private var answered = false

    override fun getTagName(): String = "CommonDoubleRoundDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.layout_common_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null button texts fall back to the cancel and confirm strings, so both buttons show even
        // when newInstance got null for them, as create always passes.
        bindCommonDialogViews(view, title, content,
            leftText ?: getString(R.string.common_dialog_cancel),
            rightText ?: getString(R.string.common_dialog_confirm),
            onLeft = { answer(leftListener, onNegative) },
            onRight = { answer(rightListener, onPositive) })
        // The top view and picture are made visible only for a non-empty iconUrl; otherwise they
        // keep the layout's own visibility.
        if (!iconUrl.isNullOrEmpty()) {
            view.findViewById<View>(R.id.v_top_view)?.visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.icon)?.let { Glide.with(this).load(iconUrl).into(it) }
        }
    }

    /**
     * Order matters: answered, dismiss, then listener and result. For example, a right tap calls
     * rightListener first and then onPositive with this dialog.
     */
    private fun answer(listener: (() -> Unit)?, result: ((CommonDoubleRoundDialog) -> Unit)?) {
        answered = true
        dismissAllowingStateLoss()
        listener?.invoke()
        result?.invoke(this)
    }

    override fun onStart() {
        super.onStart()
        dialog?.styleCommonDialogWindow()
    }

    /**
     * Back, a tap outside or a dismiss from code reaches here with answered still false, so
     * onNeutral runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!answered) onNeutral?.invoke(this)
    }

    fun setOnLeftClickListener(listener: () -> Unit) {
        leftListener = listener
    }

    /**
     * Another name for setOnLeftClickListener; both set the same field.
     */
    fun setLeftClickListener(listener: () -> Unit) = setOnLeftClickListener(listener)

    fun setOnRightClickListener(listener: () -> Unit) {
        rightListener = listener
    }

    fun setRightClickListener(listener: () -> Unit) = setOnRightClickListener(listener)

    fun setOnPositive(listener: (CommonDoubleRoundDialog) -> Unit) {
        onPositive = listener
    }

    fun setOnNegative(listener: (CommonDoubleRoundDialog) -> Unit) {
        onNegative = listener
    }

    fun setOnNeutral(listener: (CommonDoubleRoundDialog) -> Unit) {
        onNeutral = listener
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            title: CharSequence?,
            content: CharSequence?,
            leftTxt: CharSequence?,
            rightTxt: CharSequence?,
            cancelable: Boolean = true
        ): CommonDoubleRoundDialog = CommonDoubleRoundDialog().also {
            it.title = title
            it.content = content
            it.leftText = leftTxt
            it.rightText = rightTxt
            // With cancelable false, back and outside taps do not close it, so it closes only
            // through the buttons or from code.
            it.isCancelable = cancelable
        }

        /** The confirm/cancel form with a picture above. */
        @JvmStatic
        fun create(title: CharSequence?, content: CharSequence?, iconUrl: String?): CommonDoubleRoundDialog =
            newInstance(title, content, null, null).also { it.iconUrl = iconUrl }
    }
}
