/*
 * Drives an app self-update: it builds a version-check request from settings copied out of the
 * builder, passes it to a checker, and routes the answer to a dialog or a silent download. When a
 * download is requested, files are hashed on the UpdateExecutor background thread, while file
 * deletion, install, patch merging and download start are posted to the main-thread handler. A
 * full APK that was already downloaded is reused if its MD5 matches. Otherwise an older source APK
 * plus a diff patch can be merged by YYPatchService, whose result arrives by broadcast, and any
 * failed check falls back to a full download. The checking flag, manualFlag and DownloadService
 * state together decide isBusy, which gates both new checks and new downloads.
 */
package com.duowan.appupdatelib

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.duowan.appupdatelib.bean.RequestEntity
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.defaultimp.DefaultUpdateChecker
import com.duowan.appupdatelib.defaultimp.DefaultUpdateDownloader
import com.duowan.appupdatelib.defaultimp.DownloadService
import com.duowan.appupdatelib.defaultimp.FileDownloadListenerFileter
import com.duowan.appupdatelib.http.dns.GslbDns
import com.duowan.appupdatelib.listener.ICheckListener
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.listener.INetWorkService
import com.duowan.appupdatelib.listener.IUpdateChecker
import com.duowan.appupdatelib.listener.IUpdateDialog
import com.duowan.appupdatelib.listener.IUpdateDownloader
import com.duowan.appupdatelib.listener.IUpdateHelper
import com.duowan.appupdatelib.listener.IUpdateHelper.InstallCallback
import com.duowan.appupdatelib.utils.CoroutineLauncher
import com.duowan.appupdatelib.utils.UpdateExecutor
import com.duowan.appupdatelib.utils.ErrorReporter
import com.duowan.appupdatelib.utils.MD5Utils
import com.duowan.appupdatelib.utils.ResourceHelper
import com.duowan.appupdatelib.utils.UpdateInstaller
import com.duowan.appupdatelib.utils.UpdateJsonParser
import com.duowan.appupdatelib.utils.UpdatePref
import com.yy.hiidostatis.api.StatisContent
import com.yy.patch.YYPatchService
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * 版本更新帮助类
 */
class UpdateHelper(builder: UpdateConfig.Builder) : IUpdateHelper {
    /**
     * Held weakly so this helper does not keep the caller's context alive; the context property
     * returns null once it is cleared, while appContext is used for receivers and system services.
     */
    private var contextRef: WeakReference<Context>? = null

    /**
     * Set true after a check request is handed to the checker and set back to false in
     * findNewVersion; exposed as a plain Java field and read by isBusy.
     */
    @JvmField
    var checking = false
    /**
     * Last value passed to checkForUpdate. 1 is a manual check, which makes isBusy and
     * noNewVersion show dialogs; 0 is automatic, which lets findNewVersion choose force, auto or
     * silent handling.
     */
    private var manualFlag = 0
    private var appId = ""
    private var sourceVersion = ""
    private var hdid = ""
    private var yyno = ""
    private var channel = ""
    private var ispType = ""
    private var netType = ""
    private var osVersion = ""
    private var appKey = "<APP_KEY>"
    private var uid = ""
    private var country = ""
    private var flavor = ""
    /**
     * Used as the directory key for ResourceHelper.resolveFile and UpdatePref.setCacheDir; set in
     * init from builder.downloadDir, falling back to the context's package name when that is
     * empty.
     */
    var packageName: String
        private set
    /**
     * Volatile because it is read from runnables posted to the main thread; installOrPrompt uses
     * it to choose between installing a ready APK directly (true) and offering it through the
     * dialog (false).
     */
    @Volatile
    private var isEnabled = true
    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread, whichever
     * thread posts it.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    lateinit var fileDownloadListener: IFileDownloadListener
        private set
    override val networkService: INetWorkService?
    var updateDialog: IUpdateDialog? = null
        private set
    private var downloader: IUpdateDownloader? = null
    private var checker: IUpdateChecker? = null
    /**
     * Passed to startDownload as the wifi-only flag when findNewVersion starts a silent download.
     */
    private var installSilently = false
    private var checkListener: ICheckListener? = null
    private var model = ""
    private var from = ""
    lateinit var appContext: Context
        private set
    /**
     * Checks the old package used as the base for a patch merge. It returns false if the file is
     * missing; otherwise it returns true only when the file's MD5 equals
     * updateEntity.sourceVerMd5, ignoring case. A mismatch is logged with both hashes and reports
     * error code 505.
     */
    private fun isValidSourceFile(updateEntity: UpdateEntity, sourceApkPath: String, sourceFile: File): Boolean {
        //防止下载资源忽略md5信息
        val isMd5Validated: Boolean
        if (!sourceFile.exists()) {
            LoggerProxy.instance.i("FileUtils", "sourceFile=$sourceFile not exists")
            return false
        } else {
            var currentMD5 = ""
            // A read failure is only logged; currentMD5 keeps its initial value and the comparison
            // below still runs.
            try {
                currentMD5 = MD5Utils.md5File(sourceFile)
            } catch (e: IOException) {
                LoggerProxy.instance.i("FileUtils", "GetFileMD5String error " + e.message)
            }
            isMd5Validated = updateEntity.sourceVerMd5.equals(currentMD5, ignoreCase = true)
            LoggerProxy.instance.i(
                "FileUtils",
                "UpdateService.isValidUpdateFile, update = " + sourceApkPath + ", md5 same = " + isMd5Validated
            )
            if (!isMd5Validated) {
                LoggerProxy.instance.i(
                    "FileUtils",
                    "UpdateService.isValidUpdateFile, file = " + sourceApkPath + ", length = " + sourceFile.length() + ", info.md5 = " + updateEntity.sourceVerMd5 + ", file md5 = " + currentMD5
                )
                ErrorReporter.instance.reportError(505)
            }
        }
        return isMd5Validated
    }

