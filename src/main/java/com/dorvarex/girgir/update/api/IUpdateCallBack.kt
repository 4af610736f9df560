package com.dorvarex.girgir.update.api

import android.app.Activity

/** What the update dialogs ask of the app: the screen to show over, and a logout before a forced update. */
interface IUpdateCallBack {
    val currentActivity: Activity?

    fun onLogout()
}
