/*
 * Returns the country code of the app's primary locale, reading the locale list on Android N and
 * later. It logs the result, and any exception is logged and returns an empty string.
 */
package feedback

import android.os.Build
import app.log.LogUtil
import tv.athena.util.RuntimeInfo
import java.util.Locale

object CountryResolver {
    fun getCountry(): String {
        try {
            val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                RuntimeInfo.sAppContext.getResources().getConfiguration().locales[0]
            } else {
                RuntimeInfo.sAppContext.getResources().getConfiguration().locale
            }
            val country = locale.country
            LogUtil.info("FeedbackData.Builder", "country=$country")
            return country
        } catch (e: Exception) {
            LogUtil.error("FeedbackData.Builder", e.message ?: "")
        }
        return ""
    }
}
