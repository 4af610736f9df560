/*
 * Lets Axis build the web view service: each buildAxisPoint call returns a new WebViewService and
 * ignores clazz.
 */
package com.dorvarex.girgir.webview.api

import com.dorvarex.girgir.webview.WebViewService
import tv.athena.core.axis.AxisProvider

/**
 * Bind the interface to the implementation
 */
class `IWebViewService$$AxisBinder` : AxisProvider<IWebViewService> {
    override fun buildAxisPoint(clazz: Class<IWebViewService>?): IWebViewService = WebViewService()
}
