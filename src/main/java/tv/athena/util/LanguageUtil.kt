package tv.athena.util

import java.util.Locale

object LanguageUtil {
    /** The device's language code, such as "zh". */
    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language
}
