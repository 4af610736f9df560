/*
 * Declares the broadcast operations a host calls: cover upload, starting and stopping a live, mic
 * and audio control, stream publishing, and changes to live mode, media type, room type and live
 * info. Results come back through IDataCallback, mostly with LpfMedia responses.
 * BroadcastViewModel holds a BroadcastSdkImpl as its instance.
 */
package tv.athena.live.component.business.broadcasting

import com.yy.liveplatform.proto.nano.LpfMedia
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.bean.StartLiveParams

interface IBroadcast {
    fun uploadCoverUrl( imagePath: String, callback: IDataCallback<String>? )

    /**
     * One of two startLive overloads: this one takes each argument separately, the other takes a
     * StartLiveParams.
     */
    fun startLive( title: String, coverUrl: String, extend: String?, liveBzType: Int, audioSourceType: Int, callBack: IDataCallback<Int>?, liveMode: Int )

    fun stopLive( extend: String?, isLeaveMediaRoom: Boolean, callback: IDataCallback<LpfMedia.EndLiveResp>? )

    fun takeMic(isEnable: Boolean, mediaType: Int)

    fun updateUserAudioControlStatus( sid: Long, uid: Long, op: Int, businessType: Int, callBack: IDataCallback<LpfMedia.UpdateUserAudioControlStatusResp>? )

    fun startLive(startLiveParams: StartLiveParams)

    fun stopPublishStream()

    /**
     * mediaType defaults to 0 when left out in Kotlin; Java callers pass it explicitly.
     */
    fun startPublishStream(mediaType: Int = 0)

    fun updateMediaType( mediaType: Int, callBack: IDataCallback<LpfMedia.UpdateMediaTypeResp> )

    fun switchLiveMode( sid: Long, mode: Int, businessType: Int, callBack: IDataCallback<LpfMedia.SwitchLiveModeResp>? )

    fun editLiveInfo( sid: Long, title: String, uploadCoverUrl: String, callBack: IDataCallback<LpfMedia.EditLiveInfoResp>? )

    fun checkLivePermission( liveBzType: Int, callBack: IDataCallback<LpfMedia.CheckLivePermissionResp> )

    fun changeLiveMediaType( mediaType: Int, callBack: IDataCallback<LpfMedia.UpdateMediaTypeResp> )

    fun changeLiveRoomType( liveBzType: Int, positionStretchType: Int, callBack: IDataCallback<LpfMedia.ChangeLiveRoomTypeResp> )
}
