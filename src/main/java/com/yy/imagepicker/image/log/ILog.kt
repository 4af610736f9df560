/*
 * Passes each error tag and message straight to LogUtil.error.
 */
package com.yy.imagepicker.image.log

import log.LogUtil

/** The picker's log. */
object ILog {
    @JvmStatic
    fun e(tag: String, msg: String) = LogUtil.error(tag, msg)
}
