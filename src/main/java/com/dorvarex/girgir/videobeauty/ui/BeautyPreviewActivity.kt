package com.dorvarex.girgir.videobeauty.ui

import android.os.Bundle
import android.widget.FrameLayout
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.duowan.voice.zeus.ThunderManager
import service.ServiceHub

/**
 * The beauty preview: the camera's own picture with the last beauty values applied, and the beauty
 * panel to change them.
 */
class BeautyPreviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preview = FrameLayout(this)
        setContentView(preview)
        ThunderManager.startPreview(preview, false)
        ServiceHub.getService(IVideoBeautyService::class.java)?.setEffectRenderLocalDataWhenStartPreview()
        if (savedInstanceState == null) BeautyPanelDialog().show(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ThunderManager.stopPreview(true)
    }
}