    /**
     * Same check as isValidSourceFile, but for the full target APK, compared against
     * updateEntity.md5. downloadApk calls it first, so a download that is already complete is
     * reused without fetching anything.
     */
    private fun isValidApkFile(apkFile: File, updateEntity: UpdateEntity): Boolean {
        val isMd5Validated: Boolean
        if (!apkFile.exists()) {
            LoggerProxy.instance.i("FileUtils", "apkFile=$apkFile not exists")
            return false
        } else {
            var currentMD5 = ""
            try {
                currentMD5 = MD5Utils.md5File(apkFile)
            } catch (e: IOException) {
                LoggerProxy.instance.i("FileUtils", "GetFileMD5String error " + e.message)
            }
            isMd5Validated = updateEntity.md5.equals(currentMD5, ignoreCase = true)
            LoggerProxy.instance.i(
                "FileUtils",
                "downloadApk, update = " + apkFile + ", md5 same = " + isMd5Validated
            )
            if (!isMd5Validated) {
                LoggerProxy.instance.i(
                    "FileUtils",
                    "downloadApk, file = " + apkFile.path + ",length = " + apkFile.length() + ",info.md5 = " + updateEntity.md5 + ",file md5=" + currentMD5
                )
                ErrorReporter.instance.reportError(505)
            }
        }
        return isMd5Validated
    }

