package tv.athena.util

/** Another name of the app's key-value store (the framework PreferenceHelper). */
typealias CommonPref = tv.athena.util.pref.CommonPref
