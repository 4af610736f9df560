/*
 * Reports the outcome of subscribing to or unsubscribing from broadcast groups.
 */
package tv.athena.service.api

interface ISubscribeGroupTypeCallback {
    fun onSuccess(context: String, resultCode: Int)

    fun onFail(result: ServiceFailResult, error: Exception?)
}
