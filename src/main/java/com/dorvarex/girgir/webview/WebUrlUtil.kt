package com.dorvarex.girgir.webview

/**
 * Prepares a URL before a web fragment loads it.
 */
object WebUrlUtil {
    /** Surrounding blanks are dropped; null stays null. */
    @JvmStatic
    fun processUrl(url: String?): String? = url?.trim()
}
