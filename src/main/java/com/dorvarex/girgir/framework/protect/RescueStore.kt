package com.dorvarex.girgir.framework.protect

/** Marks that a crash is about to be provoked on purpose (the crash test), so its rescue can be told apart. */
object RescueStore {
    @Volatile
    var prepared = false
        private set

    @JvmStatic
    fun prepare() {
        prepared = true
    }
}
