/*
 * Process-wide wrapper around the request proxy from the global config: it resolves the proxy
 * once, forwards each request, and filters responses so that callers tied to a room are not called
 * back after the room config is gone.
 */
package com.dorvarex.girgir.ktv.base

import com.dorvarex.girgir.ktv.IRequestProxy
import com.dorvarex.girgir.ktv.KtvModule
import com.dorvarex.girgir.ktv.RequestResponseCallBack
import java.util.Objects

object RequestManager {

    private var requestProxy: IRequestProxy? = null

    fun ensureProxy() {
        if (requestProxy == null) {
            requestProxy = KtvModule.getGlobalConfig()?.getRequestProxy()
        }
        // Throws NullPointerException with this message when neither the cache nor the global
        // config supplies a proxy.
        Objects.requireNonNull(requestProxy, "ktv module need to config request implementation.")
    }

    fun <REQ, RESP> request(
        reqClazz: REQ,
        funcName: String,
        serverName: String,
        respClazz: Class<RESP>,
        callback: (RESP?) -> Unit,
        followComponentLifecycle: Boolean = true
    ) {
        ensureProxy()

        val callBack = object : RequestResponseCallBack {
            override fun responseCallBack(resp: Any?) {
                // Attention: if the room is destroyed, the call back will not trigger, avoid use room related data.
                if (!followComponentLifecycle || KtvModule.getRoomConfig() != null) {
                    // The cast is unchecked because RESP is erased, so a response of another type
                    // fails only where the caller uses it.
                    callback(resp as RESP)
                }
            }
        }

        requestProxy?.request(
            reqClazz,
            funcName,
            serverName,
            respClazz,
            callBack
        )
    }

    fun release() {
        requestProxy = null
    }
}
