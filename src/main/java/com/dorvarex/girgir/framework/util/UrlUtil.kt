package com.dorvarex.girgir.framework.util

import android.net.Uri

/** Pieces of URLs. */
object UrlUtil {

    /** [url] without its query and fragment: scheme, host and path. */
    @JvmStatic
    fun hostAndPath(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        val uri = Uri.parse(url)
        return "${uri.scheme}://${uri.host}${uri.path ?: ""}"
    }

    /** The value of query parameter [key] in [url], or null. */
    @JvmStatic
    fun getParam(url: String?, key: String): String? {
        if (url.isNullOrEmpty()) return null
        return runCatching { Uri.parse(url).getQueryParameter(key) }.getOrNull()
    }

    /** [url] with `key=value` added to its query. */
    @JvmStatic
    fun appendParam(url: String?, key: String, value: String?): String {
        if (url.isNullOrEmpty()) return ""
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value ?: "").build().toString()
    }
}
