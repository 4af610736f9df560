package com.dorvarex.girgir.framework.util

import com.dorvarex.girgir.framework.appconfig.AppConfigV2

/** Pulls the app config again from the server (the main screen does so when its dialogs reset). */
object PullAppConfigUtils {
    fun refreshConfig() {
        AppConfigV2.refreshConfig()
    }
}
