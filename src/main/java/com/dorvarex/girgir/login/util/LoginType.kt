package com.dorvarex.girgir.login.util

/**
 * The login way a started third-party login will report (pending) and the one reported when it
 * does not finish (default).
 */
object LoginType {
    var pendingType: Int = 0
        private set
    var defaultType: Int = 0
        private set

    @JvmStatic
    fun setPendingType(type: Int) {
        pendingType = type
    }

    @JvmStatic
    fun setDefaultType(type: Int) {
        defaultType = type
    }
}
