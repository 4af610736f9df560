package tv.athena.live.component.business.channel.repository

import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import tv.athena.live.ILiveCallback
import tv.athena.live.utils.ALog
import tv.athena.live.utils.ServiceUtils
import com.yy.liveplatform.proto.nano.LpfChannel
import tv.athena.livesdk.LiveSdk

/** The same helper under the name ChannelImpl calls. */
typealias ChannelModelHepler = ChannelModelHelper

/** Channel requests the room makes once it has joined. */
object ChannelModelHelper {
    /** Sets (or, with an empty password, clears) the password of room topSid. */
    fun editChannelPassword(topSid: Long, password: String, callback: ServiceUtils.CallBack<LpfChannel.EditChannelPasswordResp>) {
        val req = ServiceUtils.ServiceReq().apply {
            mServerName = "lpfChannel"
            mFunctionName = "editChannelPassword"
            mReqParam = LpfChannel.EditChannelPasswordReq().also { it.sid = topSid; it.password = password }
        }
        ServiceUtils.send(req, callback)
    }

    private const val TAG = "ChannelModelHelper"

    /** Loads the notice of the room joined into ZeusRoom's publish state. */
    fun getNotice() {
        LiveSdk.livePublishApi().getNotice(ZeusSession.sid, object : ILiveCallback<Lpfm2ClientLivepublish.LivePublishStatus> {
            override fun onDataLoaded(result: Lpfm2ClientLivepublish.LivePublishStatus) {
                ZeusRoom.publishLiveData.postValue(result)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                ALog.i(TAG, "getNotice fail $errorCode $desc")
            }
        })
    }
}
