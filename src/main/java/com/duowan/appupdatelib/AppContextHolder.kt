package com.duowan.appupdatelib

import android.content.Context
import app.logs.AndroidLogger
import com.duowan.appupdatelib.logs.ILogger

/** The app context and the log the update library uses, set when the library is set up. */
object AppContextHolder {
    val instance get() = this

    private var context: Context? = null
    private var log: ILogger? = null

    val appContext: Context
        get() = context ?: tv.athena.util.AppContextHolder.appContext

    fun getContext(): Context = appContext

    fun setContext(context: Context) {
        this.context = context.applicationContext
    }

    fun setLogger(logger: ILogger) {
        log = logger
    }

    /** The log handed over, or Logcat's. */
    fun logger(): ILogger = log ?: AndroidLogger()
}
