/*
 * Declares an update service contract covering initialisation, update checks started from a
 * Context, version and icon queries, configuration through UpdateConfig, an install-dialog request
 * and foreground-state notifications.
 */
package com.dorvarex.girgir.update.api

import android.content.Context
import com.dorvarex.girgir.update.UpdateConfig

interface IUpdateService {
    fun init(): Boolean
    fun checkForUpdateAuto(context: Context)
    fun checkForUpdateManaul(context: Context)
    fun checkForUpdate(context: Context, fromPage: Int)
    fun getAppUpdateHintVersion(): String?
    fun getNewVersion(): String?
    fun getAppIcon(): Int?
    fun setUpdateConfig(config: UpdateConfig)
    fun showInstallDialogNeed()
    fun onForeground(foreground: Boolean)
}
