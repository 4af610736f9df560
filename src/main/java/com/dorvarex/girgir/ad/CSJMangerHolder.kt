package com.dorvarex.girgir.ad

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdLoadType
import log.LogUtil

/**
 * The app's holder of the CSJ reward-video ads: [initCsj] keeps the ad app and code ids, [runLazily]
 * either inits now or leaves the init until an ad is first wanted. No ad network is reachable here,
 * so a load ends with no ad and [show] shows nothing.
 */
object CSJMangerHolder {

    private const val TAG = "CSJMangerHolder"

    private var pendingInit: (() -> Unit)? = null

    @Volatile
    var inited = false
        private set
    var appId: String = ""
        private set
    var codeId: String = ""
        private set
    var lastLoadType: TTAdLoadType? = null
        private set

    fun initCsj(context: Context?, appId: String, appName: String, codeId: String, channel: String, privacyIsChange: Boolean) {
        this.appId = appId
        this.codeId = codeId
        inited = true
        LogUtil.info(TAG, "initCsj app:$appName channel:$channel privacyIsChange:$privacyIsChange ctx:${context != null}")
    }

    /** [lazy]: keep [init] until an ad is first wanted; else run it now. */
    fun runLazily(init: () -> Unit, lazy: Boolean) {
        if (lazy) pendingInit = init else init()
    }

    private fun ensureInit() {
        pendingInit?.let {
            pendingInit = null
            it()
        }
    }

    fun loadAd(type: TTAdLoadType) {
        ensureInit()
        lastLoadType = type
        LogUtil.info(TAG, "loadAd $type codeId:$codeId: no ad")
    }

    fun preloadAd() = loadAd(TTAdLoadType.PRELOAD)

    fun requestAd() = loadAd(TTAdLoadType.LOAD)

    fun show(activity: Activity, source: String = "") {
        ensureInit()
        LogUtil.info(TAG, "show for $source in ${activity.javaClass.simpleName}: no ad loaded")
    }
}
