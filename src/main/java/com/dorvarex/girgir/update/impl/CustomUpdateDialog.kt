/*
 * Implements the update library's dialog hooks: it shows a forced update dialog, shows manual or
 * automatic optional-update dialogs, and shows toasts for "already downloading" and "no update".
 * Each dialog is posted 500 ms later on the main thread. It then waits until the top live
 * FragmentActivity is resumed before building a CommonDialog. AppStorage keeps state between
 * calls: "lastversion" holds the offered version, a yyyy-MM-dd stamp limits automatic prompts to
 * one per calendar day, and manual-dialog button presses copy "lastversion" into
 * "set_update_app_hint_version". Download and install work is handed to the IUpdateHelper and
 * UpdateInstaller.
 */
package com.dorvarex.girgir.update.impl

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.duowan.appupdatelib.UpdateHelper
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IUpdateDialog
import com.duowan.appupdatelib.listener.IUpdateHelper
import com.duowan.appupdatelib.utils.UpdateInstaller
import com.duowan.appupdatelib.utils.UpdateReporter
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.update.R
import com.dorvarex.girgir.update.api.IUpdateCallBack
import log.LogUtil
import storage.AppStorage
import util.ActivityUtils
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * @Description : 自定义版本升级提示框，复写[IUpdateDialog]接口即可
 */
class CustomUpdateDialog(callback: IUpdateCallBack?) : IUpdateDialog {
    
    companion object {
        @JvmField var TAG = CustomUpdateDialog::class.java.simpleName
    }

