/*
 * Exposes video area operations to callers by forwarding each call to the VideoAreaComponent's
 * view model. Every call uses a safe call on viewModel, so while the component has no view model
 * the request is dropped without any error. Single previews are placed into a container the caller
 * gives and are keyed by sid and remoteUid. Multi previews are placed by seat position instead.
 * The layout update sets all multi-video positions and an optional background in one call.
 */
package tv.athena.live.component.business.videoarea

import android.graphics.Bitmap
import android.view.ViewGroup
import tv.athena.live.api.videoarea.LivePublishPlayType
import tv.athena.live.api.videoarea.VideoAreaComponentApi
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.base.arch.IComponentApi

/**
 * Description: 视频
 */
class VideoApiImpl (private val mComponent: VideoAreaComponent): VideoAreaComponentApi {
    override fun getApiKey(): Class<out IComponentApi> {
        return VideoAreaComponentApi::class.java
    }

    /**
     * The caller owns viewContainer. This call passes it to the view model, together with the
     * render mode, to show the remote user's preview.
     */
    override fun addVideo(sid: String, remoteUid: String, viewContainer: ViewGroup, renderMode: Int) {
        mComponent.viewModel?.startRemotePreview(sid, remoteUid, viewContainer, renderMode)
    }

    override fun setVideoZOrderOnTop(remoteUid: String, onTop: Boolean) {
        mComponent.viewModel?.setVideoZOrderOnTop(remoteUid, onTop)
    }

    /**
     * Moves an existing preview of this sid and remoteUid into another container rather than
     * starting a new one.
     */
    override fun switchVideoContainer(sid: String, remoteUid: String, viewContainer: ViewGroup) {
        mComponent.viewModel?.switchRemotePreviewContainer(sid, remoteUid, viewContainer)
    }

    override fun removeVideo(sid: String, remoteUid: String) {
        mComponent.viewModel?.stopRemotePreview(sid, remoteUid)
    }

    override fun addMultiVideo(sid: String, remoteUid: String, seatPosition: Int, renderMode: Int) {
        mComponent.viewModel?.startMultiRemotePreview(sid, remoteUid, seatPosition, renderMode)
    }

    /**
     * The seat position is passed as well as sid and remoteUid, so a removal names the same seat
     * that was used by addMultiVideo.
     */
    override fun removeMultiVideo(sid: String, remoteUid: String, seatPosition: Int) {
        mComponent.viewModel?.stopMultiRemotePreview(sid, remoteUid, seatPosition)
    }

    override fun updateVideoEncoderConfig(livePublishPlayType: LivePublishPlayType) {
        mComponent.viewModel?.updateVideoEncoderConfig(livePublishPlayType)
    }

    override fun destroyView() {
        mComponent.viewModel?.destroyView()
    }

    override fun updateMultiVideoViewLayoutParam(
        videoPositionWrappers: ArrayList<VideoPositionWrapper?>,
        bgPositionWrapper: VideoPositionWrapper?,
        bgBitmap: Bitmap?,
        viewContainer: ViewGroup?
    ) {
        // The position list, the background position, the bitmap and the container are all passed
        // on as given, null entries and null values included.
        mComponent.viewModel?.updateMultiVideoViewLayoutParam(videoPositionWrappers, bgPositionWrapper, bgBitmap, viewContainer)
    }

}
