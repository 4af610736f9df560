/*
 * Shows four seek bars, each seeded from the beauty service's saved render data and wired to one
 * setter. The service is looked up afresh on every access, and every call tolerates its absence.
 * Values are stored as floats from 0 to 1 and shown as progress from 0 to 100. Closing the panel
 * asks the service to persist the current values.
 */
package com.dorvarex.girgir.videobeauty.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.dorvarex.girgir.videobeauty.R
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import service.ServiceHub

/**
 * The beauty panel: skin smoothing, whitening, face thinning and big eyes, 0-100 each. Each change
 * goes to the beauty service (which hands it to the video effect renderer); the values are kept
 * when the panel closes.
 */
class BeautyPanelDialog : BaseDialog() {

    private val service get() = ServiceHub.getService(IVideoBeautyService::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_video_beauty_panel, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val local = service?.getEffectRenderLocalData()
        bind(view, R.id.sb_beauty_skin_grinding, local?.beauty6EffectParam) { service?.setSkinGrindingValue(it) }
        bind(view, R.id.sb_beauty_skin_whitening, local?.lookupTableParam) { service?.setSkinWhiteningValue(it) }
        bind(view, R.id.sb_beauty_face_thinning, local?.faceLiftValueOpt?.get(1)) { service?.setFaceThiningValue(it) }
        bind(view, R.id.sb_beauty_big_eyes, local?.faceLiftValueOpt?.get(18)) { service?.setBigEyesValue(it) }
    }

    private fun bind(view: View, id: Int, value: Float?, onChange: (Float) -> Unit) {
        view.findViewById<SeekBar>(id).apply {
            max = 100
            // A missing value shows as 0. For example, 0.35 becomes progress 35; toInt truncates,
            // so 0.355 also gives 35.
            progress = ((value ?: 0f) * 100).toInt()
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only changes made by the user are forwarded, so setting progress during bind
                    // does not write the loaded value back. For example, a drag to 60 sends 0.6.
                    if (fromUser) onChange(progress / 100f)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after super on every dismissal, whether or not any value changed.
        service?.saveEffetRenderLocalToSP()
    }
}
