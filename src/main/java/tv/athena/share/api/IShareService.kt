package tv.athena.share.api

/** The athena share module's service: the launch applies its platform config (app keys). */
interface IShareService {
    fun config(): IShareConfig?
}

/** The share platforms' settings; [apply] hands them to the share module. */
interface IShareConfig {
    fun apply()
}
