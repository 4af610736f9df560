/*
 * Supplies revenue settings and shows a large-spend warning dialog. The settings come from one
 * JSON document, either the remote app config or a bundled asset, and are parsed once into
 * RevenueConfigBean. serverConfig and getAllRevenueSrvName read that bean and pick the test or
 * production server entries by environment. After init subscribes the service to Sly, matching
 * push messages reach dailyConsumePopupUnicast through the generated binder. That handler hands
 * the popup text to showLargeConsumeDialog, which posts the dialog onto the top activity's UI
 * thread.
 */
package com.dorvarex.girgir.revenue.gift

import android.app.Activity
import android.text.TextUtils
import app.axis.AxisServices
import app.env.EnvManager
import app.log.LogFacade
import com.girgir.proto.nano.GirgirRevenue
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.location.LocationService
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.util.ResourceHelper
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.gift.IRevenueConfigService
import com.dorvarex.girgir.revenue.api.gift.RevenueServerConfig
import com.dorvarex.girgir.revenue.gift.beans.ReceiveGiftRecordConfig
import com.dorvarex.girgir.schemalaunch.IUriService
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.sly.Sly
import tv.athena.util.AppContextHolder
import tv.athena.util.FP
import push.PushMessage

@ServiceRegister(
    serviceInterface = IRevenueConfigService::class
)
/**
 * Registered as the IRevenueConfigService implementation; init must run before push popups are
 * delivered.
 */
class RevenueConfigServiceImpl : IRevenueConfigService {
    private var chargeResultCode: Int = 0

    /**
     * Cache behind customerConfig; setting it to null makes the next read parse the JSON again.
     */
    private var configBean: RevenueConfigBean? = null

    override fun init() {
        // Registers this object's @MessageBinding handlers so push messages reach
        // dailyConsumePopupUnicast.
        Sly.subscribe(this)
    }

    companion object {
        val giftTypes: Array<Int> = arrayOf(27, 26, 28)
    }

    override fun lastChargeResultCode(): Int {
        return chargeResultCode
    }

    @MessageBinding
    fun dailyConsumePopupUnicast(event: PushMessage) {
        // Every PushMessage is delivered here, so anything other than this service/method pair is
        // dropped before its payload is parsed.
        if ("dailyConsummerPopupUnicast" != event.method || "girgirRevenue" != event.service){
            return
        }
        LogFacade.info("RevenueConfigServiceImpl", "dailyConsumePopupUnicast Event ${event.service}")

        val unicast = GirgirRevenue.DailyConsummerPopupUnicast.parseFrom(event.payload)
        if(unicast == null) return

        val content = unicast.popupContent ?: ""
        LogFacade.info("RevenueConfigServiceImpl", "dailyConsummerPopupUnicast content: $content.")
        // Blank text is ignored, since a dialog with no message would be shown otherwise.
        if (TextUtils.isEmpty(content)) {
            LogFacade.info("RevenueConfigServiceImpl", "dailyConsummerPopupUnicast with empty content, ignored.")
            return
        }
        showLargeConsumeDialog(content)
    }

    // true if the giftType is the advanced confession gift
    override fun isAdvancedConfessionGift(giftType: Int?) : Boolean {
        return giftType == 27
    }

    // true if the giftType is for confession gift (advanced & normal)
    override fun isConfessionGift(giftType: Int) : Boolean {
        return giftType == 27 || giftType == 26
    }

