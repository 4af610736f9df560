package tv.athena.live.api.admin

/**
 * A user's role in a channel.
 */
data class ChannelRoleResp(val sid: Long, val uid: Long, val channelRole: Int) {
    /** The name the user card reads it by. */
    val role: Int get() = channelRole
}
