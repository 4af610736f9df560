/*
 * Keeps an in-memory table that maps original hosts to replacement hosts and fills it from the
 * "getClientDomainNames" call on the "girgirRcs" server. loadHostReplaceMap sends the request
 * through fetchClientDomainNames. Its success callback keeps only usable entries and hands them to
 * setHostReplaceMap. mapHost and the DomainUrl extensions read the same shared hostReplaceMap.
 * Until a load succeeds, the table is null, and every host passes through unchanged.
 */
package com.dorvarex.girgir.commonresource.bean.domain

import android.net.Uri
import app.log.LogFacade
import com.girgir.proto.nano.GirgirRcs
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import tv.athena.config.manager.AppConfig
import tv.athena.service.api.ServiceFailResult
import rpc.ServiceResponse

object DomainHostManager {
    /**
     * Null until the first non-empty load succeeds. Each set replaces the whole map rather than
     * merging into it.
     */
    private var hostReplaceMap: MutableMap<String, String>? = null
    fun setHostReplaceMap(map: MutableMap<String, String>?) {
        LogFacade.info("DomainExt", "setHostReplaceMap $map")
        hostReplaceMap = map
        map?.let {
            // AppConfig.refresh() is called only when the new map has a key for this URL's host.
            if (it.contains(Uri.parse("http://apipubless.appdomain.example").host ?: "")) {
                AppConfig.refresh()
            }
        }
    }

    fun mapHost(host: String): String {
        // Keys are unique, so at most one entry matches. For example, with {"a.example" to
        // "b.example"}, mapHost("a.example") returns "b.example" and any other host comes back as
        // given.
        hostReplaceMap?.forEach {
            if (it.key == host) {
                return it.value
            }
        }
        return host
    }

    fun isHostReplaceMapEmpty(): Boolean {
        return hostReplaceMap.isNullOrEmpty()
    }

    fun loadHostReplaceMap() {
        fetchClientDomainNames(object :
            IDataCallback<GirgirRcs.GetClientDomainNameResp> {
            override fun onDataLoaded(result: GirgirRcs.GetClientDomainNameResp) {
                val map = mutableMapOf<String, String>()
                result.data?.forEach {
                    // Entries with a blank name, or with identical old and new names, are dropped
                    // so they never reach the map.
                    if (it.originName.isNotBlank() && it.newName.isNotBlank() && it.originName != it.newName ) {
                        map[it.originName] = it.newName
                    }
                }
                // An empty result leaves the current map in place instead of clearing it.
                if (map.isNotEmpty()) {
                    setHostReplaceMap(map)
                }
            }

            // Failures are ignored, so the last loaded map stays active.
            override fun onDataNotAvailable(code: Int, desc: String) {
            }
        })
    }

    fun fetchClientDomainNames(callback: IDataCallback<GirgirRcs.GetClientDomainNameResp>?) {
        LogFacade.info("DomainExt", "queryClientDomainName")
        val req = GirgirRcs.GetClientDomainNameReq()
        GirGirRpcService.send(
            RpcRequest().apply {
                funcName = "getClientDomainNames"
                setServerName("girgirRcs")
                this.req = req
            }, object :
                GirGirRpcService.CallBack<GirgirRcs.GetClientDomainNameResp> {
                // Supplies a fresh, empty response instance of the expected type to the RPC
                // service.
                override fun get(): GirgirRcs.GetClientDomainNameResp {
                    return GirgirRcs.GetClientDomainNameResp()
                }

                override fun onMessageSuccess(response: ServiceResponse<GirgirRcs.GetClientDomainNameResp>) {
                    LogFacade.info(
                        "DomainExt",
                        "queryClientDomainName success, response = ${response.message}"
                    )
                    // Code 0 means success. Any other code is reported as -1 with the server's
                    // message text.
                    if (response.message.code == 0) {
                        callback?.onDataLoaded(response.message)
                    } else {
                        callback?.onDataNotAvailable(-1, response.message.message)
                    }
                }

                override fun onMessageFail(errorCode: ServiceFailResult, e: java.lang.Exception?) {
                    LogFacade.errorMessage(
                        "DomainExt",
                        "queryClientDomainName fail, error = $errorCode, ex:$e"
                    )
                    // A transport failure is also reported as -1, using the failure result's
                    // string form.
                    callback?.onDataNotAvailable(-1, errorCode.toString())
                }
            })
    }
}
