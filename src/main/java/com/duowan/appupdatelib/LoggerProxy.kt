package com.duowan.appupdatelib

/** The update library's log, under the name its Kotlin files use. */
typealias LoggerProxy = app.logs.LoggerProxy
