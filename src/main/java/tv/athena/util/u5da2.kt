package tv.athena.util

import com.dorvarex.girgir.framework.util.PreferenceHelper

/** The app's key-value store under its masked names: 忹() the store; 架 reads a flag, 憐 writes one, 噦 writes a number. */
object u5da2 {
    val 娬: u5da2
        get() = this

    fun 忹(): Store = Store

    object Store {
        fun 架(key: String, defaultValue: Boolean): Boolean = PreferenceHelper.getInstance().getBoolean(key, defaultValue)

        fun 憐(key: String, value: Boolean) = PreferenceHelper.getInstance().putBoolean(key, value)

        fun 噦(key: String, value: Long) = PreferenceHelper.getInstance().putLong(key, value)
    }
}
