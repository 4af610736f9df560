/*
 * Each call passes the helper of the check that raised it, so the dialog can act on that check,
 * for example through downloadApk. fileExsitsPrompt also gets the found file and the isFileValid
 * flag the caller computed.
 */
package com.duowan.appupdatelib.listener

import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.File

/** How the app offers an update to the user. */
interface IUpdateDialog {
    fun showForceDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper)
    fun showManualUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper)
    fun showAutoUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper)
    fun showIsDownloading(updateHelper: IUpdateHelper)
    fun showNoUpdateDialog(updateHelper: IUpdateHelper)
    fun fileExsitsPrompt(updateInfo: UpdateEntity, file: File, isFileValid: Boolean)
}
