package config

import app.log.LogFacade
import com.lorranex.turnover.baseapi.log.IRLogDelegate

/** The turnover log delegate when the app gives none: the app's log. */
class DefaultLogDelegate : IRLogDelegate {
    override fun debug(tag: String, msg: String) = LogFacade.debug(tag, msg)
    override fun info(tag: String, msg: String) = LogFacade.info(tag, msg)
    override fun warn(tag: String, msg: String) = LogFacade.warn(tag, msg)
    override fun error(tag: String, msg: String, t: Throwable?) = LogFacade.errorWithCause(tag, msg, t)
}
