package com.duowan.voice.zeus.manager

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.thunder.livesdk.ThunderEngine
import com.thunder.livesdk.ThunderMultiVideoViewParam
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import log.LogUtil
import tv.athena.live.api.videoarea.LivePublishPlayType
import tv.athena.live.api.videoarea.VideoPositionWrapper

/**
 * Remote video of the room on the media engine: seat videos subscribed by uid and seat position,
 * the seats' layout, and the 1v1 view of one remote user.
 */
class ThunderVideoManager {
    private val TAG = "ThunderVideoManager"
    private var engine: ThunderEngine? = null

    /** "sid:uid" of each subscribed remote video -> seat position. */
    private val subscribed = HashMap<String, Int>()

    fun bindEngine(engine: ThunderEngine?) {
        this.engine = engine
    }

    fun subscribeVideo(sid: String, uid: String, position: Int) {
        LogUtil.info(TAG, "subscribeVideo sid=$sid uid=$uid position=$position")
        subscribed["$sid:$uid"] = position
        engine?.addSubscribe(sid, uid)
        engine?.setRemoteVideoCanvas(ThunderVideoCanvas(null, RENDER_MODE_CLIP, uid, position))
        engine?.stopRemoteVideoStream(uid, false)
    }

    fun unsubscribeVideo(sid: String, uid: String, position: Int) {
        LogUtil.info(TAG, "unsubscribeVideo sid=$sid uid=$uid position=$position")
        subscribed.remove("$sid:$uid")
        engine?.stopRemoteVideoStream(uid, true)
        engine?.removeSubscribe(sid, uid)
    }

    /** Lays the seats' videos out in [container]; [background] covers the whole area. */
    fun publishLayout(
        positions: ArrayList<VideoPositionWrapper>,
        background: VideoPositionWrapper,
        backgroundImg: Bitmap?,
        container: ViewGroup?
    ) {
        LogUtil.info(TAG, "publishLayout seats=${positions.size} bg=$background img=${backgroundImg != null}")
        val param = ThunderMultiVideoViewParam()
        param.mView = container
        param.mVideoViewPositions = positions
        param.mBgCoordinate = background
        param.mBgBitmap = backgroundImg
        engine?.setMultiVideoViewLayout(param)
    }

    fun setPublishPlayType(type: LivePublishPlayType) {
        LogUtil.info(TAG, "setPublishPlayType $type")
        engine?.setVideoEncoderConfig(ThunderVideoEncoderConfiguration(type.ordinal, 0))
    }

    /** Shows [uid]'s video in [view]. */
    fun setPreviewContainer(uid: String, view: View) {
        LogUtil.info(TAG, "setPreviewContainer uid=$uid")
        engine?.setRemoteVideoCanvas(ThunderVideoCanvas(view, RENDER_MODE_CLIP, uid))
        engine?.stopRemoteVideoStream(uid, false)
    }

    /** Drops every subscription, e.g. when the room is left. */
    fun clear() {
        LogUtil.info(TAG, "clear ${subscribed.size}")
        for (key in subscribed.keys) {
            val uid = key.substringAfter(':')
            engine?.stopRemoteVideoStream(uid, true)
            engine?.removeSubscribe(key.substringBefore(':'), uid)
        }
        subscribed.clear()
    }

    companion object {
        private const val RENDER_MODE_CLIP = 2
    }
}
