/*
 * Connects the app's update service interface to the appupdatelib UpdateManager. setUpdateConfig
 * must be called first. init configures the manager once from that config. Each checkForUpdate
 * calls init, checks storage, then builds a request whose download listener binds
 * AppFileDownloadService on start and relays progress, completion and failure to its binder before
 * unbinding. The shared downloadBinder is set only by the service connection, so download events
 * that arrive before it connects are dropped. showInstallDialogNeed later offers to install the
 * APK that the download service recorded.
 */
package com.dorvarex.girgir.update

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Environment
import android.os.IBinder
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import channel.ChannelInfo
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.listener.IInstallListener
import com.duowan.appupdatelib.listener.IReportListener
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.update.api.IUpdateService
import com.dorvarex.girgir.update.impl.AppFileDownloadService
import com.dorvarex.girgir.update.impl.CustomUpdateDialog
import com.dorvarex.girgir.update.impl.UpdateHelperImpl
import com.yy.hiidostatis.apm.HiidoApmReporter
import java.io.File
import logging.errorMessage
import logging.errorWithCause
import logging.logi
import prefs.AppStorage
import app.axis.AxisServices
import storage.StorageChecker
import com.dorvarex.girgir.update.UpdateConfig

class UpdateServiceProxy : IUpdateService {

    companion object {
        /**
         * The tag is the "findyou" prefix plus the simple class name, giving
         * findyouUpdateServiceProxy. It is a var in the companion, so reassigning it changes the
         * tag for every instance.
         */
        var TAG = "findyou" + UpdateServiceProxy::class.java.simpleName
    }

    /**
     * Set once init runs with a config present and never reset, so later setUpdateConfig calls do
     * not reconfigure UpdateManager.
     */
    private var initialized = false

    /**
     * Null until setUpdateConfig is called. While it is null, init returns false and
     * checkForUpdate does nothing after its storage checks.
     */
    private var updateConfig: UpdateConfig? = null

    /**
     * Assigned only by serviceConnection. Listener callbacks use it through ?., so they are no-ops
     * while it is null.
     */
    private var downloadBinder: AppFileDownloadService.DownloadBinder? = null

