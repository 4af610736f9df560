package prefs

/** Another name of the app's key-value store (storage.AppStorage). */
typealias AppStorage = storage.AppStorage
