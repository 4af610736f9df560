/*
 * Routes share-module logging to an injected IShareLog once setShareLog has run, and to LogUtil
 * before that, at info and error level.
 */
package share

import log.LogUtil
import tv.athena.share.api.IShareLog

object ShareLog {
    private var logger: IShareLog? = null

    @JvmStatic
    fun setShareLog(shareLog: IShareLog) {
        logger = shareLog
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        if (logger != null) {
            logger!!.i(tag, msg)
        } else {
            LogUtil.info(tag, msg)
        }
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        if (logger != null) {
            logger!!.e(tag, msg)
        } else {
            LogUtil.error(tag, msg)
        }
    }
}
