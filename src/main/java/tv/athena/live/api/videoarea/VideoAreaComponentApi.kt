/*
 * Video area component API: places a user's video, named by sid and remoteUid strings, in a view
 * container, and switches or removes it. It also handles per-seat videos for multi-user layouts,
 * updates the encoder config for a publish type, and lays out the mixed video's seats with an
 * optional background bitmap.
 */
package tv.athena.live.api.videoarea

import tv.athena.live.base.arch.IComponentApi
import android.graphics.Bitmap
import android.view.ViewGroup
import tv.athena.live.api.videoarea.LivePublishPlayType
import tv.athena.live.api.videoarea.VideoPositionWrapper

interface VideoAreaComponentApi : IComponentApi {
    /**
     * renderMode defaults to 0 only for Kotlin callers; Java callers must pass it.
     */
    fun addVideo(sid: String, remoteUid: String, viewContainer: ViewGroup, renderMode: Int = 0)

    fun setVideoZOrderOnTop(remoteUid: String, onTop: Boolean)

    fun switchVideoContainer(sid: String, remoteUid: String, viewContainer: ViewGroup)

    fun removeVideo(sid: String, remoteUid: String)

    fun addMultiVideo(sid: String, remoteUid: String, seatPosition: Int, renderMode: Int)

    fun removeMultiVideo(sid: String, remoteUid: String, seatPosition: Int)

    fun updateVideoEncoderConfig(livePublishPlayType: LivePublishPlayType)

    fun destroyView()

    fun updateMultiVideoViewLayoutParam( videoPositionWrappers: ArrayList<VideoPositionWrapper?>, bgPositionWrapper: VideoPositionWrapper?, bgBitmap: Bitmap?, viewContainer: ViewGroup? )
}