    @DebugLog
    override fun checkForUpdate(context: Context, type: Int) {
        // The return value is ignored. Without a config, init does nothing and the let below skips
        // the check.
        init()
        logi(TAG, "checkForUpdate $context type$type")
        // Any state other than mounted, such as removed or read-only, stops the check. The toast
        // depends on StorageChecker, but the log always runs.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            if (StorageChecker.shouldShowToast(context)) {
                Toast.makeText(context, "你没有sd卡，请安装", Toast.LENGTH_SHORT).show()
            }
            logi(TAG, "checkForUpdate 你没有sd卡，请安装")
            return
        }
        val freeSpaceMb = StorageChecker.getFreeSpaceMb()
        // The threshold is in megabytes: 39 MB free aborts the check, and 40 MB proceeds.
        if (freeSpaceMb < 40L) {
            if (StorageChecker.shouldShowToast(context)) {
                Toast.makeText(context, "存储空间不足，无法下载安装包", Toast.LENGTH_SHORT).show()
            }
            logi(TAG, "checkForUpdate 存储空间不足")
            return
        }
        updateConfig?.let {
            logi(TAG, "checkForUpdate " + it.getTargetVersion())
            // A new builder is made on each call. Type 1 maps to source "about", and any other
            // type, such as 0, maps to "main".
            com.duowan.appupdatelib.UpdateManager.instance.newUpdateBuilder(context)
                    .setUpdateDialog(CustomUpdateDialog(it.getActivity()))
                    .setAppId(it.getAppId())
                    .setTargetVersion(it.getTargetVersion())
                    .setSource(if (1 == type) "about" else "main")
                    .setInstallListener(object : IInstallListener {
                        override fun onInstallError() {
                            logi(TAG, "onInstallError")
                        }
                    })
                    .setDownloadListener(object : IFileDownloadListener {
                        // The binder is used before unbinding. Once the last client unbinds, a
                        // service bound with BIND_AUTO_CREATE may be stopped.
                        override fun onCompleted(file: File, updateEntity: UpdateEntity) {
                            downloadBinder?.onDownloadCompleted(file, updateEntity)
                            unbindDownloadService(it.getContext())
                        }

                        // Failure follows the same forward-then-unbind order and uses the config's
                        // context rather than the checking context.
                        override fun onError(throwable: Throwable) {
                            downloadBinder?.onDownloadFailed()
                            unbindDownloadService(it.getContext())
                        }

                        override fun onStart() {
                            if (StorageChecker.shouldShowToast(context)) {
                                Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show()
                            }
                            // Binding is asynchronous, so progress reported before
                            // onServiceConnected finds downloadBinder null and is lost.
                            bindDownloadService()
                        }

                        override fun onProgress(progress: Long, total: Long) {
                            downloadBinder?.onDownloadProgress(progress, total)
                        }
                    })
                    .build()
                    .checkForUpdate(type)
        }
    }

    @DebugLog
    override fun checkForUpdateAuto(context: Context) {
        // Automatic checks pass type 0, so the request source becomes "main".
        checkForUpdate(context, 0)
    }

    @DebugLog
    override fun checkForUpdateManaul(context: Context) {
        logi(TAG, "checkForUpdateManaul")
        // Manual checks pass type 1, which maps to source "about".
        checkForUpdate(context, 1)
    }

    @DebugLog
    override fun init(): Boolean {
        // Returns false without marking initialized, so a call after setUpdateConfig can still run
        // the setup.
        if (updateConfig == null) {
            return false
        }
        // Repeat calls return true at once, even if the first setup returned false.
        if (initialized) {
            return true
        }
        var started = false
        updateConfig?.let {
            logi(TAG, "init flavor " + it.getTargetVersion() + "  " + it.getSourceVersion())
            // started takes the result of setup. The uid is read from account_login_uid with
            // default 0. With no store, the ?. chain yields null, and its toString is the text
            // "null". The hdid comes from IHiido and falls back to the config's default.
            started = com.duowan.appupdatelib.UpdateManager.instance
                    .setAppNameId(it.getAppNameId())
                    .setSourceVersion(it.getSourceVersion())
                    .setDebug(true)
                    .setOsVersion(tv.athena.util.OsVersion.versionName())
                    .setCountry("cn")
                    .setAppId(it.getAppId())
                    .setInstallDirectly(it.isForceUpdate())
                    .setTargetVersion(it.getTargetVersion())
                    .setApmReporter(HiidoApmReporter())
                    .setWifiOnly(true)
                    .setYyno("")
                    .setIspType("")
                    .setModel("android")
                    .setReportListener(object : IReportListener {
                        override fun report(state: Int, subState: Int) {
                            logi(TAG, "report state:$state, subState:$subState")
                            UpdateStatReporter.reportUpdateState(state)
                        }
                    })
                    .setUid(AppStorage.getStore()?.getLong("account_login_uid", 0L).toString())
                    .setHdid(AxisServices.getService(IHiido::class.java)?.getHdid()
                            ?: it.getDefaultHdid())
                    .setNetType("")
                    .setChannel(ChannelInfo.getChannel())
                    .setPatchEnabled(true)
                    .setNetworkService(UpdateHelperImpl())
                    .setup(it.getContext().applicationContext)
        }
        // Set whatever started is, so a setup that returned false is not retried.
        initialized = true
        return started
    }

    @DebugLog
    override fun setUpdateConfig(config: UpdateConfig) {
        // Only stores the config. If init has already run, UpdateManager keeps its earlier
        // settings.
        updateConfig = config
        logi(TAG, "setUpdateConfig appNameId=${config.getAppNameId()},sourceVersion=${config.getSourceVersion()},setChannel =${ChannelInfo.getChannel()},uid =${AppStorage.getStore()?.getLong("account_login_uid", 0L).toString()}")
    }

    @DebugLog
    override fun getNewVersion(): String? {
        // Null when AppStorage has no store.
        return AppStorage.getStore()?.getStringOrNull("lastversion")
    }

    override fun onForeground(foreground: Boolean) {
        // Passes the flag straight to UpdateManager; nothing is kept here.
        com.duowan.appupdatelib.UpdateManager.instance.setForeground(foreground)
    }

    override fun showInstallDialogNeed() {
        // AppFileDownloadService is used as an object, so the APK file is shared state that is set
        // outside this class.
        val downloader = AppFileDownloadService
        logi(TAG, "need show hint install " + downloader.getApkFile()?.absolutePath)
        if (downloader.getApkFile() != null) {
            val apkFile = downloader.getApkFile()
            // May be null. The file is still cleared below, so with no live activity the prompt is
            // not shown.
            val activity = AppManager.getNotDestroyedTopFragmentActivity()
            activity?.let {
                // The dialog waits until the activity is resumed, which can happen after the file
                // is cleared below; the captured apkFile keeps the reference.
                it.lifecycleScope.launchWhenResumed {
                    CommonDialog.Builder()
                            .title("提示")
                            .content("新版本已经准备好了，是否安装?")
                            .cancel("取消")
                            .confirmText("安装")
                            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                                override fun onConfirm() {
                                    if (apkFile != null) {
                                        var success = false
                                        // The install intent is started from the application
                                        // context, not from the dialog's activity.
                                        val intent: Intent = com.duowan.appupdatelib.utils.ApkInstaller.instance.installIntent(AppManager.getAppContext(), apkFile)
                                        try {
                                            AppManager.getAppContext().startActivity(intent)
                                            success = true
                                            com.duowan.appupdatelib.utils.InstallReporter.instance.reportInstallStarted()
                                        } catch (e: Exception) {
                                            errorMessage(TAG, "showInstallDialogNeed Exception=$e")
                                        }
                                        // The install-started flag is set only if startActivity
                                        // returned. If it throws, the exception is logged and
                                        // failure is reported instead.
                                        if (success) {
                                            com.duowan.appupdatelib.utils.ApkInstaller.instance.setInstallStarted(true)
                                        } else {
                                            com.duowan.appupdatelib.utils.InstallReporter.instance.reportInstallFailed()
                                        }
                                    }
                                }
                            })
                            .build()
                            .show(activity)
                    logi(TAG, "showInstallDialogNeed $activity")
                }
            }
            // Cleared right after the dialog is scheduled, so this method offers each recorded APK
            // only once.
            downloader.setApkFile(null)
        }
    }

    @DebugLog
    override fun getAppIcon(): Int? {
        // Null when no config has been set.
        return updateConfig?.getAppIcon()
    }

    /**
     * 上次通知提示的versionName
     */
    @DebugLog
    override fun getAppUpdateHintVersion(): String? {
        // Null when AppStorage has no store.
        return AppStorage.getStore()?.getStringOrNull("set_update_app_hint_version")
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast assumes the service returns a DownloadBinder. attachListener runs once on
            // each connection.
            downloadBinder = service as AppFileDownloadService.DownloadBinder
            downloadBinder?.attachListener()
        }

        // Android calls this when the service connection is lost, and later callbacks then skip
        // the binder.
        override fun onServiceDisconnected(name: ComponentName?) {
            downloadBinder = null
        }
    }

    @DebugLog
    private fun bindServiceSafely(context: Context?, intent: Intent?) {
        // A null context or intent makes this a no-op.
        if (context == null || intent == null) {
            return
        }
        // BIND_AUTO_CREATE starts the service if it is not running. Any throwable is logged with
        // an empty tag and message instead of propagating.
        try {
            context.bindService(
                    intent,
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
            )
        } catch (throwable: Throwable) {
            errorWithCause("", "", throwable)
        }
    }

    @DebugLog
    private fun bindDownloadService() {
        // Both the context and the Intent come from the config. setUpdateConfig takes a non-null
        // config, so once set it never returns to null.
        bindServiceSafely(updateConfig?.getContext(), Intent(
                updateConfig?.getContext(),
                AppFileDownloadService::class.java
        ))
    }

    @DebugLog
    private fun unbindDownloadService(context: Context?) {
        if (context == null) {
            return
        }
        // On Android, unbinding a connection that is not bound throws IllegalArgumentException;
        // here it is caught and logged.
        try {
            context.unbindService(serviceConnection)
        } catch (throwable: Throwable) {
            errorWithCause("", "", throwable)
        }
    }
}