    /**
     * Resolves the current server entry in two steps, country code to set key and then set key to
     * ServerBean. For example, with countrySet {"ID":"sea"}, country "ID" selects set["sea"],
     * while "BR" or an empty code falls back to defaultSet. Returns null only when no config
     * parsed; an unknown key still yields a config with null fields.
     */
    override val serverConfig: RevenueServerConfig?
        get() {
            val isTest = EnvManager.env == Env.TEST
            val config = customerConfig ?: return null
            val country = LocationService.getCountryCode() ?: ""
            LogFacade.info("RevenueConfigServiceImpl", "revenueservice:$config,country:$country")
            val countryCode = when {
                !FP.isEmpty(config.countrySet) -> {
                    if (config.countrySet!!.containsKey(country)) config.countrySet!![country] else config.defaultSet
                }
                else -> {
                    config.defaultSet
                }
            }
            LogFacade.info("RevenueConfigServiceImpl", "countryCode:$countryCode")
            val currentServerBean = config.set?.get(countryCode)
            LogFacade.info( "RevenueConfigServiceImpl", "currentServerConfig:$currentServerBean")
            // In the test environment the nested test entry is used, and businessBucket defaults
            // to "m-test" instead of "m".
            return if (isTest) {
                RevenueServerConfig(
                    s2sname = currentServerBean?.test?.s2sname,
                    serviceName = currentServerBean?.test?.serviceName,
                    functionName = currentServerBean?.test?.functionName,
                    broadcastGroupType = currentServerBean?.test?.broadcastGroupType?.toLong(),
                    bucket = currentServerBean?.test?.bucket,
                    businessBucket = currentServerBean?.test?.businessBucket ?: "m-test"
                )
            } else {
                RevenueServerConfig(
                    s2sname = currentServerBean?.s2sname,
                    serviceName = currentServerBean?.serviceName,
                    functionName = currentServerBean?.functionName,
                    broadcastGroupType = currentServerBean?.broadcastGroupType?.toLong(),
                    bucket = currentServerBean?.bucket,
                    businessBucket = currentServerBean?.businessBucket ?: "m"
                )
            }
        }

    /**
     * Gives one service name per entry in set, in map iteration order, with an empty string
     * wherever the selected name is missing; returns an empty list when no config or set exists.
     */
    override fun getAllRevenueSrvName(): MutableList<String> {
        val outList = mutableListOf<String>()
        customerConfig?.let { config ->
            if (!FP.isEmpty(config.set)) {
                config.set!!.forEach {
                    val isTest = EnvManager.env == Env.TEST
                    if (isTest) {
                        outList.add(it.value.test?.serviceName ?: "")
                    } else {
                        outList.add(it.value.serviceName ?: "")
                    }
                }
            }
        }
        return outList
    }

    override fun getVipImageList(): List<String>? {
        // Dropping the cache forces a fresh parse, so the list reflects the latest remote config
        // value.
        configBean = null
        return customerConfig?.vipImageList
    }

    override fun getSeniorVipImageList(): List<String>? {
        configBean = null
        return customerConfig?.seniorVipImageList
    }

    /**
     * Builds the receipt-record page link by substituting the configured AndroidUrl into the
     * webValue format string of IUriService; returns "" if either is unavailable.
     */
    override fun getGiftRecordUrl(): String {
        val url = AppConfigV2.getValue(
            AppConfigKey.GIFT_RECEIPT_RECORD_URL_CONFIG,
            ReceiveGiftRecordConfig::class.java
        )?.AndroidUrl ?: return ""
        var uri = AxisServices.getService(IUriService::class.java)?.webValue ?: return ""

        return String.format(uri, url)
    }

    // 这里会存在多线程并发问题
    private val customerConfig: RevenueConfigBean?
        get() {
            if (configBean == null) {
                // A missing or empty remote value falls back to the bundled revenueservice.json
                // asset.
                val content = AppConfigV2.getString2(AppConfigKey.REVENUE_SERVICE).let {
                    if (FP.isEmpty(it)) readAssetFile("revenueservice.json")
                    else it
                }
                // On a parse error configBean stays null, so this getter returns null and tries
                // parsing again on the next access.
                try {
                    configBean = Gson().fromJson<RevenueConfigBean>(content, RevenueConfigBean::class.java)
                } catch (t: Throwable) {
                    LogFacade.error( "RevenueConfigServiceImpl", "error", t)
                }
            }
            return configBean
        }

