/*
 * Keeps one JS API module per module name, in a concurrent map.
 */
package com.dorvarex.girgir.webview.jsapi

import com.dorvarex.girgir.webview.api.IJsApiModule
import java.util.concurrent.ConcurrentHashMap

/**
 * Js Api模块注册器
 */
object JsApiModuleRegistry {

    var modules: MutableMap<String, IJsApiModule> = ConcurrentHashMap()
        private set

    /**
     * 注册模块
     * @param iApiModule JsApi module to register
     */
    fun register(iApiModule: IJsApiModule) {
        // A module already registered under the same name is removed and released before the new
        // one takes its place.
        modules.remove(iApiModule.moduleName())?.apply { release() }
        modules[iApiModule.moduleName()] = iApiModule
    }
}
