package tv.athena.util

import storage.KeyValueStore as Prefs

/** Another name of the app's key-value store (storage.KeyValueStore). */
object PreferenceHelper {
    @JvmStatic fun getPref(): Prefs = Prefs.instance
}
