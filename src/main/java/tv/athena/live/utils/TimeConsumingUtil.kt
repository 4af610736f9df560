/*
 * Measures and logs how long startup steps take, from named start points to named end events. init
 * resets the four START_ entries to 0, clears the one-shot flag and registers a Thunder listener.
 * That listener calls end on join-room success, video size change and remote video play. begin
 * stamps the current time for a known start key, and end logs the difference. If end runs for a
 * key that was never begun, the start is 0, so the logged cost equals the current epoch
 * milliseconds.
 */
package tv.athena.live.utils

import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandleManager

object TimeConsumingUtil {

    const val START_FROM_REGISTER_BROADCAST_BY_STREAM_ROOM_ID = "startFromRegisterBroadcastByStreamRoomId"
    const val START_FROM_USE_JOIN_ROOM = "startFromUseJoinRoom"

    const val START_FROM_SET_THUNDER_VIEW = "startFromSetThunderView"
    const val END_BY_ON_JOIN_ROOM_SUCCESS_EVENT = "endByOnJoinRoomSucces"
    const val END_BY_PARSE_ROOM_INFO_V2_MSG = "endByParseRoomInfoV2Msg"
    const val END_BY_GET_ROOM_INFO_V2_FROM_NET= "endByParseRoomInfoV2FromNet"
    const val END_BY_CALLBACK_AUDIENCE_MSG = "endByCallBackAudienceMsg"
    const val END_BY_ON_VIDEO_SIZE_CHANGE = "endByOnVideoSizeChange"
    const val END_BY_ON_REMOTE_VIDEO_PLAY ="endByOnRemoteVideoPlay"
    /**
     * Lets END_BY_CALLBACK_AUDIENCE_MSG be measured only once per init. init resets it to false.
     */
    private var hasCalculateFlag = false

    const val START_FROM_SET_CDN_PLAYER = "startFromSetCDNPlayer"
    const val END_BY_CDN_PLAYER_VIDEO_PLAY = "endByCdnPlayerVideoPlay"
    const val END_BY_SET_AUDIENCE_LISTENER = "endBySetAudienceListener"

    const val TAG = "TimeConsumingUtil"
    /**
     * After init this holds exactly the four START_ keys, and begin never adds others.
     */
    private val startTimeCache = HashMap<String, Long>()

    private val thunderEventListener = object : AbscThunderEventListener() {

        override fun onJoinRoomSuccess(room: String?, uid: String?, elapsed: Int) {
            super.onJoinRoomSuccess(room, uid, elapsed)
            ALog.i(TAG, "onJoinRoomSuccess")
            end(START_FROM_USE_JOIN_ROOM, END_BY_ON_JOIN_ROOM_SUCCESS_EVENT)
        }

        override fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {
            super.onVideoSizeChanged(uid, width, height, rotation)
            ALog.i(TAG, "onVideoSizeChanged")
            end(START_FROM_SET_THUNDER_VIEW, END_BY_ON_VIDEO_SIZE_CHANGE)
        }

        override fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {
            super.onRemoteVideoPlay(uid, width, height, elapsed)
            ALog.i(TAG, "onRemoteVideoPlay")
            // This and onVideoSizeChanged both measure from START_FROM_SET_THUNDER_VIEW, so each
            // logs its own cost from the same start.
            end(START_FROM_SET_THUNDER_VIEW,END_BY_ON_REMOTE_VIDEO_PLAY)
        }
    }

    fun init() {
        startTimeCache[START_FROM_REGISTER_BROADCAST_BY_STREAM_ROOM_ID] = 0
        startTimeCache[START_FROM_USE_JOIN_ROOM] = 0
        startTimeCache[START_FROM_SET_THUNDER_VIEW] = 0
        startTimeCache[START_FROM_SET_CDN_PLAYER] = 0
        hasCalculateFlag = false
        // When the callback holder is null, no listener is registered, and the three
        // Thunder-driven ends never fire.
        if (ThunderHandleManager.mAthLiveThunderEventCallback != null) {
            ThunderHandleManager.mAthLiveThunderEventCallback?.registerThunderEventListener(thunderEventListener)
        }
    }


    fun begin(tag: String) {
        // Tags that init did not seed are only logged, so begin must follow init for timing to be
        // recorded.
        if (startTimeCache.containsKey(tag)) {
            startTimeCache[tag] = System.currentTimeMillis()
            ALog.i(TAG, "begin [" + tag + " : " + startTimeCache[tag] + " ] ")
        } else {
            ALog.i(TAG, "begin doesn't not contain key: $tag")
        }
    }

    fun end(startTag: String, endTag: String) {
        // The first audience-message end sets the flag and is logged, and later ones return early
        // until the next init. Other end tags are not limited this way.
        if (endTag == END_BY_CALLBACK_AUDIENCE_MSG) {
            if (hasCalculateFlag) {
                return
            }
            hasCalculateFlag = true
        }
        if (startTimeCache.containsKey(startTag)) {
            val endTime = System.currentTimeMillis()
            // containsKey has just confirmed the entry, and only Long values are stored, so the
            // lookup returns a value. Example: begin at 1000 ms and end at 1350 ms logs cost 350.
            val startTime = startTimeCache[startTag]!!
            ALog.i(TAG, "end " +
                            "[from $startTag ($startTime) to $endTag ($endTime) cost ${endTime - startTime}]")
        } else {
            ALog.i(TAG, "end doesn't not contain key [$startTag]")
        }
    }
}
