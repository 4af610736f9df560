package tv.athena.live.api.activitybar.service

/**
 * One module of the activity page's JS bridge: the page calls invoke(module, method, param, callback)
 * on the bridge and the module named [moduleName] answers [invoke]; a later answer goes through
 * [IJSCallback].
 */
interface IJsApiModule {

    fun moduleName(): String

    fun invoke(method: String?, param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String

    fun release()

    interface IJSCallback {
        /** [result] is a JS expression, usually a JSON string in single quotes. */
        fun invokeCallback(result: String?)
    }
}
