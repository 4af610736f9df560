package logconfig

import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2

/** The log upload's settings: the most bytes of logs one upload packs (AppConfigKey.LOG_COMPRESS_SIZE, in MB). */
class CivilizationHolder private constructor() {

    fun getMaxSize(): Long = AppConfigV2.getInt(AppConfigKey.LOG_COMPRESS_SIZE) * 1024L * 1024L

    companion object {
        val instance by lazy { CivilizationHolder() }
    }
}
