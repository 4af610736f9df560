package tv.athena.live.api

/**
 * How the channel (chat room) SDK is set up: its region.
 */
class ChannelSDKConfig(val region: String = "")