    /**
     * Joins the asset's lines without separators, which keeps JSON intact; returns "" if the asset
     * cannot be opened or read.
     */
    private fun readAssetFile(fileName: String): String {
        try {
            val inputReader = InputStreamReader(AppContextHolder.getAppContext().resources.assets.open(fileName))
            val bufferReader = BufferedReader(inputReader)
            var line: String? = ""
            var result: String = ""
            line = bufferReader.readLine()
            while (line != null) {
                result += line
                line = bufferReader.readLine()
            }
            inputReader.close()
            bufferReader.close()
            return result
        } catch (e: Exception) {
            LogFacade.error( "RevenueConfigServiceImpl", "getFromAssets fail", e)
        }
        return ""
    }

    /**
     * Posting to the decor view runs the dialog code on the UI thread, whatever thread the push
     * arrived on. Without a top activity nothing is shown.
     */
    override fun showLargeConsumeDialog(content: String) {
        val topActivity = AppManager.getTopActivity() ?: return
        topActivity.window.decorView.post { showConsumeDialog(topActivity, content) }
    }

    private fun showConsumeDialog(topActivity: Activity, content: String) {
        // The activity may have been destroyed or started finishing between the post and this run,
        // and showing a dialog then would fail.
        if (topActivity.isDestroyed || topActivity.isFinishing) {
            LogFacade.info("RevenueConfigServiceImpl", "showLargeConsumeDialog with invalid state activity $topActivity, ignored.")
            return
        }

        val commonDialog = CommonDialog.Builder().apply {
            content(content)
            hideCancel(false)
            cancelOnTouchOutside(false)
            // The cancel button is relabelled as a customer-service action, and pressing it opens
            // feedback instead of only dismissing.
            cancel(ResourceHelper.getString(R.string.im_err_dlg_freeze_goto_cus))
            cancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() {
                    openFeedback(topActivity)
                }
            })
            confirmText(ResourceHelper.getString(R.string.large_spend_ensure))
        }.build()

        // BaseActivity queues the dialog behind any others; other activities show it right away.
        if (topActivity is BaseActivity) {
            topActivity.showDialogInQueue(commonDialog)
        } else {
            commonDialog.show(topActivity)
        }
    }

    private fun openFeedback(topActivity: Activity) {
        // Records an analytics event before opening the customer-service screen via toKefu; each
        // step is skipped if its service is not registered.
        AxisServices.getService(IHiido::class.java)?.sendEvent("514017", "0001", "6")
        AxisServices.getService(IFeedbackLogService::class.java)?.toKefu(topActivity)
    }

    /**
     * Gson target for the revenue JSON; every field is nullable with defaults, so keys missing
     * from the document become null.
     */
    @DontProguardClass
    data class RevenueConfigBean(
        val countrySet: Map<String, String>? = null,
        val set: Map<String, ServerBean>? = null,
        val defaultSet: String? = null,
        val vipImageList: List<String>? = null,
        val seniorVipImageList: List<String>? = null
    ) {

        /**
         * Log form covers only the country mapping, the server sets and the default key.
         */
        override fun toString(): String {
            return "ServerBean(countrySet=$countrySet, set=$set, defaultSet=$defaultSet)"
        }

        @DontProguardClass
        data class ServerBean(
            val s2sname: String? = null,
            val serviceName: String? = null,
            val functionName: String? = null,
            val broadcastGroupType: String? = null,
            val bucket: String? = null,
            val businessBucket: String? = null,
            val test: TestServerBean? = null
        ) {

            override fun toString(): String {
                return "ServerBean(s2sname=$s2sname, serviceName=$serviceName, functionName=$functionName, broadcastGroupType=$broadcastGroupType, bucket=$bucket, test=$test, businessBucket=$businessBucket)"
            }

            @DontProguardClass
            data class TestServerBean(
                val s2sname: String? = null,
                val serviceName: String? = null,
                val functionName: String? = null,
                val broadcastGroupType: String? = null,
                val bucket: String? = null,
                val businessBucket: String? = null
            )
        }
    }
}
