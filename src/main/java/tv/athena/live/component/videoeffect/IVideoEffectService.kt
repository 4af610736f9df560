package tv.athena.live.component.videoeffect

import androidx.lifecycle.Observer
import tv.athena.live.component.videoeffect.render.EffectRender
import tv.athena.live.component.videoeffect.render.FaceDetectionResult

/** Beauty and face effects on the local camera video, set up per media room. */
interface IVideoEffectService {
    fun init()

    fun deInit()

    /** Starts applying the effects to the local preview. */
    fun register()

    fun unRegister()

    /** Applies the beauty settings in [effectRender] to the local video. */
    fun consumeEffect(effectRender: EffectRender)

    fun observeFaceFrameData(observer: Observer<FaceDetectionResult>)

    fun removeObserveFaceFrameData(observer: Observer<FaceDetectionResult>)
}
