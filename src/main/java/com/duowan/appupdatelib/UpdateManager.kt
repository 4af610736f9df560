/*
 * Keeps the app's update settings in one Manager, filled by chained setters, and copies them into
 * each new UpdateConfig.Builder so every check starts from them. setup stores the application
 * context for the library and tells whether the settings are enough to check. The Manager also
 * holds the foreground flag and the report listener that the library's reporters read. With no
 * listener set, their reports are dropped.
 */
package com.duowan.appupdatelib

import android.content.Context
import com.duowan.appupdatelib.listener.INetWorkService
import com.duowan.appupdatelib.listener.IReportListener
import com.yy.hiidostatis.apm.HiidoApmReporter

/** The update library's entry: [instance] keeps the app's settings and starts update checks with them. */
object UpdateManager {
    /**
     * One Manager serves the whole library. Its constructor is internal, so code outside the
     * module reaches it only through this field.
     */
    @JvmField
    val instance = Manager()

    class Manager internal constructor() {
        private var appNameId = ""
        private var sourceVersion = ""
        private var debug = false
        private var osVersion = ""
        private var country = ""
        private var appId = ""
        private var installDirectly = false
        private var targetVersion = ""
        private var apmReporter: HiidoApmReporter? = null
        private var wifiOnly = false
        private var yyno = ""
        private var ispType = ""
        private var model = ""
        private var uid = ""
        private var hdid = ""
        private var netType = ""
        private var channel = ""
        private var patchEnabled = false
        private var networkService: INetWorkService? = null
        // Volatile, so a value set on one thread is seen by readers on other threads without
        // locking.
        @Volatile
        var foreground = false
            private set
        // The download, install, dialog and error reporters reach it through a null-safe call, so
        // their state reports go nowhere until it is set.
        var reportListener: IReportListener? = null
            private set

        // Each setter returns this Manager through apply so the calls can chain. No setter checks
        // its value.
        fun setAppNameId(appNameId: String) = apply { this.appNameId = appNameId }
        fun setSourceVersion(sourceVersion: String) = apply { this.sourceVersion = sourceVersion }
        fun setDebug(debug: Boolean) = apply { this.debug = debug }
        fun setOsVersion(osVersion: String) = apply { this.osVersion = osVersion }
        fun setCountry(country: String) = apply { this.country = country }
        fun setAppId(appId: String) = apply { this.appId = appId }
        fun setInstallDirectly(installDirectly: Boolean) = apply { this.installDirectly = installDirectly }
        fun setTargetVersion(targetVersion: String) = apply { this.targetVersion = targetVersion }
        fun setApmReporter(reporter: HiidoApmReporter) = apply { apmReporter = reporter }
        fun setWifiOnly(wifiOnly: Boolean) = apply { this.wifiOnly = wifiOnly }
        fun setYyno(yyno: String) = apply { this.yyno = yyno }
        fun setIspType(ispType: String) = apply { this.ispType = ispType }
        fun setModel(model: String) = apply { this.model = model }
        fun setReportListener(listener: IReportListener) = apply { reportListener = listener }
        fun setUid(uid: String) = apply { this.uid = uid }
        fun setHdid(hdid: String) = apply { this.hdid = hdid }
        fun setNetType(netType: String) = apply { this.netType = netType }
        fun setChannel(channel: String) = apply { this.channel = channel }
        fun setPatchEnabled(patchEnabled: Boolean) = apply { this.patchEnabled = patchEnabled }
        fun setNetworkService(service: INetWorkService) = apply { networkService = service }

        /** Sets the library up over [context]; true once it can check. */
        fun setup(context: Context): Boolean {
            // The context is stored before the check, so appContext serves the library even when
            // setup returns false.
            AppContextHolder.setContext(context)
            LoggerProxy.instance.i("UpdateManager", "setup appId=$appId sourceVersion=$sourceVersion channel=$channel")
            // Setup succeeds only when both the app id and the source version are non-empty. For
            // example, appId "12" with an empty sourceVersion returns false.
            return appId.isNotEmpty() && sourceVersion.isNotEmpty()
        }

        /** Whether the app is in front (a silent download is offered only then). */
        fun setForeground(foreground: Boolean) {
            this.foreground = foreground
        }

        /** A check over [context] starting from these settings. */
        fun newUpdateBuilder(context: Context): UpdateConfig.Builder = UpdateConfig.Builder(context).also {
            // Values are copied at this call, so a later setter call changes only the builders
            // made after it. Fields are paired as the code has them: appName gets sourceVersion,
            // appVersion gets hdid, deviceId gets yyno, updateUrl gets ispType, releaseNote gets
            // netType, storageDir gets osVersion, platform gets uid, packageName gets country,
            // isAutoCheck gets wifiOnly, isForceUpdate gets installDirectly, flavor gets appNameId
            // and userAgent gets model. Readers of the builder must use these same pairs.
            it.appId = appId
            it.appName = sourceVersion
            it.appVersion = hdid
            it.deviceId = yyno
            it.channel = channel
            it.updateUrl = ispType
            it.releaseNote = netType
            it.storageDir = osVersion
            it.platform = uid
            it.packageName = country
            it.isAutoCheck = wifiOnly
            it.isForceUpdate = installDirectly
            it.flavor = appNameId
            it.userAgent = model
            it.targetVersion = targetVersion
            it.networkService = networkService
        }
    }
}
