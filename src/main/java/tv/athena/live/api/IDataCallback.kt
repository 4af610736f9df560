package tv.athena.live.api

/**
 * Result of a live component request: the data, or an error code and its description.
 */
interface IDataCallback<T> {
    fun onDataLoaded(result: T)

    fun onDataNotAvailable(errorCode: Int, errorDesc: String)
}
