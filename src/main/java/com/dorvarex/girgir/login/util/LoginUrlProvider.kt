package com.dorvarex.girgir.login.util

/** Addresses of the sign-in web endpoints the login module calls over HTTP. */
object LoginUrlProvider {
    private const val ONE_KEY_BIND_PATH = "/mobile/onekey/bind"

    /** Host of the sign-in web endpoints; a setting (system property) can point it elsewhere. */
    private val host: String
        get() = System.getProperty("login.http.host", "https://udblogin.girgir.local")

    @JvmStatic
    fun getOneKeyBindUrl(): String = host + ONE_KEY_BIND_PATH
}
