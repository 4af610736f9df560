package flavor

import storage.AppStorage

/** Where the flavor's copies of the config values are kept: the app's key-value store. */
object CivilizationHolder {
    @JvmStatic
    fun getStore() = AppStorage.getStore()
}
