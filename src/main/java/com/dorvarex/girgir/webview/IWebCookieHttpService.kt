/*
 * Declares the GET call that trades the one-time token for cookies. The URL is passed on each
 * call, so only the query names are fixed; the reply carries rescode and, in data, both cookie
 * values.
 */
package com.dorvarex.girgir.webview

import kotlinx.coroutines.Deferred
import tv.athena.http.api.annotations.GET
import tv.athena.http.api.annotations.Query
import tv.athena.http.api.annotations.Url

/**
 * Exchanges the sign-in one-time token for the web session cookies (osudb_c, osudb_oar).
 */
interface IWebCookieHttpService {
    @GET
    fun getWebCookie(
        @Url url: String,
        @Query("appid") appid: String,
        @Query("otp") otp: String,
        @Query("deviceid") deviceId: String,
        @Query("format") format: String
    ): Deferred<WebCookieResult>?
}

class WebCookieResult {
    var rescode: String? = null
    var data: WebCookieInfo = WebCookieInfo()
}

class WebCookieInfo {
    var osudb_c: String? = null
    var osudb_oar: String? = null
}
