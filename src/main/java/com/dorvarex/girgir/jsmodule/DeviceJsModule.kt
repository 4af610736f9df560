/*
 * Answers device queries from web pages through the JS bridge module named "device". invoke picks
 * one handler by method string; each handler computes its value, passes it to the optional
 * callback and also returns it as JSON text, returning a JSON null instead on any exception.
 * Network and carrier values come from NetworkUtils on the application context. Carrier details
 * are withheld when a privacy service exists and reports the agreement as not accepted. Unknown
 * methods return a serialized ResultData with code -1.
 */
package com.dorvarex.girgir.jsmodule

import android.os.Build
import auth.IdGenerator
import axis.ServiceHub
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.JsonUtils as GsonUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.IPrivacyService
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.IJsSupportWebApi
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import log.LogUtil
import org.json.JSONObject
import tv.athena.util.AppContextHolder
import tv.athena.util.AppInfoUtil
import tv.athena.util.NetworkUtils

/**
 * 设备信息  ///js://bridge?module=device&method={command}&paramject={param}&callback={callback}
 */
class DeviceJsModule : IJsApiModule{

    companion object {
        const val TAG = "DeviceModule"
    }

    val networkStatusMethod: String = "networkStatus" //js://bridge?module=device&method=networkStatus 0没网;1有网
    val hdidMethod: String = "hdid" //js://bridge?module=device&method=hdid
    val appVersionMethod: String = "appVersion" //js://bridge?module=device&method=appVersion
    val deviceInfoMethod: String = "deviceInfo" //js://bridge?module=device&method=deviceInfo
    /**
     * Returned by moduleName, so it is the key the bridge routes on; invoke never matches it as a
     * command.
     */
    val deviceMethod: String = "device"

    /**
     * These codes are compared with the string NetworkUtils.getCarrierCode returns; any other
     * value, null included, falls to the unknown branch.
     */
    val CARRIER_CMCC = "CMCC" // 移动
    val CARRIER_UNICOM = "UNICOM" // 联通
    val CARRIER_CTL = "CTL" // 电信
    val CARRIER_UNKNOWN = "Unknown" // 未知

    override fun moduleName(): String {
        return deviceMethod
    }

    /**
     * Compares method by string equality in a fixed order; a null or unrecognised method skips the
     * callback and returns ResultData(-1) serialized.
     */
    override fun invoke(method: String?, param: String?, callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        LogUtil.info(TAG, "invoke method:$method")

        if (method == networkStatusMethod) {
            return reportNetworkStatus(callback, webApi)
        } else if (method == hdidMethod) {
            return getHdid2(callback, webApi)
        } else if (method == appVersionMethod) {
            return getAppVersion(callback, webApi)
        } else if (method == deviceInfoMethod) {
            return getDeviceInfo(callback, webApi)
        }
        return toJsonResult(ResultData(-1))
    }

    override fun release() {
    }

    fun quoteJson(data: Any?): String {
        return "'" + GsonUtil.toJson(data) + "'"
    }

    fun toJsonResult(data: Any?): String {
        return GsonUtil.toJson(data)
    }

    /**
     *  app版本号字符串（1.1.01.1这样的格式）
     */
    fun getAppVersion(callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        try {
            // If webApi is null, !! throws; the catch then returns JSON null and the callback is
            // never called.
            val app = AppInfoUtil.getAppInfo(webApi!!.activity)

            val data = app.versionName()
            callback?.invokeCallback(quoteJson(data))
            return GsonUtil.toJson(data)
        } catch (e: Exception) {
            LogUtil.error(TAG, "appVersion error = %s".format(e.toString()))
            return toJsonResult(JsonNull())
        }
    }

    /**
     * string 通信协议所需参数（设备id）
     */
    fun getHdid2(callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        try {
            // A missing IHiido service makes !! throw, giving the JSON null result with no
            // callback.
            val hdid = ServiceHub.AxisServices.getService(IHiido::class.java)!!.getHdid()
            callback?.invokeCallback(quoteJson(hdid))
            return GsonUtil.toJson(hdid)
        } catch (e: Exception) {
            LogUtil.error(TAG, "hdid error = %s".format(e.toString()))
            return toJsonResult(JsonNull())
        }
    }

