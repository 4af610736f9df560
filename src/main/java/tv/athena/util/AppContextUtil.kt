package tv.athena.util

/** Another name of the app-context holder. */
typealias AppContextUtil = AppContextHolder
