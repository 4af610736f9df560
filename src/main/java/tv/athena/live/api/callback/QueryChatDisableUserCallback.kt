package tv.athena.live.api.callback

/**
 * Answers whether a user may not chat in the channel.
 */
interface QueryChatDisableUserCallback {
    fun onQuery(isDisable: Boolean)
}