    /**
     * Picks the cheapest way to a valid target APK. It resolves the target and source paths and
     * resets upgradetype to 0 (full package), then hashes files on the background executor. A
     * valid target goes to installOrPrompt, and a valid source plus a valid patch goes to
     * dealSameMd5Logic. Every other case ends in deleteAndDownload. Also called again after a
     * failed merge.
     */
    private fun downloadApk(
        updateEntity: UpdateEntity,
        isWifiOnly: Boolean,
        callback: InstallCallback?
    ) {
        val apkFile = ResourceHelper.instance.resolveFile(
            packageName, updateEntity.targetApkFileName
        )
        val sourceApkPath = ResourceHelper.instance.resolveFile(packageName, updateEntity.sourceApkFileName)
            .path
        LoggerProxy.instance.i(
            "UpdateHelper",
            "downloadApk exists download updateEntity = $updateEntity"
        )
        // Both the entity and the stored preference are reset before any branch runs, so an
        // earlier diff attempt cannot leave upgradetype at 1.
        updateEntity.upgradetype = 0
        UpdatePref.instance().setUpgradeType(0)
        // Hashing whole APKs runs off the main thread; each outcome is posted back to the handler.
        UpdateExecutor.instance.execute(object : Runnable {
            override fun run() {
                //新的包文件已存在且有效时，直接安装或提示
                if (isValidApkFile(apkFile, updateEntity)) {
                    installOrPrompt(apkFile, callback, updateEntity)
                    return
                }
                //如果老的包文件存在，直接进行md5条件比较
                if (!TextUtils.isEmpty(sourceApkPath)) {
                    val sourceFile = File(sourceApkPath)
                    if (isValidSourceFile(updateEntity, sourceApkPath, sourceFile)) {
                        // Marks the attempt as a diff upgrade (1) on the main thread, where the
                        // merge result report later reads upgradetype.
                        handler.post(object : Runnable {
                            override fun run() {
                                updateEntity.upgradetype = 1
                                UpdatePref.instance().setUpgradeType(1)
                            }
                        })
                        //检查差分包文件
                        val updateFile = ResourceHelper.instance.resolveFile(
                            packageName, updateEntity.diffPatchFileName
                        )
                        // A missing or mismatched patch is deleted through postDeleteFile, and the
                        // flow falls through to a full download.
                        if (isValidUpdateFile(updateFile, updateEntity)) {
                            dealSameMd5Logic(
                                apkFile,
                                updateEntity,
                                sourceApkPath,
                                updateFile,
                                isWifiOnly, callback
                            )
                            // Returning here keeps the full download from starting while the merge
                            // is in progress.
                            return
                        } else {
                            //删除升级包
                            postDeleteFile(updateFile, updateEntity)
                        }
                    }
                }
                // Reached when no valid target exists and either the source or the patch cannot be
                // used; deletes the target and requests a full download.
                deleteAndDownload(apkFile, isWifiOnly, updateEntity)
            }
        })
    }

    /**
     * Deletes an unusable patch file on the main thread; upgradetype stays 1 because the source
     * APK did validate.
     */
    private fun postDeleteFile(updateFile: File, updateEntity: UpdateEntity) {
        handler.post(object : Runnable {
            override fun run() {
                updateEntity.upgradetype = 1
                try {
                    updateFile.delete()
                } catch (e: Exception) {
                    LoggerProxy.instance.e("UpdateHelper", "Delete apk error.", e)
                }
            }
        })
    }

    /**
     * Runs on the main thread and deletes the stale target APK first. It then starts a download
     * unless wifi is required but absent, a check or download is already active, or no downloader
     * is set. The listener is wrapped in FileDownloadListenerFileter together with the entity and
     * the app context.
     */
    private fun deleteAndDownload(
        apkFile: File,
        isWifiOnly: Boolean,
        updateEntity: UpdateEntity
    ) {
        handler.post(object : Runnable {
            override fun run() {
                LoggerProxy.instance.w("UpdateHelper", "downloadApk exists is not Valid delete!")
                try {
                    apkFile.delete()
                } catch (e: Exception) {
                    LoggerProxy.instance.e("UpdateHelper", "Delete apk error.", e)
                }
                LoggerProxy.instance.i(
                    "UpdateHelper",
                    "start download file path = " + apkFile.getAbsolutePath()
                )
                // With isWifiOnly true and no wifi, the method returns after the delete, so
                // nothing is downloaded and no listener callback fires.
                if (isWifiOnly) {
                    if (!isWifiConnected(appContext)) {
                        return
                    }
                }
                // isBusy can also show the "is downloading" dialog when the last check was manual.
                if (!isBusy && null != downloader) {
                    downloader!!.startDownload(
                        updateEntity,
                        FileDownloadListenerFileter(appContext, updateEntity, fileDownloadListener)
                    )
                }
            }
        })
    }

