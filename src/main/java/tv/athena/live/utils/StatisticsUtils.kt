/*
 * Each step's setter stores a start time that its notify call reads to log how long the step took.
 * A reset to 0 makes the notify call use the elapsed value it is passed. Leave and stop reuse the
 * join and start times, so they log the whole span since that start.
 */
package tv.athena.live.utils

/**
 * Times the media steps of a live (joining the room, starting the audio and video streams) and
 * logs their results with the time each took.
 */
object StatisticsUtils {
    private const val TAG = "StatisticsUtils"
    private var joinRoomTime = 0L
    private var audioStreamTime = 0L
    private var videoStreamTime = 0L

    fun setJoinRoomTime(time: Long) { joinRoomTime = time }
    fun resetJoinRoomTime() { joinRoomTime = 0L }
    fun setStartAudioStreamTime(time: Long) { audioStreamTime = time }
    fun resetAudioStreamTime() { audioStreamTime = 0L }
    fun setStartVideoStreamTime(time: Long) { videoStreamTime = time }
    fun resetVideoStreamTime() { videoStreamTime = 0L }

    fun notifyJoinRoom(result: String, elapsed: Int) = report("joinRoom", result, joinRoomTime, elapsed)
    fun notifyLeaveRoom() = report("leaveRoom", "0", joinRoomTime, 0)
    fun notifyStartLiveForAudio(result: String, elapsed: Int = 0) = report("startLiveAudio", result, audioStreamTime, elapsed)
    fun notifyStartLiveForVideo(result: String, elapsed: Int = 0) = report("startLiveVideo", result, videoStreamTime, elapsed)
    fun notifyStopLiveForAudio() = report("stopLiveAudio", "0", audioStreamTime, 0)
    fun notifyStopLiveForVideo() = report("stopLiveVideo", "0", videoStreamTime, 0)

    private fun report(what: String, result: String, since: Long, elapsed: Int) {
        // Example: since=1000 and now=1500 give took=500 whatever elapsed is; since=0 and
        // elapsed=300 give took=300.
        val took = if (since > 0) System.currentTimeMillis() - since else elapsed.toLong()
        ALog.i(TAG, "$what result=$result took=${took}ms")
    }
}
