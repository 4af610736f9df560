/*
 * Shows a non-cancelable dialog whose tip text comes from app config as HTML, with cancel and
 * confirm buttons. The caller registers callbacks through the two setters before a tap happens,
 * and each button dismisses the dialog and then runs its callback.
 */
package com.duowan.voice.videochat

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.axis.Axis
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido

class VideoBlackScreenDialog : BaseDialog() {

    private var confirmCallback: (() -> Unit)? = null

    private var cancelCallback: (() -> Unit)? = null

    override fun getLogTag(): String {
        return "VideoBlackScreenDialog "
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Common_Dialog_Fullscreen)
        // Back press and outside taps cannot close it, so only the two buttons dismiss it.
        isCancelable = false
    }

    override fun onStart() {
        super.onStart()
        // Width is 83% of the real screen width, so a 1080-pixel screen gives about 896 pixels.
        val width = ScreenUtils.getRealWidthPercent(0.83f)
        // Set in onStart because the dialog window exists by then; height follows the content.
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tv_blackScreenTips)?.let {
            // The config string is parsed as HTML, so markup in the tip shows as styled text.
            it.text = Html.fromHtml(AppConfigV2.getString2(AppConfigKey.VIDEO_BLACK_SCREEN_TIP))

        }
        requireView().findViewById<TextView>(R.id.tv_blackScreenCancel)?.let {
            // Sent once while the view is set up, not on each tap.
            Axis.getService(IHiido::class.java)?.sendEvent("56002", "0001", "0")
            it.setOnClickListener { view ->
                onCancelClick(view)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_videoBlackScreenConfirm)?.let {
            Axis.getService(IHiido::class.java)?.sendEvent("56007", "0001", "1")
            it.setOnClickListener { view ->
                onConfirmClick(view)
            }
        }

    }

    private fun onConfirmClick(view: View) {
        // Dismissing with state loss allowed still works after the host saved its state; the
        // callback runs afterwards.
        dismissAllowingStateLoss()
        confirmCallback?.invoke()
    }

    private fun onCancelClick(view: View) {
        dismissAllowingStateLoss()
        cancelCallback?.invoke()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The null parent means the root's XML layout params are dropped; size comes from onStart
        // instead.
        return LayoutInflater.from(context).inflate(R.layout.dialog_video_black_screen_layout, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setConfirmCallback(block: (() -> Unit)?) {
        // A later call replaces the earlier block; null leaves confirm as dismiss-only.
        this.confirmCallback = block
    }

    fun setCancelCallback(block: (() -> Unit)?) {
        this.cancelCallback = block
    }
}
