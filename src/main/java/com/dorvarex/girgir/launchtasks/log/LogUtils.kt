/*
 * Forwards launch-task messages to LogUtil at debug level under a prefixed tag, dropping them
 * unless logLevel allows DEBUG.
 */
package com.dorvarex.girgir.launchtasks.log

import logging.LogUtil

object LogUtils {

    private var tagPrefix: String = "SAF_L"
    var logLevel: LogLevel = LogLevel.INFO

    @JvmStatic
    fun log(tag: String, msg: String): Unit {
        // Only a DEBUG level passes: with the default INFO, 3 > 2 holds and the message is
        // dropped; blank messages are always dropped.
        if (LogLevel.DEBUG.getValue() > logLevel.getValue() || msg.isBlank()) return
        LogUtil.debug(tagPrefix + tag, msg)
    }

    @JvmStatic
    fun setTagPrefix(tag: String) {
        this.tagPrefix = tag
    }


    enum class LogLevel {

        NONE {
            override fun getValue() = -1
        },
        ERROR {
            override fun getValue() = 0
        },
        WARN {
            override fun getValue() = 1
        },
        INFO {
            override fun getValue() = 2
        },
        DEBUG {
            override fun getValue(): Int {
                return 3
            }
        };

        abstract fun getValue(): Int
    }
}
