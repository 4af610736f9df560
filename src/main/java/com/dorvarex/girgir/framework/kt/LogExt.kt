package com.dorvarex.girgir.framework.kt

import app.log.LogFacade

/** Logs this text at debug level under the framework's tag. */
internal fun String.logD() = LogFacade.debug("FrameworkKt", this)
