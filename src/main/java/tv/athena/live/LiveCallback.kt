package tv.athena.live

/**
 * Result of a live platform operation that carries no data.
 */
interface LiveCallback {
    fun onSuccess()

    fun onFailed()
}
