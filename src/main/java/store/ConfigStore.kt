package store

import storage.AppStorage

/** Another name of the app's key-value store (storage.AppStorage). */
object ConfigStore {
    @JvmStatic
    fun getInstance() = AppStorage.getInstance()
}
