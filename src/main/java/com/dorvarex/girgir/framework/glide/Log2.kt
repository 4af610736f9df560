package com.dorvarex.girgir.framework.glide

/** The glide helpers' way to the app's logger. */
internal object Log2 {
    val LogFacade = app.log.LogFacade
}
