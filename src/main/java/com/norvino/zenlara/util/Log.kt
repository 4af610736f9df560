/*
 * Forwards debug and info messages, tag unchanged, to LogFacade.
 */
package com.norvino.zenlara.util

import app.log.LogFacade

/** The group chat's log. */
object Log {
    fun debug(tag: String, msg: String) = LogFacade.debug(tag, msg)

    fun info(tag: String, msg: String) = LogFacade.info(tag, msg)
}
