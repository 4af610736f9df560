package turnoverinit

import com.lorranex.turnover.baseapi.log.IRLogDelegate
import logging.LogUtil

/** The turnover SDK's log lines go to the app's log. */
class TurnoverDelegate : IRLogDelegate {
    override fun debug(tag: String, msg: String) = LogUtil.debug(tag, msg)
    override fun info(tag: String, msg: String) = LogUtil.info(tag, msg)
    override fun warn(tag: String, msg: String) = LogUtil.warn(tag, msg)
    override fun error(tag: String, msg: String, t: Throwable?) = LogUtil.errorWithCause(tag, msg, t)
}
