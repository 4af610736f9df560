package channel

/** What a channel join carries about the joining user (nothing beyond the session's uid). */
class ChannelJoinConfig
