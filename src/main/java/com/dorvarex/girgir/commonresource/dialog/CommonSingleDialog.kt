package com.dorvarex.girgir.commonresource.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.commonresource.R
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog

/**
 * A message with one button: a title, the content and the button ([cancelText], or
 * [buttonText]). A tap runs the button's action and, unless [isDismissOnBtnClick] is off, closes
 * the dialog.
 */
class CommonSingleDialog : BaseDialog() {

    @set:JvmName("assignTitleText")
    var titleText: CharSequence? = null
    var content: CharSequence? = null

    @set:JvmName("assignCancelText")
    var cancelText: CharSequence? = null
    @set:JvmName("assignButtonText")
    var buttonText: CharSequence? = null

    /** Leaves the button out: the dialog is closed by back or a tap outside. */
    var hiddenCancelTv: Boolean = false

    /** The content's alignment: 1 start, 2 centre, 3 end (0: centre). */
    var gravity: Int = 0
    var isDismissOnBtnClick: Boolean = true

    /** A name for the logs, for telling the app's single dialogs apart. */
    var tagText: String? = null
    private var buttonAction: (() -> Unit)? = null

    override fun getTagName(): String = tagText ?: "CommonSingleDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.layout_common_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val text = cancelText ?: buttonText ?: getString(R.string.common_dialog_confirm)
        bindCommonDialogViews(view, titleText, content, null, if (hiddenCancelTv) null else text,
            onLeft = {}, onRight = {
                buttonAction?.invoke()
                if (isDismissOnBtnClick) dismissAllowingStateLoss()
            })
        view.findViewById<TextView>(R.id.tv_common_dialog_content)?.gravity = when (gravity) {
            1 -> Gravity.START
            3 -> Gravity.END
            else -> Gravity.CENTER
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.styleCommonDialogWindow()
    }

    fun setTitleText(text: CharSequence?) {
        titleText = text
    }

    fun setCancelText(text: CharSequence?) {
        cancelText = text
    }

    fun setButtonText(text: CharSequence?) {
        buttonText = text
    }

    fun setContentText(text: CharSequence?) {
        content = text
    }

    fun setTag(tag: String?) {
        tagText = tag
    }

    fun setCancelListener(action: () -> Unit) {
        buttonAction = action
    }

    fun setOnButtonClick(action: () -> Unit) = setCancelListener(action)

    fun setParams(action: () -> Unit) = setCancelListener(action)
}
