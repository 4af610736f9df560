package tv.athena.util

import com.dorvarex.girgir.framework.util.PreferenceHelper as Prefs

/** Another name of the app's key-value store (the framework PreferenceHelper). */
object CommonPref {
    @JvmStatic fun instance(): Prefs = Prefs.getInstance()
}
