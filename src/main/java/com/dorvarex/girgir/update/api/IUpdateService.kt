package com.dorvarex.girgir.update.api

import android.content.Context
import config.CivilizationHolder

interface IUpdateService {
    fun init(): Boolean
    fun checkForUpdateAuto(context: Context)
    fun checkForUpdateManaul(context: Context)
    fun checkForUpdate(context: Context, fromPage: Int)
    fun getAppUpdateHintVersion(): String?
    fun getNewVersion(): String?
    fun getAppIcon(): Int?
    fun setUpdateConfig(config: CivilizationHolder)
    fun showInstallDialogNeed()
    fun onForeground(foreground: Boolean)
}
