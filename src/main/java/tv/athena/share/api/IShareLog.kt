package tv.athena.share.api

/** The log the share module writes to once the app hands one over. */
interface IShareLog {
    fun i(tag: String, msg: String)
    fun e(tag: String, msg: String)
}
