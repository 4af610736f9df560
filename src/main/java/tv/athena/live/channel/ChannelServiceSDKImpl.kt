/*
 * Joins a Thunder room for a channel and reports the outcome to the caller's callback.
 * entranceChannel stores the callback and calls joinRoom, which leaves any room, registers this
 * object as a Thunder event listener and then either fails at once or arms a main-looper timeout.
 * onJoinRoomSuccess, onError or the timeout then report and set the callback to null, and
 * hasResponse stops the timeout once a reply has come. A successful join also posts a
 * RoomStatusEvent on SlyBus.
 */
package tv.athena.live.channel

import android.os.Handler
import android.os.Looper

import tv.athena.core.sly.SlyBus
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.channel.IChannelService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandleManager
import tv.athena.live.utils.ALog

class ChannelServiceSDKImpl : AbscThunderEventListener(), IChannelService {

    companion object {
        private const val TAG = "ChannelServiceSDKImpl"
        private const val INVALID_SID = -1L
        /**
         * Delay in milliseconds before the check posted by joinRoom reports a timeout.
         */
        private const val ENTRANCE_CHANNEL_OVERTIME = 3000L
        /**
         * Code given to the callback when no reply arrives within ENTRANCE_CHANNEL_OVERTIME; 400
         * is given for a null token and for onError.
         */
        private const val JOIN_THUNDER_ROOM_OVER_TIME = 401
        private const val JOIN_THUNDER_ROOM_ERROR = 400
    }

    private var mCurrentChannelSid : Long = INVALID_SID
    /**
     * Each path that reports sets this back to null afterwards, so a later event finds nothing to
     * call.
     */
    private var iDataCallback : IDataCallback<IChannelService.EnterChannelResult>? = null
    private val mHandler = Handler(Looper.getMainLooper())
    private var hasResponse = false
    private var currentSid = "invalied"

    override fun entranceChannel(uid: Long, userName: String?, sid: Long, password: String?, token: String?,
                                 positionToken: String?, extend: String?,
                                 entranceChannelCallBack: IDataCallback<IChannelService.EnterChannelResult>?) {

        // The Long id becomes its decimal string, e.g. 1234L gives "1234", and takes the String
        // path.
        entranceChannel(uid, userName, sid.toString(), password, token, positionToken, extend, entranceChannelCallBack)
    }

    override fun entranceChannel(uid: Long, userName: String?, sid: String, password: String?, token: String?,
                                 positionToken: String?, extend: String?,
                                 callback: IDataCallback<IChannelService.EnterChannelResult>?) {
        iDataCallback = callback
        ALog.i(TAG, "entranceChannel  currentSid : $currentSid")
        currentSid = sid
        joinRoom(token, sid, uid.toString())
    }

    override fun leaveChannel(uid: Long, sid: Long) {
        leaveChannel(uid, sid.toString())
    }

    override fun leaveChannel(uid: Long, sid: Long, extend: String?) {}

    override fun leaveChannel(uid: Long, sid: String) {
        ALog.i(TAG, "leaveChannel uid = $uid, sid = $sid ; currentSid = $currentSid ; mCurrentChannelSid = $mCurrentChannelSid")
        // uid and sid are only logged and are not passed to leaveRoom.
        ThunderHandleManager.leaveRoom()
    }

    override fun inviteUserToChannelReq(anchorUid: Long, sid: Long, toUids: LongArray, extend: String, callback: IDataCallback<Int>?) {
    }

    override fun addEnterChannelListener(listener: IChannelService.EnterChannelListener) {
    }

    override fun removeEnterChannelListener(listener: IChannelService.EnterChannelListener) {
    }

    /**
     * 当前是否已经加入 ath 房间
     * @return boolean
     */
    override fun hasJoinAthRoom(): Boolean {
        return false
    }

    /**
     * 加入房间
     * @param token String
     * @param channelId String
     * @param uid String
     */
    private fun joinRoom(token: String?, channelId: String, uid: String) {
        // Every join first calls leaveRoom, even when no room has been joined.
        ThunderHandleManager.leaveRoom()
        ThunderHandleManager.mAthLiveThunderEventCallback.registerThunderEventListener(this)
        if(token != null) {
            // The token goes over as bytes from toByteArray, which in Kotlin uses UTF-8; a
            // negative return counts as refusal and is handed to the callback as the error code.
            val result = ThunderHandleManager.joinRoom(token.toByteArray(), channelId, uid)
            ALog.i(TAG, "call joinRoom = $channelId uid = $uid")
            if (result < 0) {
                ALog.i(TAG, "joinRoom thunder failed channelId = $channelId uid = $uid")
                iDataCallback?.onDataNotAvailable(result, "join thunder refuse")
                iDataCallback = null
            } else {
                hasResponse = false
                // Passing null removes every pending runnable on mHandler, so a timeout armed by
                // an earlier join cannot fire during this one.
                mHandler.removeCallbacksAndMessages(null)
                mHandler.postDelayed({
                    // Example: if onJoinRoomSuccess arrives after 1200 ms it sets hasResponse, and
                    // the check at 3000 ms does nothing.
                    if (!hasResponse) {
                        ALog.i(TAG, "joinRoom overtime channelId = $channelId uid = $uid")
                        iDataCallback?.onDataNotAvailable(JOIN_THUNDER_ROOM_OVER_TIME, "join thunder Room overtime")
                        iDataCallback = null
                    }
                }, ENTRANCE_CHANNEL_OVERTIME)
            }
        } else {
            // With no token, no join or timeout is started and the stored callback gets an error.
            ALog.i(TAG, "token == null")
            iDataCallback?.onDataNotAvailable(JOIN_THUNDER_ROOM_ERROR, "join thunder room token is null")
            iDataCallback = null
        }
    }

    override fun onJoinRoomSuccess(room: String?, uid: String?, elapsed: Int) {
        super.onJoinRoomSuccess(room, uid, elapsed)
        ALog.i(TAG, "joinRoom success uid = $uid")
        hasResponse = true
        iDataCallback?.onDataLoaded(IChannelService.EnterChannelResult(0, null))
        if(room != null) {
            ALog.i(TAG, "joinRoom success post RoomStatusEvent ")
            // The event is posted only when the room name is non-null, with status 0 as documented
            // on RoomStatusEvent.
            SlyBus.post(RoomStatusEvent(0, room))
        }
        iDataCallback = null
    }

    override fun onError(error: Int) {
        super.onError(error)
        ALog.i(TAG, "joinRoom onError uid")
        hasResponse = true
        // The SDK's error value reaches only super; the callback always gets code 400.
        iDataCallback?.onDataNotAvailable(JOIN_THUNDER_ROOM_ERROR, "join thunder room onError")
        iDataCallback = null
    }
}
