package tv.athena.live.api

/**
 * Gives the account token the channel SDK signs in with.
 */
fun interface UdbTokenProvider {
    fun getToken(): String
}
