package tv.athena.live.component.business.activitybar.webview.util

/** Loads activity pages over https. */
object HttpsParser {

    /** http://x becomes https://x; other URLs (and null) are returned as they are. */
    @JvmStatic
    fun convertToHttps(url: String?): String? =
        if (url != null && url.startsWith("http://")) "https://" + url.removePrefix("http://") else url
}
