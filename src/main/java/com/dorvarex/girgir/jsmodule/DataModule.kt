/*
 * Answers JavaScript calls in the "data" module with the login state, uid, profile, a login
 * ticket, IM avatars and video-chat details, and writes page log messages through LogUtil. invoke
 * dispatches by method name, and each handler both returns a string at once and may reply through
 * the page callback. Callback replies are usually JSON wrapped in single quotes by toQuotedJson,
 * while return values are unwrapped JSON or bare number or boolean text. Handlers that wait on a
 * service return JSON null at once and answer later through the callback.
 */
package com.dorvarex.girgir.jsmodule

import android.text.TextUtils
import auth.IdGenerator
import axis.ServiceHub
import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.util.MainThreadExecutor
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.IJsSupportWebApi
import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import log.LogUtil
import org.json.JSONObject
import tv.athena.util.FP

class DataModule : IJsApiModule {

    private val tag = "DataModule"
    private var moduleName = "data"
    /**
     * These are the method names invoke matches against its method argument; any other name falls
     * to the else branch.
     */
    private var webTicketMethodName = "webTicket"
    private var webViewLogMethodName = "webViewLog"
    private var myUidMethodName = "myUid"
    private val getUserInfoMethodName = "getUserInfo"
    private val isLoginedMethodName = "isLogined"
    private val getImChatAvatarsMethodName = "getImChatAvatars"
    private val getVideoChatCostMethodName = "getVideoChatCost"
    private val getRoomSidMethodName = "getRoomSid"


    override fun moduleName(): String {
        return moduleName
    }

    override fun release() {

    }

    override fun invoke(method: String?, param: String?, callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        return when (method) {
            webTicketMethodName -> {
                webTicket(callback, webApi)
            }

            webViewLogMethodName -> {
                dealLog(callback, param)
            }

            myUidMethodName -> {
                myUid(callback)
            }

            getUserInfoMethodName -> {
                getUserInfo(callback)
            }

            getImChatAvatarsMethodName -> {
                getImChatAvatars(callback)
            }

            isLoginedMethodName -> {
                isLogined(callback)
            }

            getVideoChatCostMethodName -> {
                getVideoChatCost(callback, param)
            }

            getRoomSidMethodName -> {
                getRoomSid(callback, param)
            }

            else -> {
                toJson2(ResultData(-1))
            }
        }
    }

    /**
     * The ticket is fetched only when logged in. Otherwise, or if fetching throws, the callback is
     * not called and the return is an empty quoted string. The return uses JSONObject.quote
     * (double quotes, escaped), while the callback gets the single-quoted JSON form.
     */
    private fun webTicket(callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        var ticket = ""
        try {
            if (IdGenerator.isLogin()) {
                val crossOtp = Auth.getAcrossBusinessOtpToken("")
                ticket = crossOtp
                callback?.invokeCallback(toQuotedJson(crossOtp))
            }
        } catch (e: Exception) {
            LogUtil.infoFormat(tag, "webTicket error = %s", e.toString())
        }
        return JSONObject.quote(ticket)
    }

    private fun getImChatAvatars(callback: IJsApiModule.IJSCallback?): String {
        // If the IM service is missing the callback never fires; every reply from this request is
        // posted to the main thread.
        ServiceHub.getService(IIMChatService::class.java)?.let {
            it.getChatWithConfig(object : IDataCallback<GirgirNotice.GetImConfigResp> {
                override fun onDataNotAvailable(errCode: Int, desc: String) {
                    val content = toQuotedJson("")
                    MainThreadExecutor.runOnMainThread {
                        callback?.invokeCallback(content)
                    }
                }

                override fun onDataLoaded(result: GirgirNotice.GetImConfigResp) {
                    if (result.payChatInfo != null) {
                        var curUserUrl = ""
                        ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.let {
                            if (it.avatarUrl != null) {
                                curUserUrl = it.avatarUrl
                            }
                        }
                        // The current user's avatar comes first, then the pay-chat avatars
                        val list = ArrayList<String>().apply {
                            add(curUserUrl)
                            addAll(result.payChatInfo.avatarUrls)
                        }
                        val array = Gson().toJson(list)
                        // The JSON array is wrapped in single quotes for the page, so ["u","a"]
                        // becomes '["u","a"]'. curUserUrl stays an empty string when there is no
                        // current user or avatar.
                        val avatarList = "'$array'"
                        MainThreadExecutor.runOnMainThread {
                            callback?.invokeCallback(avatarList)
                        }
                    } else {
                        val content = toQuotedJson("")
                        MainThreadExecutor.runOnMainThread {
                            callback?.invokeCallback(content)
                        }
                    }
                }
            })
        }
        return toJson2(JsonNull())
    }