    /**
     * Merges sourceApkPath with the diff patch into apkFile. On the main thread it registers a
     * receiver for the patch service's broadcast and then starts YYPatchService. startTime is
     * captured first so the merge duration can be reported from either outcome.
     */
    private fun dealSameMd5Logic(
        apkFile: File,
        updateEntity: UpdateEntity,
        sourceApkPath: String,
        updateFile: File,
        isWifiOnly: Boolean,
        callback: InstallCallback?
    ) {
        handler.post(object : Runnable {
            override fun run() {
                val startTime = System.currentTimeMillis()
                val broadcastReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent?) {
                        LoggerProxy.instance.i("UpdateHelper", "broadcastReceiver onReceive")
                        if (intent == null) {
                            throw NullPointerException()
                        }
                        // argument_result 0 means the merge succeeded. Any other value, including
                        // the -1 default when the extra is missing, is treated as failure.
                        val mergeResult = intent.getIntExtra("argument_result", -1)
                        if (mergeResult == 0) {
                            try {
                                val content = StatisContent()
                                content.put(
                                    "mergeconsume",
                                    System.currentTimeMillis() - startTime
                                )
                                content.put("ruleid", updateEntity.ruleId)
                                content.put("targetver", updateEntity.ver)
                                content.put("upgradetype", updateEntity.upgradetype)
                                content.put("state", 1) //合并成功
                                content.put("stage", 20)
                                // Success report: state 1 at stage 20, with the merge time in
                                // milliseconds. A reporting exception is logged and does not block
                                // onCompleted.
                                ChannelServiceImpl.instance.report(content)
                            } catch (e: Exception) {
                                LoggerProxy.instance.e("DefaultNetworkService", e)
                            }
                            fileDownloadListener.onCompleted(apkFile, updateEntity)
                        } else {
                            //重试逻辑
                            reportMergeFail(updateEntity, startTime)
                            // On failure the listener gets an error, then the source, target and
                            // patch files are all deleted and upgradetype goes back to 0. The next
                            // downloadApk call finds neither a target nor a source file, so it
                            // falls through to deleteAndDownload and fetches the full package.
                            fileDownloadListener.onError(Exception("差分升级合并失败"))
                            try {
                                File(sourceApkPath).delete()
                                apkFile.delete()
                                updateFile.delete()
                            } catch (e: Exception) {
                                LoggerProxy.instance.e("UpdateHelper", e)
                            }
                            updateEntity.upgradetype = 0
                            UpdatePref.instance().setUpgradeType(0)
                            downloadApk(updateEntity, isWifiOnly, callback)
                        }
                        // Unregistered after either branch, so the receiver handles a single
                        // broadcast and is not left registered.
                        appContext.unregisterReceiver(this)
                    }
                }
                val mFilter = IntentFilter()
                mFilter.addAction("action_patch_broadcast")
                // On Android 13 and later a receiver registered at runtime needs an export flag;
                // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    appContext.registerReceiver(broadcastReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    appContext.registerReceiver(broadcastReceiver, mFilter)
                }
                // Started only after registration, so the result broadcast cannot arrive before a
                // receiver exists.
                YYPatchService.startPatch(
                    appContext,
                    sourceApkPath,
                    apkFile.path,
                    updateFile.path
                )
            }
        })
    }

    /**
     * Failure report that matches the success report in dealSameMd5Logic, but with state 0 and a
     * reason field; exceptions while building or sending it are only logged.
     */
    private fun reportMergeFail(updateEntity: UpdateEntity, startTime: Long) {
        try {
            val content = StatisContent()
            content.put("mergeconsume", System.currentTimeMillis() - startTime)
            content.put("ruleid", updateEntity.ruleId)
            content.put("targetver", updateEntity.ver)
            content.put("upgradetype", updateEntity.upgradetype)
            content.put("state", 0) //合并失败
            content.put("stage", 20)
            content.put("reason", "合并失败")
            ChannelServiceImpl.instance.report(content)
        } catch (e: Exception) {
            LoggerProxy.instance.e("DefaultNetworkService", e)
        }
    }

    /**
     * Posts to the main thread. When isEnabledFlag is true the APK is installed at once; otherwise
     * updateDialog, if set, is asked to say that the file already exists.
     */
    private fun installOrPrompt(
        apkFile: File,
        callback: InstallCallback?,
        updateEntity: UpdateEntity
    ) {
        handler.post(object : Runnable {
            override fun run() {
                LoggerProxy.instance.i(
                    "UpdateHelper",
                    "downloadApk exists isValid post ready return"
                )
                if (isEnabledFlag) {
                    UpdateInstaller.instance.installApk(apkFile, callback)
                } else {
                    if (null != updateDialog) {
                        updateDialog!!.fileExsitsPrompt(updateEntity, apkFile, false)
                    }
                }
            }
        })
    }

    /**
     * Validates the diff patch against updateEntity.diffPatchMd5, treating a null expected hash as
     * empty. A missing file sets succeed to false and skips the comparison, so the result stays
     * false and no error is reported. A mismatch logs both hashes and reports 505.
     */
    private fun isValidUpdateFile(updateFile: File, updateEntity: UpdateEntity): Boolean {
        var isMd5Validated = false
        var currentMD5 = ""
        var succeed = true
        if (!updateFile.exists()) {
            LoggerProxy.instance.i("FileUtils", "diffFile=$updateFile not exists")
            succeed = false
        } else {
            try {
                currentMD5 = MD5Utils.md5File(updateFile)
            } catch (e: IOException) {
                LoggerProxy.instance.i("FileUtils", "GetFileMD5String error " + e.message)
            }
        }
        if (succeed) {
            isMd5Validated = (updateEntity.diffPatchMd5 ?: "")
                .equals(currentMD5, ignoreCase = true)
            LoggerProxy.instance.i(
                "FileUtils",
                "UpdateService.isValidUpdateFile, update = " + updateFile + ", md5 same = " + isMd5Validated
            )
            if (!isMd5Validated) {
                LoggerProxy.instance.i(
                    "FileUtils",
                    "UpdateService.isValidUpdateFile, file = " + updateFile.path + ", length = " + updateFile.length() + ", info.md5 = " + updateEntity.diffPatchMd5 + ", file md5 = " + currentMD5
                )
                ErrorReporter.instance.reportError(505)
            }
        }
        return isMd5Validated
    }

    val isEnabledFlag: Boolean
        get() = isEnabled

    /**
     * Public entry to the download flow; all the work happens in downloadApk.
     */
    override fun startDownload(
        updateEntity: UpdateEntity,
        isWifiOnly: Boolean,
        callback: InstallCallback?
    ) {
        downloadApk(updateEntity, isWifiOnly, callback)
    }

    /**
     * Notifies checkListener before a check, but only when appId, appKey, sourceVersion and hdid
     * are all non-empty; otherwise it logs and skips the listener.
     */
    override fun onBeforeCheck() {
        if (isParamsIncomplete) {
            LoggerProxy.instance.e("UpdateHelper", "检查版本更新的请求参数不全")
            return
        }
        if (null != checkListener) {
            checkListener!!.beforeCheck()
        }
    }

    override fun onAfterCheck() {
        checkListener?.afterCheck()
    }

    override fun parseJson(json: String): UpdateEntity? {
        return UpdateJsonParser.instance.parse(json)
    }

    /**
     * True when any of the four values needed for a check request is empty.
     */
    private val isParamsIncomplete: Boolean
        private get() = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(
            sourceVersion
        ) || TextUtils.isEmpty(hdid)

    /**
     * A "no update" result is shown only for manual checks; automatic checks stay silent.
     */
    override fun noNewVersion(
        delegate: IUpdateHelper
    ) {
        if (manualFlag == 1) {
            updateDialog?.showNoUpdateDialog(delegate)
        }
    }

    /**
     * True only when there is an active network, it is connected, and its type is wifi. It uses
     * the deprecated NetworkInfo API, hence the suppression.
     */
    @Suppress("DEPRECATION")
    fun isWifiConnected(context: Context): Boolean {
        val cm = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        return null != info && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * @return true：正在检查版本更新，或者正在下载更新包
     * false：没在检查版本更新，也没下载更新包
     */
    val isBusy: Boolean
        get() {
            // Busy while a check is pending or DownloadService reports a download. For a manual
            // check the user also sees the downloading dialog; both branches return true.
            if (checking || DownloadService.instance.isDownloading) {
                if (manualFlag == 1) {
                    if (null != updateDialog) {
                        updateDialog!!.showIsDownloading(this)
                    }
                    return true
                } else {
                    return true
                }
            }
            return false
        }

    companion object {}

    /**
     * Null when no context was given or the weakly held one has been collected.
     */
    override val context: Context?
        get() = if (contextRef != null) contextRef!!.get() else null

    /**
     * Builds the request from the stored fields, records manual as manualFlag, and stops if a
     * check or download is already running. Otherwise it notifies listeners, points UpdatePref at
     * the package's cache directory, sends the request and marks checking. The checker reports
     * back through findNewVersion or noNewVersion on this helper.
     */
    override fun checkForUpdate(manual: Int) {
        LoggerProxy.instance.i("UpdateHelper", "check")
        val url = CoroutineLauncher.instance.getUpdateUrl(appId)
        var mApkRequestEntity = RequestEntity()
        mApkRequestEntity.appid = appId
        mApkRequestEntity.sourceVersion = sourceVersion
        mApkRequestEntity.hdid = hdid
        mApkRequestEntity.yyno = yyno
        mApkRequestEntity.channel = channel
        mApkRequestEntity.ispType = ispType
        mApkRequestEntity.netType = netType
        mApkRequestEntity.osVersion = osVersion
        mApkRequestEntity.appKey = appKey
        mApkRequestEntity.manual = manual
        mApkRequestEntity.uid = uid
        mApkRequestEntity.country = country
        mApkRequestEntity.flavor = flavor
        mApkRequestEntity.model = model
        mApkRequestEntity.from = from
        // Stored before the isBusy check, so a refused manual call can still show the busy dialog.
        manualFlag = manual
        if (isBusy) {
            return
        }
        onBeforeCheck()
        UpdatePref.instance().setCacheDir(packageName)
        checker?.checkVersion(url,mApkRequestEntity,this)
        checking = true
    }

    /**
     * Handles a found version. It clears checking, may cancel a running download for a force
     * update, caches the entity, and attaches the network service, throwing if none was
     * configured. Automatic checks show the force dialog, then the auto dialog, then start a
     * silent download, in that priority; manual checks always show the manual dialog.
     */
    override fun findNewVersion(updateEntity: UpdateEntity, delegate: IUpdateHelper) {
        checking = false
        cancelDownloadIfForce(updateEntity)
        // 缓存更新件信息
        UpdatePref.instance().saveUpdateEntity(updateEntity)
        updateEntity.networkService = networkService ?: throw NullPointerException()
        if (manualFlag == 0) {
            if (updateEntity.isForce) {
                updateDialog?.showForceDialog(updateEntity,delegate)
            } else if (!updateEntity.isSilentDownload) {
                updateDialog?.showAutoUpdateDialog(updateEntity,delegate)
            } else {
                startDownload(updateEntity, installSilently)
            }
        } else {
            updateDialog?.showManualUpdateDialog(updateEntity,delegate)
        }
    }

    /**
     * Cancels any running download when the new entity is a force update and the stored preference
     * is not already marked as force, so a force update overrides a silent download in progress.
     */
    private fun cancelDownloadIfForce(updateEntity: UpdateEntity) {
        // 强制更新优先级大于静默更新,先检测是否处于强制更新
        if (!UpdatePref.instance().isForceUpdate) {
            if (updateEntity.isForce) {
                if (null != downloader) {
                    downloader!!.cancelDownload()
                }
            }
        }
    }

    /**
     * Copies each request field from the builder, creates the default downloader and checker, and
     * initializes HTTP DNS with the application context.
     */
    init {
        LoggerProxy.instance.i("UpdateHelper", "UpdateHelper constructor start...")
        contextRef = WeakReference<Context>(builder.context)
        appId = builder.appId
        sourceVersion = builder.appName
        hdid = builder.appVersion
        yyno = builder.deviceId
        channel = builder.channel
        ispType = builder.updateUrl
        netType = builder.releaseNote
        osVersion = builder.storageDir
        uid = builder.platform
        packageName = builder.downloadDir
        // An empty downloadDir falls back to the app's own package name when a context was
        // supplied.
        if (TextUtils.isEmpty(builder.downloadDir) && null != builder.context) {
            packageName = builder.context!!.packageName
        }
        fileDownloadListener = builder.downloadListener
        networkService = builder.networkService
        updateDialog = builder.updateDialog
        downloader = DefaultUpdateDownloader()
        checker = DefaultUpdateChecker()
        country = builder.packageName
        installSilently = builder.isAutoCheck
        checkListener = builder.checkListener
        isEnabled = builder.isForceUpdate
        flavor = builder.flavor
        model = builder.userAgent
        from = builder.source
        // appContext is read from AppContextHolder rather than from builder.context; receivers,
        // wifi checks and the patch service all use it.
        appContext = AppContextHolder.instance.appContext
        GslbDns.getInstance2().initHttpDns(appContext)
        // The install listener is handed to CivilizationHolder instead of being kept on this
        // helper.
        CivilizationHolder.instance.setInstallListener(builder.installListener)
        LoggerProxy.instance.i("UpdateHelper", "UpdateHelper constructor end")
    }
}
