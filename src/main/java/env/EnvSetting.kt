package env

import app.env.EnvManager
import com.dorvarex.girgir.framework.setting.Env

/** The server environment, as callers name it; it is EnvManager's. */
object EnvSetting {
    val env: Env get() = EnvManager.getEnv()

    fun getEnvServer(): Env = EnvManager.getEnv()
}
