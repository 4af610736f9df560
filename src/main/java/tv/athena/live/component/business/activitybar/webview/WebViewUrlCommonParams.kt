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
        return url + (if (url.contains("?")) "&" else "?") + query
    }
}
