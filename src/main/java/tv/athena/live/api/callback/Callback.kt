package tv.athena.live.api.callback

/**
 * Result of a live component operation that carries no data.
 */
interface Callback {
    fun onSuccess()

    fun onFailed()
}
