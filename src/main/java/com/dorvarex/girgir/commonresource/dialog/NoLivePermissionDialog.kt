/*
 * Shows a one-button notice whose text and result code come from setMessage and setExtend, called
 * before the view is created. setExtend parses the extend JSON into LivePermissionDuration, keeps
 * its code, and lets a non-empty msg replace the message. The confirm button dismisses the dialog
 * and then passes that code to the listener.
 */
package com.dorvarex.girgir.commonresource.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvarex.girgir.commonresource.R
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog

/**
 * Tells the user why they may not go live now. The server's extend JSON
 * ([LivePermissionDuration]) gives the reason code and text; confirm hands the code on.
 */
class NoLivePermissionDialog : BaseDialog() {

    /** The server's reason: [code], the text to show, and how long the ban lasts. */
    @DontProguardClass
    data class LivePermissionDuration(
        val code: Int = 0,
        val msg: String? = null,
        val duration: Long = 0
    )

    interface OnConfirmListner {
        fun onConfirmClick(resultCode: Int)
    }

    private var message: CharSequence? = null
    /**
     * Stays 0 until setExtend parses a code, so confirm reports 0 without one.
     */
    private var code = 0
    private var listener: OnConfirmListner? = null

    override fun getTagName(): String = "NoLivePermissionDialog"

    fun setMessage(text: CharSequence?) {
        message = text
    }

    fun setExtend(extend: String?) {
        // When fromJson gives null, the code and message keep their earlier values.
        val duration = JsonUtils.fromJson(extend, LivePermissionDuration::class.java) ?: return
        code = duration.code
        // A non-empty msg wins over setMessage whichever is called last before it; an empty msg
        // keeps the current message.
        if (!duration.msg.isNullOrEmpty()) message = duration.msg
    }

    fun setOnConfirmListener(listener: OnConfirmListner?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.layout_common_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // No title and no left button: only the content and the confirm button show.
        bindCommonDialogViews(view, null, message, null, getString(R.string.common_dialog_confirm),
            onLeft = {}, onRight = {
                dismissAllowingStateLoss()
                listener?.onConfirmClick(code)
            })
    }

    override fun onStart() {
        super.onStart()
        dialog?.styleCommonDialogWindow()
    }
}
