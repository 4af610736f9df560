package tv.athena.live.component.business.channel.repository

import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import tv.athena.live.ILiveCallback
import tv.athena.live.utils.ALog
import tv.athena.livesdk.LiveSdk

/** Channel requests the room makes once it has joined. */
object ChannelModelHelper {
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
