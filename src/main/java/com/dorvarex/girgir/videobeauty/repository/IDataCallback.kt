package com.dorvarex.girgir.videobeauty.repository

/**
 * Reports the response from the model.
 */
interface IDataCallback<T> {
    /**
     * Invoked when data is not available.
     */
    fun onDataNotAvailable(errorCode: Int, message: String)

    /**
     * Invoked when data is loaded.
     *
     * @param data The data loaded.
     */
    fun onDataLoaded(data: T?)

    /**
     * Empty companion lets extension functions be attached to IDataCallback itself.
     */
    companion object
}
