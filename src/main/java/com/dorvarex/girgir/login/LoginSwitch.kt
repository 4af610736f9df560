package com.dorvarex.girgir.login

/** Login ways that can be switched off. */
object LoginSwitch {
    @JvmStatic
    fun qqLoginEnabled(): Boolean = true
}
