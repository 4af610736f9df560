package tv.athena.util.pref

import com.dorvarex.girgir.framework.util.PreferenceHelper as Prefs

/** Another name of the app's key-value store (the framework PreferenceHelper). */
object PreferenceHelper {
    /** This name itself, as callers keep it (`val prefs: PreferenceHelper? = instance()`). */
    @JvmStatic fun instance(): PreferenceHelper? = this
    @JvmStatic fun getInstance(): Prefs? = Prefs.getInstance()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = Prefs.getInstance().getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = Prefs.getInstance().putBoolean(key, value)
}
