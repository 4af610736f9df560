package com.norvino.zenlara.service

import app.log.LogFacade
import com.irpcservice.IRPCService

/**
 * The group chat's RPC channel: requests go through it, and a joined group's broadcasts come in
 * on it (its group name is subscribed while the group is joined).
 */
object ZenlaRaService {
    private const val TAG = "ZenlaRaService"

    var rpcService: IRPCService? = null
        private set

    fun setRpcService(service: IRPCService) {
        rpcService = service
    }

    fun joinGroup(groupId: String, uid: Long) {
        LogFacade.info(TAG, "joinGroup $groupId uid:$uid")
        rpcService?.subscribeStrGroups(listOf(groupId), null) { _, code, _ ->
            LogFacade.info(TAG, "subscribe $groupId failed $code")
        }
    }

    fun leaveGroup(groupId: String, uid: Long) {
        LogFacade.info(TAG, "leaveGroup $groupId uid:$uid")
        rpcService?.unsubscribeStrGroups(listOf(groupId), null, null)
    }
}
