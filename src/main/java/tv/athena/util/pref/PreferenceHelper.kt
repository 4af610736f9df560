package tv.athena.util.pref

import storage.KeyValueStore as Prefs

/** Another name of the app's key-value store (storage.KeyValueStore). */
object PreferenceHelper {
    @JvmStatic fun instance(): Prefs? = Prefs.instance
    @JvmStatic fun getInstance(): Prefs? = Prefs.instance
}
