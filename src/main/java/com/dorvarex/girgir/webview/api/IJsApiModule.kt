package com.dorvarex.girgir.webview.api

/**
 * One module of the page's JS bridge: the page calls AndroidJSInterfaceV2.invoke(module, method,
 * param, callback) and the module named [moduleName] answers [invoke]; an answer that comes later
 * goes through [IJSCallback].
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
