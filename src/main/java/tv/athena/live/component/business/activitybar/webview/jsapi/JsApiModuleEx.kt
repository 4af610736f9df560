/*
 * Registers JS API modules by moduleName in a ConcurrentHashMap, one per name; adding a duplicate
 * name releases the old module first, and clear releases every module before emptying the map.
 */
package tv.athena.live.component.business.activitybar.webview.jsapi

import java.util.concurrent.ConcurrentHashMap

import tv.athena.live.api.activitybar.service.IJsApiModule

/**
 *@description 辅助管理 JsApiModule 的加入移除
 *
 */
internal object JsApiModuleEx {

    private var modules : MutableMap<String, IJsApiModule> = ConcurrentHashMap()

    val all :  Map<String, IJsApiModule>
        get() = modules

    fun addJsApiModule(iApiModule: IJsApiModule) {
        modules.remove(iApiModule.moduleName())?.let { iJsApiModule ->
            iJsApiModule.release()
        }
        modules.put(iApiModule.moduleName(), iApiModule)
    }


    fun clear() {
        for(entry in modules) {
            entry.value.release()
        }
        modules.clear()
    }
}
