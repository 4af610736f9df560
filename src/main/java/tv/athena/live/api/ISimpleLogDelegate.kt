package tv.athena.live.api

/**
 * Where the live platform writes its log lines.
 */
interface ISimpleLogDelegate {
    fun log(tag: String, msg: String)
}
