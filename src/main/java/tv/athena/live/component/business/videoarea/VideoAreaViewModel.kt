package tv.athena.live.component.business.videoarea

import android.graphics.Bitmap
import android.view.ViewGroup
import com.thunder.livesdk.ThunderMultiVideoViewParam
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.thunder.livesdk.video.ThunderPreviewView
import tv.athena.live.api.videoarea.LivePublishPlayType
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.base.arch.IComponentViewModel
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandle
import tv.athena.live.utils.ALog

/**
 * Remote videos on the room's media handle. A video either has a view of its own in a container the
 * caller gives, or sits on a seat of the multi-video view: one view in the container that
 * updateMultiVideoViewLayoutParam last gave, the engine drawing each seat's video at that seat's position.
 */
class VideoAreaViewModel : IComponentViewModel {
    private val TAG = "VideoAreaViewModel"

    private var component: VideoAreaComponent? = null

    /** The view of each uid shown in a container of its own. */
    private val remoteViews = HashMap<String, ThunderPreviewView>()

    /** The canvas (seat and render mode) of each uid shown on the multi-video view. */
    private val seatVideos = HashMap<String, ThunderVideoCanvas>()

    private var multiVideoView: ThunderPreviewView? = null

    private val handle: ThunderHandle?
        get() = component?.componentContext?.thunderHandle

    fun onCreate(component: VideoAreaComponent) {
        this.component = component
    }

    fun onDestroy() {
        destroyView()
        component = null
    }

    fun startRemotePreview(sid: String, remoteUid: String, viewContainer: ViewGroup, renderMode: Int) {
        ALog.i(TAG, "startRemotePreview sid=$sid uid=$remoteUid renderMode=$renderMode")
        val view = remoteViews.getOrPut(remoteUid) { ThunderPreviewView(viewContainer.context) }
        moveInto(view, viewContainer)
        play(sid, remoteUid, ThunderVideoCanvas(view, renderMode, remoteUid))
    }

    /** Moves the uid's own view into viewContainer; nothing when the uid has none. */
    fun switchRemotePreviewContainer(sid: String, remoteUid: String, viewContainer: ViewGroup) {
        ALog.i(TAG, "switchRemotePreviewContainer sid=$sid uid=$remoteUid")
        moveInto(remoteViews[remoteUid] ?: return, viewContainer)
    }

    fun stopRemotePreview(sid: String, remoteUid: String) {
        ALog.i(TAG, "stopRemotePreview sid=$sid uid=$remoteUid")
        remoteViews.remove(remoteUid)?.let { (it.parent as? ViewGroup)?.removeView(it) }
        stop(sid, remoteUid, -1)
    }

    fun startMultiRemotePreview(sid: String, remoteUid: String, seatPosition: Int, renderMode: Int) {
        ALog.i(TAG, "startMultiRemotePreview sid=$sid uid=$remoteUid seat=$seatPosition renderMode=$renderMode")
        val canvas = ThunderVideoCanvas(multiVideoView, renderMode, remoteUid, seatPosition)
        seatVideos[remoteUid] = canvas
        play(sid, remoteUid, canvas)
    }

    /** Stops the uid's video only while it is still on seatPosition (it may have moved seats since). */
    fun stopMultiRemotePreview(sid: String, remoteUid: String, seatPosition: Int) {
        ALog.i(TAG, "stopMultiRemotePreview sid=$sid uid=$remoteUid seat=$seatPosition")
        if (seatVideos[remoteUid]?.mSeatIndex != seatPosition) return
        seatVideos.remove(remoteUid)
        stop(sid, remoteUid, seatPosition)
    }

    fun setVideoZOrderOnTop(remoteUid: String, onTop: Boolean) {
        val view = remoteViews[remoteUid] ?: multiVideoView?.takeIf { seatVideos.containsKey(remoteUid) } ?: return
        view.surfaceView.setZOrderOnTop(onTop)
        view.surfaceView.setZOrderMediaOverlay(onTop)
    }

    /** The multi-interact room publishes as the live room's own setup does (play type 3, publish mode 1). */
    fun updateVideoEncoderConfig(livePublishPlayType: LivePublishPlayType) {
        ALog.i(TAG, "updateVideoEncoderConfig $livePublishPlayType")
        when (livePublishPlayType) {
            LivePublishPlayType.LIVE_PUBLISH_MULTI_INTERACT -> handle?.setVideoEncoderConfig(ThunderVideoEncoderConfiguration(3, 1))
        }
    }

    /**
     * Lays the seats out: the multi-video view goes into viewContainer (when given) and each seat's video is drawn
     * at its position; the seats already shown are bound to the view again.
     */
    fun updateMultiVideoViewLayoutParam(
        videoPositionWrappers: ArrayList<VideoPositionWrapper?>,
        bgPositionWrapper: VideoPositionWrapper?,
        bgBitmap: Bitmap?,
        viewContainer: ViewGroup?
    ) {
        ALog.i(TAG, "updateMultiVideoViewLayoutParam seats=${videoPositionWrappers.size} bg=$bgPositionWrapper")
        if (viewContainer != null) {
            val view = multiVideoView ?: ThunderPreviewView(viewContainer.context).also { multiVideoView = it }
            moveInto(view, viewContainer)
        }
        val param = ThunderMultiVideoViewParam()
        param.mView = multiVideoView
        param.mVideoViewPositions = videoPositionWrappers
        param.mBgCoordinate = bgPositionWrapper
        handle?.setMultiVideoViewLayout(param)
        for (entry in seatVideos.entries) {
            entry.setValue(ThunderVideoCanvas(multiVideoView, entry.value.mRenderMode, entry.key, entry.value.mSeatIndex))
            handle?.setRemoteVideoCanvas(entry.value)
        }
    }

    /** Takes every remote video off the screen and stops it. */
    fun destroyView() {
        ALog.i(TAG, "destroyView ${remoteViews.keys} ${seatVideos.keys}")
        for (uid in remoteViews.keys + seatVideos.keys) {
            handle?.stopRemoteVideoStream(uid, true)
            handle?.setRemoteVideoCanvas(ThunderVideoCanvas(null, RENDER_MODE_CLIP, uid))
        }
        remoteViews.values.forEach { (it.parent as? ViewGroup)?.removeView(it) }
        remoteViews.clear()
        seatVideos.clear()
        multiVideoView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        multiVideoView = null
    }

    private fun moveInto(view: ThunderPreviewView, viewContainer: ViewGroup) {
        if (view.parent === viewContainer) return
        (view.parent as? ViewGroup)?.removeView(view)
        viewContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun play(sid: String, remoteUid: String, canvas: ThunderVideoCanvas) {
        val handle = handle ?: return
        handle.addSubscribe(sid, remoteUid)
        handle.setRemoteVideoCanvas(canvas)
        handle.stopRemoteVideoStream(remoteUid, false)
    }

    /** Stops the uid's video and unbinds its canvas (a canvas with no view). */
    private fun stop(sid: String, remoteUid: String, seatPosition: Int) {
        val handle = handle ?: return
        handle.stopRemoteVideoStream(remoteUid, true)
        handle.setRemoteVideoCanvas(ThunderVideoCanvas(null, RENDER_MODE_CLIP, remoteUid, seatPosition))
        handle.removeSubscribe(sid, remoteUid)
    }

    companion object {
        private const val RENDER_MODE_CLIP = 2
    }
}
