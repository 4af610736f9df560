package tv.athena.thirdparty.api

/** Where the sign-in module writes its log lines. */
interface IThirdPartyLog {
    fun log(tag: String, message: String)
}
