package tv.athena.live.api.admin

/**
 * The result of handing a channel's management to a user.
 */
data class ChannelManagerResp(val sid: Long, val uid: Long, val code: Int)