    private fun isLogined(callback: IJsApiModule.IJSCallback?): String {
        return IdGenerator.isLogin().let {
            LogUtil.debug(tag, "isLogined isLogin=$it")
            // The boolean goes out as bare text, true or false, both to the callback and as the
            // return value.
            callback?.invokeCallback("$it")
            "$it"
        }
    }

    /**
     * Reads logLevel (default 1) and msg from the JSON param: 1 logs as debug, 2 as info and 3 as
     * error, while any other level or an empty msg logs nothing. A parse failure is logged and its
     * text is put in errorMsg. The callback always gets the quoted result, and the return is the
     * same result unquoted.
     */
    private fun dealLog(callback: IJsApiModule.IJSCallback?, param: String?): String {
        val data = ResultData(0)
        try {
            JSONObject(param).apply {
                val logLevel = optInt("logLevel", 1)
                val msg = optString("msg", "")
                if (!TextUtils.isEmpty(msg)) {
                    when (logLevel) {
                        1 -> {
                            LogUtil.debug(webViewLogMethodName, msg)
                        }
                        2 -> {
                            LogUtil.info(webViewLogMethodName, msg)
                        }
                        3 -> {
                            LogUtil.error(webViewLogMethodName, msg)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.infoFormat(tag, "dealLog error = %s", e.toString())
            data.errorMsg = e.toString()
        }
        callback?.invokeCallback(toQuotedJson(data))
        return toJson2(data)
    }

    private fun getUserInfo(callback: IJsApiModule.IJSCallback?): String {
        ServiceHub.getService(IUserService::class.java)?.let {
            // Only the logged-in uid is requested, so only the first entry of the result is read.
            it.getUserInfos(longArrayOf(IdGenerator.getUid()), object : IDataCallback<List<GirgirUser.UserInfo>> {
                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    callback?.invokeCallback(toQuotedJson(""))
                }

                override fun onDataLoaded(result: List<GirgirUser.UserInfo>) {
                    // An empty list sends no callback at all, unlike the failure path, which sends
                    // a quoted empty string; replies here are not posted to the main thread.
                    if (!FP.isEmpty(result)) {
                        val jsonObject = JsonObject()
                        jsonObject.addProperty("uid", result?.get(0)?.uid ?: 0L)
                        jsonObject.addProperty("nickName", result?.get(0)?.nickName ?: "")
                        jsonObject.addProperty("iconUrl", result?.get(0)?.avatarUrl ?: "")
                        // hdlogo repeats avatarUrl, the same value sent as iconUrl.
                        jsonObject.addProperty("hdlogo", result?.get(0)?.avatarUrl ?: "")
                        callback?.invokeCallback("'$jsonObject'")
                    }
                }
            })
        }
        return toJson2(JsonNull())
    }

    /**
     * Returns the uid as plain text and sends it quoted to the callback; if getUid throws, 0 is
     * returned and the callback is skipped.
     */
    private fun myUid(callback: IJsApiModule.IJSCallback?): String {
        var jsonUid = 0L
        try {
            jsonUid = IdGenerator.getUid()
            val json = toQuotedJson(jsonUid)
            callback?.invokeCallback(json)
        } catch (e: Exception) {
            LogUtil.infoFormat(tag, "dealMyUid error = %s", e.toString())
        }
        return jsonUid.toString()
    }

    private fun getVideoChatCost(callback: IJsApiModule.IJSCallback?, param: String?): String {
        val data = ResultData(0)
        try {
            JSONObject(param).apply {
                // A missing uid defaults to 1. The cost arrives later and only a non-null one
                // reaches the callback, so the returned result reports parse errors only.
                val uid = optLong("uid", 1L)
                ServiceHub.getService(IVideoChatService::class.java)?.getVideoChatCost(uid) {
                    if (it != null) {
                        callback?.invokeCallback(toQuotedJson(it))
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.infoFormat(tag, "getVideoChatCost error = %s", e.toString())
            data.errorMsg = e.toString()
        }

        return toJson2(data)
    }

    private fun getRoomSid(callback: IJsApiModule.IJSCallback?, param: String?): String {
        // A missing video chat service gives 0, and the sid goes out as bare digits both to the
        // callback and as the return value.
        val sid = ServiceHub.getService(IVideoChatService::class.java)?.getRoomSid() ?: 0L
        callback?.invokeCallback(sid.toString())
        return sid.toString()
    }

    /**
     * Wraps the JsonUtils output in single quotes, the form most callback replies use.
     */
    private fun toQuotedJson(data: Any?): String {
        return "'${toJson2(data)}'"
    }

    private fun toJson2(data: Any?): String {
        return JsonUtils.toJson(data)
    }

}
