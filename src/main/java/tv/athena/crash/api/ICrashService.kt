package tv.athena.crash.api

/** The crash reporting service; its [config] takes extra info, the user's GUID and the callbacks. */
interface ICrashService {
    fun config(): ICrashConfig?
}

interface ICrashConfig {
    fun addExtInfo(info: Map<String, String>): ICrashConfig

    fun setGUid(guid: String): ICrashConfig

    fun setCrashCallback(callback: ICrashCallback): ICrashConfig
}
