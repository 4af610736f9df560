/*
 * The broadcaster's side of a room: local preview, starting and ending the live, microphone and
 * audio, audio players, media engine event listeners, and calls that change the room's or media's
 * type, mode or info. It also carries the IThunderBlotApi methods. Answers arrive through
 * IDataCallback typed with the matching LpfMedia response.
 */
package tv.athena.live.api.broadcast

import android.view.ViewGroup
import tv.athena.live.base.arch.IComponentApi
import com.yy.liveplatform.proto.nano.LpfMedia
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.IAudioFilePlayer
import tv.athena.live.api.broadcast.IAudioPcmPlayer
import tv.athena.live.api.broadcast.ILivePublishQualityListener
import tv.athena.live.api.broadcast.bean.StartLiveParams
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

interface IBroadcastComponentApi : IComponentApi, tv.athena.live.basesdk.thunderblotwrapper.IThunderBlotApi {
    fun onDestroy()

    fun destroyAudioPcmPlayer()

    /**
     * The later stopLive overloads add, in turn, a callback, an extend string and a flag for
     * leaving the media room.
     */
    fun stopLive()

    fun stopLive(callback: IDataCallback<LpfMedia.EndLiveResp>?)

    fun stopLive(extend: String?, callback: IDataCallback<LpfMedia.EndLiveResp>?)

    fun stopLive(extend: String?, isLeaveMediaRoom: Boolean, callback: IDataCallback<LpfMedia.EndLiveResp>?)

    fun startPreview(viewGroup: ViewGroup?)

    /**
     * audioSourceType may be null; callBack receives an Int and may be null too.
     */
    fun startLive(title: String, coverUrl: String, extend: String?, liveBzType: Int, callBack: IDataCallback<Int>?, audioSourceType: Int?, liveMode: Int)

    fun startLive(startLiveParams: StartLiveParams)

    fun uploadCoverUrl(imagePath: String, callback: IDataCallback<String>?)

    fun switchCamera()

    /**
     * Listeners are added one at a time and can be removed singly or all at once with
     * unRegisterAllAbsThunderEventListener.
     */
    fun registerAbsThunderEventListener(listener: AbscThunderEventListener)

    fun unRegisterAbsThunderEventListener(listener: AbscThunderEventListener)

    fun unRegisterAllAbsThunderEventListener()

    fun stopPreview()

    fun setPreviewZOrderOnTop(onTop: Boolean)

    fun switchLocalVideoContainer(viewGroup: ViewGroup?)

    /**
     * mediaType defaults to 0 only for Kotlin callers; Java callers must pass it.
     */
    fun takeMic(isEnable: Boolean, mediaType: Int = 0)

    fun enableAudio(isEnable: Boolean)

    fun getAudioFilePlayer(): IAudioFilePlayer?

    fun destroyAudioPlayer()

    fun getAudioPcmPlayer(): IAudioPcmPlayer?

    fun checkLivePermission(liveBzType: Int, callBack: IDataCallback<LpfMedia.CheckLivePermissionResp>)

    fun observeLivePublishQuality(startReport: Boolean, iLivePublishQualityListener: ILivePublishQualityListener?)

    fun isPushToCDN(mediaType: Int?, push: Boolean)

    fun changeLiveRoomType(liveBzType: Int, positionStretchType: Int, callBack: IDataCallback<LpfMedia.ChangeLiveRoomTypeResp>)

    /**
     * Takes the same arguments and answers with the same response type as updateMediaType.
     */
    fun changeLiveMediaType(mediaType: Int, callBack: IDataCallback<LpfMedia.UpdateMediaTypeResp>)

    fun updateMediaType(mediaType: Int, callBack: IDataCallback<LpfMedia.UpdateMediaTypeResp>)

    /**
     * These take the room's sid explicitly, and their callBack may be null.
     */
    fun switchLiveMode(sid: Long, mode: Int, businessType: Int, callBack: IDataCallback<LpfMedia.SwitchLiveModeResp>?)

    fun editLiveInfo(sid: Long, title: String, uploadCoverUrl: String, callBack: IDataCallback<LpfMedia.EditLiveInfoResp>?)

    fun updateUserAudioControlStatus(sid: Long, uid: Long, op: Int, businessType: Int, callBack: IDataCallback<LpfMedia.UpdateUserAudioControlStatusResp>?)

    fun destroyBroadcastView()

    /**
     * callBack receives a Boolean and may be null.
     */
    fun setLoudspeaker(volume: Int, callBack: IDataCallback<Boolean>?)
}