    fun getDeviceInfo(callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        try {
            // The IHiido lookups below use ?. rather than !!, so a missing service stores null for
            // deviceMac and hdid and "" for channel, without failing the whole call.
            val data = JsonObject()
            val app = AppInfoUtil.getAppInfo(webApi!!.activity)
            //本地应用版本号，以字符串的形式返回。
            data.addProperty("appVersion", app.versionName())
            //运营商编码   0:未同意隐私协议, 1:cn-mobile, 2:cn-unicom, 3:cn-telecom, 65535:unknown
            data.addProperty("carrier", getCarrier())
            //carrierName	运营商	string	
            data.addProperty("carrierName", getCarrierName())
            //deviceMac	设备Mac地址
            data.addProperty("deviceMac", ServiceHub.AxisServices.getService(IHiido::class.java)?.getMac())
            //deviceName	设备名称
            data.addProperty("deviceName", Build.DEVICE)
            //hdid	设备ID（hiido服务生成），通过JS接口提供
            data.addProperty("hdid", ServiceHub.AxisServices.getService(IHiido::class.java)?.getHdid())//判空
            //networkStatus	网络状态	number	0:无网络,1:有网络
            data.addProperty("networkStatus", getNetworkStatus())
            //system	操作系统
            data.addProperty("system", "Android")
            //systemVersion	操作系统版本
            data.addProperty("systemVersion", android.os.Build.VERSION.RELEASE)
            //uid	用户id
            data.addProperty("uid", IdGenerator.getUid())

            data.addProperty("pcid", Auth.getPcid2())

            //channel渠道号
            data.addProperty("channel", ServiceHub.AxisServices.getService(IHiido::class.java)?.getChannel()
                    ?: "")//判空


            // JSONObject.quote escapes the serialized object into a double-quoted string literal,
            // so the callback and the return value both carry the JSON as a string, unlike the
            // single quotes added by quoteJson.
            callback?.invokeCallback(JSONObject.quote(data.toString()))
            return JSONObject.quote(data.toString())
        } catch (e: Exception) {
            LogUtil.error(TAG, "deviceInfo error = %s".format(e.toString()))
            return JsonUtils.toJson(JsonNull())
        }
    }

    fun getCarrierName(): String {
        val ins = ServiceHub.AxisServices.getService(IPrivacyService::class.java)
        // A null privacy service counts as consent and the lookup proceeds; only an explicit
        // non-agreement returns "".
        if (ins != null && !ins.isAgreePrivacyAgreement()) {
            return ""
        }

        val carrierCode = NetworkUtils.getCarrierCode(AppContextHolder.getAppContext())
        return if (carrierCode == CARRIER_CMCC) {
            "中国移动"
        } else if (carrierCode == CARRIER_UNICOM) {
            "中国联通"
        } else if (carrierCode == CARRIER_CTL) {
            "中国电信"
        } else {
            "未知"
        }
    }

    /**
     * Maps isNetworkAvailable to the 0/1 values used by both networkStatus and deviceInfo.
     */
    fun getNetworkStatus(): Int {
        val isAvailable = NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())
        if (isAvailable) {
            return 1
        } else {
            return 0
        }
    }

    fun getCarrier(): Int {
        val ins = ServiceHub.AxisServices.getService(IPrivacyService::class.java)
        // Same consent gate as getCarrierName, but this one returns 0.
        if (ins != null && !ins.isAgreePrivacyAgreement()) {
            return 0
        }

        val carrierCode = NetworkUtils.getCarrierCode(AppContextHolder.getAppContext())
        return if (carrierCode == CARRIER_CMCC) {
            1
        } else if (carrierCode == CARRIER_UNICOM) {
            2
        } else if (carrierCode == CARRIER_CTL) {
            3
        } else {
            0xffff
        }
    }

    /**
     * Returns the bare number, for example 1, and sends '1' to the callback.
     */
    fun reportNetworkStatus(callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        try {
            val data = getNetworkStatus()
            callback?.invokeCallback(quoteJson(data))
            return GsonUtil.toJson(data)
        } catch (e: Exception) {
            LogUtil.error(TAG, "networkStatus error = %s".format(e.toString()))
            return toJsonResult(JsonNull())
        }
    }


}
