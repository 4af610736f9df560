package tv.athena.live.component.business.activitybar.webview

import android.net.Uri

/** Adds the host's common parameters to an activity page's URL. */
object WebViewUrlCommonParams {

    /**
     * page with {a=1} becomes page?a=1 (joined with & when the URL has a query already); values are
     * URL-encoded, an empty URL or no parameters leave the URL as it is.
     */
    @JvmStatic
    fun addCommonParams(url: String?, params: Map<String, String>?): String? {
        if (url.isNullOrEmpty() || params.isNullOrEmpty()) return url
        val query = params.entries.joinToString("&") { Uri.encode(it.key) + "=" + Uri.encode(it.value) }
        val hash = url.indexOf('#')
        val base = if (hash < 0) url else url.substring(0, hash)
        val fragment = if (hash < 0) "" else url.substring(hash)
        return base + (if (base.contains("?")) "&" else "?") + query + fragment
    }
}
