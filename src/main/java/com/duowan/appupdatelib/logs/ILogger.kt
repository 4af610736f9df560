/*
 * The log the library writes to. Each level takes a tag and a message that may be null, and errors
 * can also carry a Throwable.
 */
package com.duowan.appupdatelib.logs

/** The log the update library writes to. */
interface ILogger {
    fun e(tag: String, msg: String?)
    fun e(tag: String, msg: String?, throwable: Throwable)
    fun e(tag: String, throwable: Throwable)
    fun d(tag: String, msg: String?)
    fun i(tag: String, msg: String?)
    fun v(tag: String, msg: String?)
    fun w(tag: String, msg: String?)
}
