package tv.athena.live

/**
 * Result of a live platform request: the decoded response, or an error code and its description.
 */
interface ILiveCallback<T> {
    fun onDataLoaded(result: T)

    fun onDataNotAvailable(errorCode: Int, desc: String)
}
