package tv.athena.live.api.channel

/**
 * Result of a chat room operation.
 */
interface ChatRoomCallback {
    fun onSuccess(resCode: Int?, topSid: Long?)

    fun onFailed(sdkErrCode: Int?, error: String?)
}
