package tv.athena.live.api.callback

/**
 * Told when the current user is kicked out of the channel, with the time the ban ends.
 */
interface IKickOutCallback {
    fun onKickOut(kickOutExpireAt: Long)
}
