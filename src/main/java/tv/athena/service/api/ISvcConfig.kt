package tv.athena.service.api

import tv.athena.service.api.hide.IService

/**
 * Settings of the service layer; each setter returns the same config, and [apply] commits them.
 */
interface ISvcConfig {
    fun setAppId(appId: Long): ISvcConfig

    fun setServerIp(ip: String): ISvcConfig

    fun setServerPort(port: Int): ISvcConfig

    fun setDefaultHeaders(headers: Map<String, String>): ISvcConfig

    fun setDefaultRouteArgs(routeArgs: Map<String, String>): ISvcConfig

    fun setSCode(sCode: Int): ISvcConfig

    fun setIService(service: IService): ISvcConfig

    fun apply()
}
