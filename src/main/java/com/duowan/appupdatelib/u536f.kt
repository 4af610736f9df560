package com.duowan.appupdatelib

import android.content.Context
import com.duowan.appupdatelib.listener.INetWorkService
import com.duowan.appupdatelib.listener.IReportListener
import com.yy.hiidostatis.apm.HiidoApmReporter

/** The update library's entry: [也] keeps the app's settings and starts update checks with them. */
object u536f {
    @JvmField
    val 也 = UpdateManager()

    class UpdateManager internal constructor() {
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
        @Volatile
        var foreground = false
            private set
        var reportListener: IReportListener? = null
            private set

        fun 洞(appNameId: String) = apply { this.appNameId = appNameId }
        fun 嫄(sourceVersion: String) = apply { this.sourceVersion = sourceVersion }
        fun 撑(debug: Boolean) = apply { this.debug = debug }
        fun 枿(osVersion: String) = apply { this.osVersion = osVersion }
        fun 山(country: String) = apply { this.country = country }
        fun 測(appId: String) = apply { this.appId = appId }
        fun 椞(installDirectly: Boolean) = apply { this.installDirectly = installDirectly }
        fun 拦(targetVersion: String) = apply { this.targetVersion = targetVersion }
        fun 亩(reporter: HiidoApmReporter) = apply { apmReporter = reporter }
        fun 埏(wifiOnly: Boolean) = apply { this.wifiOnly = wifiOnly }
        fun 慝(yyno: String) = apply { this.yyno = yyno }
        fun 濜(ispType: String) = apply { this.ispType = ispType }
        fun 洤(model: String) = apply { this.model = model }
        fun 槧(listener: IReportListener) = apply { reportListener = listener }
        fun 園(uid: String) = apply { this.uid = uid }
        fun 灞(hdid: String) = apply { this.hdid = hdid }
        fun 漄(netType: String) = apply { this.netType = netType }
        fun 忴(channel: String) = apply { this.channel = channel }
        fun 䵷(patchEnabled: Boolean) = apply { this.patchEnabled = patchEnabled }
        fun 垺(service: INetWorkService) = apply { networkService = service }

        /** Sets the library up over [context]; true once it can check. */
        fun 屫(context: Context): Boolean {
            AppContextHolder.setContext(context)
            LoggerProxy.instance.i("UpdateManager", "setup appId=$appId sourceVersion=$sourceVersion channel=$channel")
            return appId.isNotEmpty() && sourceVersion.isNotEmpty()
        }

        /** Whether the app is in front (a silent download is offered only then). */
        fun 壅(foreground: Boolean) {
            this.foreground = foreground
        }

        /** A check over [context] starting from these settings. */
        fun 娬(context: Context): UpdateConfig.Builder = UpdateConfig.Builder(context).also {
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
