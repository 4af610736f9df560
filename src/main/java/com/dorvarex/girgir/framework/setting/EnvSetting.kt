package com.dorvarex.girgir.framework.setting

import app.env.EnvManager

/** The environment in use, as [EnvManager] keeps it. */
object EnvSetting {

    @get:JvmName("currentEnv")
    val env: Env
        get() = EnvManager.getEnv()

    @JvmStatic
    fun getEnv(): Env = EnvManager.getEnv()

    @JvmStatic
    fun getEnvServer(): Env = EnvManager.getEnv()
}
