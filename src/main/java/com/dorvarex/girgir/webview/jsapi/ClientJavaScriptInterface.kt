package com.dorvarex.girgir.webview.jsapi

import android.app.Activity

/**
 * The page's older client object (window.YYClient), bound to the activity that shows the page.
 * Pages now reach the app through JavaScriptInterface's modules.
 */
class ClientJavaScriptInterface(val activity: Activity?)
