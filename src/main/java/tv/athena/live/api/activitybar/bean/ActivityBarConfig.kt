package tv.athena.live.api.activitybar.bean

import tv.athena.live.api.activitybar.service.IActivityBarUI
import tv.athena.live.api.activitybar.service.IJsApiModule
import tv.athena.live.api.activitybar.service.IWebViewErrorCallback

/**
 * How the host shows the activity bar: [id] is the container (a ViewGroup of the activity) the entry
 * page goes into; [urlCommonParams] are added to every page's URL; [iJsApiModules] answer the page's
 * JS calls, registered under [jsRegisterName] (AndroidJSInterfaceV2 when empty).
 */
class ActivityBarConfig {
    var id: Int? = null
    var urlCommonParams: Map<String, String>? = null
    var iJsApiModules: MutableList<IJsApiModule>? = null
    var iActivityBarUI: IActivityBarUI? = null
    var errorCallback: IWebViewErrorCallback? = null
    var jsRegisterName: String? = null
}
