/*
 * Shows a tips banner whose message comes from the face monitor trigger config, and uses a
 * built-in warning text when the configured text is null or empty. Taps on the close icon are
 * passed to an OnTipsClickListener. The layout is inflated in init before initView runs, because
 * initView looks up child views by id in that layout. destroy clears the listener and removes the
 * inflated views, so taps after it reach nothing.
 */
package com.duowan.voice.videochat.facemonitor

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView

import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.facemonitor.FaceMonitorDataSource.FaceMonitorTipsTriggerConfig
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.widget.clickWithTrigger

class ShowFaceTipsView @kotlin.jvm.JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ): FrameLayout(context, attrs, defStyleAttr) {

    private val TAG = "ShowFaceTipsView"
    var listener: OnTipsClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_show_face_tips, this)
        initView()
    }

    fun destroy() {
        listener = null
        removeAllViews()
    }

    fun initView() {
        val config = AppConfigV2.getValue(AppConfigKey.FACE_MONITOR_TRIGGER_CONFIG, FaceMonitorTipsTriggerConfig::class.java)
        // A null config and a null showFaceTips both end up as "", so the isEmpty check below
        // picks the built-in text in either case.
        val res =config?.showFaceTips ?: ""
        findViewById<AppCompatTextView>(R.id.tv_show_face_tips)?.text = if (TextUtils.isEmpty(res)) {
            "系统没有检测到人像，请确认摄像头是否异常，如被举报视频黑屏或无人像漏出，将被扣除收益"
        } else res

        // The listener is read at tap time, not when the handler is attached, so a listener set
        // later through setClickListener or the property still gets the tap.
        findViewById<ImageView>(R.id.icon_close_tips)?.clickWithTrigger {
            listener?.onCloseClick()
        }
    }

    fun setClickListener(listener: OnTipsClickListener) {
        this.listener = listener
    }


    interface OnTipsClickListener {
        fun onCloseClick()
    }
}
