package com.dorvarex.girgir.service

import kotlinx.coroutines.flow.StateFlow
import tv.athena.service.api.ConnectStatus

/**
 * The app's RPC service (RPCServiceImpl): sets up the channel to the servers at launch and
 * reports its state.
 */
interface IRPCService {
    val svcStatusFlow: StateFlow<ConnectStatus>

    fun initService()

    fun initGSLBInstance()

    fun refreshServiceHeaders()
}