    var callback: IUpdateCallBack? = null
    /**
     * Day-only pattern, so a parsed value is midnight of that day and two times on the same day
     * format to equal strings.
     */
    private val DATA_FORMAT_DAY = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Bound to the main looper so every delayed dialog runs on the UI thread, as lifecycleScope
     * and dialog display require.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        this.callback = callback
    }

    override fun showForceDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
        LogUtil.info(TAG, "showForceDialog updateInfo$updateInfo")
        handler.postDelayed({
            showForceDialogNow(updateInfo, updateHelper)
        }, 500)
    }

    private fun showForceDialogNow(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
        // The forced path invokes the logout callback before any dialog appears, even if no
        // activity is found below.
        callback?.onLogout()

        val des = if (TextUtils.isEmpty(updateInfo.des)) "版本升级提醒" else updateInfo.des

        // If there is no live FragmentActivity, nothing is shown and the request is not retried.
        val context = AppManager.notDestroyedTopFragmentActivity
        // launchWhenResumed suspends the block until the activity reaches RESUMED, so a dialog
        // requested while paused appears on return.
        context?.lifecycleScope?.launchWhenResumed {
            CommonDialog.Builder()
                .title("提示")
                .content(des)
                .hideCancel(true)
                .cancelable(false)
                .cancelOnTouchOutside(false)
                .confirmText("升级")
                .confirmListener {
                    if (updateInfo != null && updateHelper != null) {
                        // Reading isBusy needs the concrete UpdateHelper type. While a download is
                        // running, the busy branch shows a toast instead of starting a second
                        // download.
                        if ((updateHelper as UpdateHelper).isBusy) {
                            showIsDownloading(updateHelper)
                        } else {
                            updateHelper.downloadApk(updateInfo)
                            UpdateReporter.reportClick()
                        }
                    }
                }
                .build()
                .show(context)
            LogUtil.info(TAG, "showForceDialog show updateInfo$updateInfo")
            UpdateReporter.reportShow()
        }
    }

    override fun showManualUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
        LogUtil.info(TAG, "showManualUpdateDialog updateInfo$updateInfo")
        saveLastVersion(updateInfo)
        showEnsureDialogDelayed(updateInfo, updateHelper, 1)
    }

    override fun showAutoUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
        LogUtil.info(TAG, "showAutoUpdateDialog updateInfo$updateInfo")
        saveLastVersion(updateInfo)

        // Holds the day the automatic dialog was last shown, written by showEnsureDialogNow with
        // type 0.
        val key: String? = AppStorage.getAppStorage()?.getString("version_must_hint_last_time", "")
        LogUtil.info(TAG, "showAutoUpdateDialog key$key")
        if (TextUtils.isEmpty(key)) {
            showEnsureDialogDelayed(updateInfo, updateHelper, 0)
        } else {
            try {
                val lastHintDate = DATA_FORMAT_DAY.parse(key)
                // Formatting and then parsing truncates the current time to midnight, so it can be
                // compared with the stored day.
                val today = DATA_FORMAT_DAY.parse(DATA_FORMAT_DAY.format(Date()))
                LogUtil.info(TAG, "showAutoUpdateDialog lastHintDate$lastHintDate today$today")

                // 0 means the stored day is today, and the automatic dialog is suppressed. Any
                // other stored day, earlier or later, shows it again.
                val i = today.compareTo(lastHintDate)
                if (i != 0) {
                    showEnsureDialogDelayed(updateInfo, updateHelper, 0)
                }
            } catch (e: ParseException) {
                LogUtil.errorWithCause(TAG, "showManualUpdateDialog", e)
            }
        }
    }

    /**
     * type 1 marks the manual path and type 0 the automatic path; the type decides which storage
     * writes happen in the dialog.
     */
    private fun showEnsureDialogDelayed(updateInfo: UpdateEntity, updateHelper: IUpdateHelper, type: Int) {
        LogUtil.info(TAG, "showEnsureDialog updateInfo$updateInfo")
        handler.postDelayed(Runnable {
            showEnsureDialogNow(updateInfo, type, updateHelper)
        }, 500)
    }

    private fun showEnsureDialogNow(updateInfo: UpdateEntity?, type: Int, updateHelper: IUpdateHelper?) {
        val des = if (TextUtils.isEmpty(updateInfo?.des)) "版本升级提醒" else updateInfo?.des

        val context = AppManager.notDestroyedTopFragmentActivity
        if (context != null) {
            LogUtil.info(TAG, "showManualUpdateDialog context =$context")
            context.lifecycleScope.launchWhenResumed {
                CommonDialog.Builder()
                    .title("提示")
                    .content(des)
                    .cancelable(false)
                    .cancelOnTouchOutside(false)
                    .cancel("暂不升级")
                    .confirmText("马上升级")
                    .cancelListener {
                        UpdateReporter.reportCancel()
                        // For manual checks, pressing either button records the offered version as
                        // hinted.
                        if (type == 1) {
                            saveUpdateHintVersion()
                        }
                    }
                    .confirmListener {
                        if (type == 1) {
                            saveUpdateHintVersion()
                        }
                        if (updateInfo != null && updateHelper != null) {
                            updateHelper.downloadApk(updateInfo)
                        }
                        UpdateReporter.reportClick()
                    }
                    .build()
                    .show(context)
                LogUtil.info(TAG, "showEnsureDialog show updateInfo$updateInfo")
                UpdateReporter.reportShow()
                // Only automatic dialogs stamp today's date, after the dialog has been shown,
                // which throttles the next showAutoUpdateDialog.
                if (type == 0) {
                    val value = DATA_FORMAT_DAY.format(Date(System.currentTimeMillis()))
                    AppStorage.getAppStorage()?.putString("version_must_hint_last_time", value)
                }
            }
        }
    }

    override fun showIsDownloading(updateHelper: IUpdateHelper) {
        LogUtil.info(TAG, "showIsDownloading")
        // Uses the callback's current activity both for the alive check and as the toast context.
        val context = callback?.currentActivity
        if (ActivityUtils.isAlive(context)){
            Toast.makeText(
                context,
                updateHelper.context?.getString(R.string.file_downloading),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun showNoUpdateDialog(updateHelper: IUpdateHelper) {
        LogUtil.info(TAG, "showNoUpdateDialog")
        val context = callback?.currentActivity
        // The alive check uses the callback's activity, but the toast is shown with the
        // application context.
        if (ActivityUtils.isAlive(context)) {
            Toast.makeText(AppManager.getAppContext(), "恭喜你，当前已经是最新版本。", Toast.LENGTH_SHORT).show()
        }
    }

    override fun fileExsitsPrompt(updateInfo: UpdateEntity, file: File, isFileValid: Boolean) {
        // isFileValid is only logged here; installOrPrompt receives just the entity and the file.
        LogUtil.info(TAG, "fileExsitsPrompt updateInfo$updateInfo isFileValid$isFileValid")
        UpdateInstaller.installOrPrompt(updateInfo, file)
    }

    private fun saveLastVersion(updateInfo: UpdateEntity) {
        // A null version leaves the previously stored "lastversion" unchanged.
        updateInfo.ver?.let {
            AppStorage.getAppStorage()?.putString("lastversion", it)
        }
    }

    private fun saveUpdateHintVersion() {
        // Copies the version saved by saveLastVersion; a missing or empty value skips the write.
        val lastVersion = AppStorage.getAppStorage()?.getStringOrNull("lastversion")
        if (lastVersion != null && !TextUtils.isEmpty(lastVersion)) {
            AppStorage.getAppStorage()?.putString("set_update_app_hint_version", lastVersion)
        }
    }
}
