package tv.athena.klog.api

import app.log.LogFacade

/** Another name of the app's logger: every call goes to [LogFacade]. */
object KLog {
    fun info(tag: String, msg: String) = LogFacade.info(tag, msg)
    fun i(tag: String, msg: String) = LogFacade.info(tag, msg)
    fun w(tag: String, msg: String) = LogFacade.warn(tag, msg)
    fun error(tag: String, msg: String) = LogFacade.errorMessage(tag, msg)

    /** Logs under [tag], the message prefixed by its [subTag]. */
    fun infoTagged(tag: String, subTag: String, msg: String) = LogFacade.info(tag, "[$subTag] $msg")
}
