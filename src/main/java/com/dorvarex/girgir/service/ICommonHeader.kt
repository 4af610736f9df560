package com.dorvarex.girgir.service

/**
 * The headers sent with every request to the servers, the route args of the RPC channel, and the
 * headers of the revenue requests (null when they are the common ones).
 */
interface ICommonHeader {
    val commonHeader: Map<String, String>

    val commonRouteArgs: Map<String, String>

    fun getCommonRevenueHeader(): Map<String, String>?
}
