/*
 * Routes JavaScript calls in the "activity" module to the matching IJsSupportWebApi method, chosen
 * by method name. Each known call forwards its raw param to webApi and returns its own method name
 * at once. Any results reach the page only through the callback, which only the fetch and
 * subscribe calls pass on.
 */
package com.dorvarex.girgir.jsmodule

import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.IJsSupportWebApi

class ActivityJsModule : IJsApiModule {
    private var moduleName = "activity"

    companion object {
        private const val fetchActEntryDataName = "fetchActEntryData"
        private const val subscribeActEntryDataName = "subscribeActEntryData"
        private const val openActDetailName = "openActDetail"
        private const val closeActWebViewName = "closeActWebView"
    }

    override fun moduleName(): String {
        return moduleName
    }

    /**
     * There is nothing to free; the module keeps no state beyond its name.
     */
    override fun release() {
    }

    /**
     * An unknown or null method gets the JSON of ResultData(-1) instead of a method name.
     */
    override fun invoke(method: String?, param: String?, callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        return when (method) {
            fetchActEntryDataName -> {
                fetchActEntryData(param, callback, webApi)
            }

            subscribeActEntryDataName -> {
                subscribeActEntryData(param, callback, webApi)
            }

            openActDetailName -> {
                openActDetail(param, callback, webApi)
            }

            closeActWebViewName -> {
                closeActWebView(param, callback, webApi)
            }

            else -> {
                toJson3(ResultData(-1))
            }
        }
    }

    private fun fetchActEntryData(param: String?, callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        // If webApi is null nothing is forwarded, yet the method name is still returned as if the
        // call ran.
        webApi?.fetchActEntryData(param, callback)
        return fetchActEntryDataName
    }

    private fun subscribeActEntryData(param: String?, callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        webApi?.subscribeActEntryData(param, callback)
        return subscribeActEntryDataName
    }

    /**
     * The callback is not passed on here or in closeActWebView, so the page gets no async reply
     * from either call.
     */
    private fun openActDetail(param: String?, callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        webApi?.openActDetail(param)
        return openActDetailName
    }

    private fun closeActWebView(param: String?, callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        webApi?.closeActWebView(param)
        return closeActWebViewName
    }

    private fun toJson3(data: Any?): String {
        return JsonUtils.toJson(data)
    }

}
