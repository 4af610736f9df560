package com.dorvarex.girgir.framework.setting

/** Told which environment is now in use when it changes. */
interface OnEnvChangeListener {
    fun onProduct()

    fun onTest()

    fun onDevelop()
}
