package tv.athena.live.component.videoeffect

import androidx.lifecycle.Observer
import app.log.LogFacade
import com.duowan.voice.zeus.ThunderManager
import tv.athena.live.component.videoeffect.render.EffectRender
import tv.athena.live.component.videoeffect.render.FaceDetectionResult
import tv.athena.live.component.videoeffect.thunderbolt.face.VenusMobileFaceDetectionWrapper
import tv.athena.util.AppContextHolder

/**
 * The video effects over the media engine's capture, as VideoEffectManager's face detection does
 * it: while the local preview runs (register) the face detector gets the captured frames and
 * hands its results to the observers. The beauty renderer is not rebuilt: consumeEffect only logs
 * the values (VideoBeautyServiceImpl keeps them).
 */
class VideoEffectServiceImpl : IVideoEffectService {

    private val faceDetection by lazy { VenusMobileFaceDetectionWrapper(AppContextHolder.getAppContext()) }

    override fun init() {
        LogFacade.info(TAG, "init")
    }

    override fun deInit() {
        unRegister()
    }

    override fun register() {
        ThunderManager.registerVideoCaptureObserver(faceDetection)
    }

    override fun unRegister() {
        ThunderManager.registerVideoCaptureObserver(null)
    }

    override fun consumeEffect(effectRender: EffectRender) {
        LogFacade.info(TAG, "consumeEffect sticker:${effectRender.stickerDirPath} beauty:${effectRender.beauty6EffectParam}")
    }

    override fun observeFaceFrameData(observer: Observer<FaceDetectionResult>) {
        faceDetection.observeFaceFrameData(observer)
    }

    override fun removeObserveFaceFrameData(observer: Observer<FaceDetectionResult>) {
        faceDetection.removeObserveFaceFrameData(observer)
    }

    private companion object {
        const val TAG = "VideoEffectServiceImpl"
    }
}
