/*
 * Acts as the "ui" JavaScript bridge module for in-app web pages. invoke maps a method name sent
 * by a page to a private handler, and that handler drives native screens, payments, media pickers,
 * file saving or account events, then returns a JSON result string at once. Handlers that finish
 * later answer through the page's IJSCallback, using wrapResult to send the JSON text inside
 * single quotes. Construction subscribes the instance to Sly, so onLoginFromEvent and
 * onPayConsumeConfirmEvent can answer the callbacks kept in mLoginCallback and mPayCallback;
 * release clears the pay callback and ends that subscription. goTo and showFullActivityView share
 * one timestamp that lets at most one of them act per second.
 */
package com.dorvarex.girgir.jsmodule

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.duowan.voice.videochat.api.IVideoChatService
import com.dorvarex.girgir.R
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.commonresource.util.ResourceUtil.getString
import com.dorvarex.girgir.fileservice.FileExplorerFragment
import com.dorvarex.girgir.fileservice.FileExplorerFragment.Companion.UploadResultCallback
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ScreenUtils as ScreenUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.JsonUtils as JsonUtil
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.UrlUtil
import com.dorvarex.girgir.framework.util.BooleanUtils as BooleanUtil
import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.login.IBizSwitchService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.login.IPrivacyService
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.FindPasswordEvent
import com.dorvarex.girgir.login.been.LoginBindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.LoginResultEvent
import com.dorvarex.girgir.login.been.NextVerifyEvent
import com.dorvarex.girgir.login.been.UnBindThirdPartSuccessEvent
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.dorvarex.girgir.revenue.api.charge.ChargeSource
import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.charge.PayType
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.share.api.ShowType
import com.dorvarex.girgir.teenager.api.ITeenagerService
import com.dorvarex.girgir.webview.api.IDialogFragment
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.IJsApiModule.IJSCallback
import com.dorvarex.girgir.webview.api.IJsSupportWebApi
import com.dorvarex.girgir.webview.api.IWebViewService
import com.dorvarex.girgir.webview.api.JsSupportWebApiAdapter
import com.google.protobuf.nano.MessageNano
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.ProductInfo
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.builder.ImageCameraBuilder
import com.yy.imagepicker.image.builder.ImagePickerBuilder
import com.yy.imagepicker.image.builder.Mode
import com.yy.imagepicker.image.callback.CameraCallback
import com.yy.imagepicker.image.callback.PickerCallback
import app.log.LogFacade
import app.axis.AxisServices
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.AppContextHolder
import auth.UserSession
import vip.VipCheck
import push.PushMessage
import com.lorranex.turnover.proto.nano.TurnoverProto.ConsumeConfirmNotify
import com.lorranex.turnover.proto.nano.TurnoverProto.CurrencyChargeNotify
import org.jetbrains.annotations.NotNull
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/**
 * Between calls the instance keeps the pending login and pay callbacks, the last full-screen
 * dialog and the throttle timestamp. Every page call routed to this object reads and overwrites
 * the same fields.
 */
class UiModule : IJsApiModule {

    /**
     * Reports the module's name, taken from the MODULE_NAME property, which holds "ui".
     */
    @NotNull
    override fun moduleName() = MODULE_NAME

    /**
     * Each call is logged with its method and raw param, then routed by exact string equality
     * against the name properties at the end of the class. The returned string is the immediate
     * answer. It is mostly a ResultData serialized without quotes, where code 0 means the request
     * was accepted, not that it completed. A few handlers return an empty string or the method
     * name instead. An unmatched name, null included, yields code -1 and no callback.
     */
    override fun invoke(method: String?, param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        LogFacade.info("UiModule", "invoke method$method param$param")
        return when (method) {
            SHOW_PROGRESS_WINDOW -> showProgressWindow(param, callback, webApi)
            TOAST -> toast(callback, param)
            GO_VISITOR_PAGE -> goVisitorPage(callback, webApi)
            GO_FRIEND_PAGE -> goFriendPage(callback, webApi)
            SHOW_CHARGE -> chargeVip(param, callback, webApi)
            PAY_PACKAGE -> payPackage(param, callback, webApi)
            PAY_NORMAL -> payNormal(param, callback, webApi)
            SUBSCRIBE_MEMBER -> subscribeMember(param, callback, webApi)
            SHOW_CHARGE_DIALOG -> showChargeDialog(param, callback, webApi)
            CLOSE_WEBVIEW -> closeWebview(callback, webApi)
            GOTO -> goTo(param, callback)
            POP_VIEW_CONTROLLER -> popViewController(callback, webApi)
            SHOW_LOGIN_DIALOG -> showLoginDialogCallback(callback, webApi)
            SET_NAVIGATION_BAR -> setNavigationBar(param, callback, webApi)
            SHOW_SHARE_DIALOG -> showShareDialog(param, callback, webApi)
            SHOW_LOGIN_DIALOG_WITH_CALLBACK -> showLoginDialogWeb(callback, webApi)
            SHOW_FULL_ACTIVITY_VIEW -> showFullActivityView(param, callback, webApi)
            CLOSE_FULL_ACTIVITY_VIEW -> closeFullActivityView(callback, webApi)
            SAVE_FILE -> saveFile(param, callback, webApi)
            ON_OS_BIND_MOBILE_SUCCESS -> onOsBindMobileSuccess(webApi)
            ON_FIND_PASSWORD -> finishForFindPassword(webApi)
            START_RECORD -> startRecord(webApi, callback)
            END_RECORD -> endRecord(webApi, callback)
            SHOW_VERIFY -> showVerify(param, webApi, callback)
            LGN_BIND_MOBILE_SUCCESS -> loginBindPhoneSuccess(param, webApi, callback)
            ON_OS_THIRD_UNBIND_SUCCESS -> onOsThirdUnbindSuccess(param, webApi, callback)
            OPEN_CAMERA_OR_ALBUM -> openCameraOrAlbum(param, webApi, callback)
            UPLOAD_FILE_WITH_EXPLORER -> uploadFileWithExplorer(param, webApi, callback)
            UPLOAD_VIDEO_FILE -> uploadVideoFile(param, webApi, callback)
            SEND_GIFT -> sendGift(param, callback, webApi)
            CLOSE_WEBVIEW_DIALOG -> closeWebViewDialog(callback, webApi)
            SET_PULL_REFRESH_ENABLE -> setPullRefreshEnable(param, callback, webApi)
            HAS_JOIN_ROOM -> hasJoinRoom(param, callback, webApi)
            VIP_SUBSCRIBE -> vipSubscribe(param, callback, webApi)
            REAL_IDENTIFY_SWITCH_VERIFY -> realIdentifySwitchVerify(param, callback, webApi)
            PAY_WITH_URL -> payWithUrl(param, callback, webApi)
            DISAGREE_PRIVACY_POLICY -> disagreePrivacyPolicy(callback, webApi)
            else -> toJsonString(ResultData<Any>(-1))
        }
    }

    /**
     * Drops the stored pay callback, so later pay pushes are only logged, and undoes the
     * Sly.subscribe made in init. mLoginCallback is left as it is.
     */
    override fun release() {
        mPayCallback = null
        Sly.unSubscribe(this)
    }

    //登录回调值
    private var mLoginCallback: IJSCallback? = null

    /**
     * Holds the dialog most recently shown by showFullActivityView. It is held weakly, so this
     * field alone does not keep the fragment alive. closeFullActivityView and the next
     * showFullActivityView dismiss the dialog through here, and they find nothing once it has been
     * collected.
     */
    private var mFullActivityDialog: WeakReference<IDialogFragment>? = null

    /**
     * Answers showLoginDialogWithCallback. The callback is stored first so that, when nobody is
     * logged in, the outcome can arrive later through onLoginFromEvent; a logged-in user gets code
     * 0 at once. Each call replaces the stored callback, so only the latest caller hears the login
     * result. An exception only fills errorMsg, and the code stays 0.
     */
    private fun showLoginDialogWeb(callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        mLoginCallback = callback
        val result = ResultData<Any>(0)
        try {
            if (!UserSession.isLogin()) {
                AxisServices.getService(ILoginService::class.java)?.showLoginDialog(webApi?.activity)
            } else {
                callback?.invokeCallback(wrapResult(result))
            }
        } catch (e: Exception) {
            LogFacade.debug(TAG, "showlogindialog error = %s", e.toString())
            result.errorMsg = e.toString()
        }
        return toJsonString(result)
    }

    /**
     * Sly delivers each LoginResultEvent here while the module is subscribed. A true result
     * becomes code 0 and a false one code -1 for the stored login callback. The callback is not
     * cleared afterwards, so a later login event reaches it again.
     */
    @MessageBinding
    fun onLoginFromEvent(event: LoginResultEvent) {
        val resultData = if (event.loginResult) ResultData<Any>(0) else ResultData<Any>(-1)
        mLoginCallback?.invokeCallback(wrapResult(resultData))
    }

    /**
     * Closes the hosting activity and posts FindPasswordEvent. The event is posted even when
     * webApi is null; in that case nothing is finished and the code is -1. No JS callback is
     * invoked.
     */
    private fun finishForFindPassword(webApi: IJsSupportWebApi?): String {
        val result = ResultData<Any>(0)
        webApi?.run {
            this.activity.finish()
        } ?: run { result.code = -1 }
        Sly.postMessage(FindPasswordEvent())
        return toJsonString(result)
    }

    /**
     * When the page sits in a web view dialog over a FragmentActivity, only that dialog is closed;
     * otherwise the whole activity is finished. An activity that is null, finishing or destroyed
     * is left alone, and the callback still gets code 0.
     */
    private fun closeWebview(callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        val result = ResultData<Any>(0)
        try {
            webApi?.run {
                if (!isActivityInvalid(this.activity)) {
                    val parent = this.activity as? FragmentActivity
                    val isOpenFromFragment = parent?.run {
                        AxisServices.getService(IWebViewService::class.java)?.run {
                            // closeWebViewDialog already invokes the callback, so this path must
                            // not invoke it a second time.
                            if (webViewDialogShown(parent)) {
                                closeWebViewDialog(callback, webApi)
                                true
                            } else {
                                false
                            }
                        } ?: false
                    } ?: false
                    if (!isOpenFromFragment) {
                        this.activity.finish()
                    } else {
                        // This is a non-local return out of the inline run blocks. It leaves
                        // closeWebview before the callback call at the end, so the page is
                        // answered only once.
                        return toJsonString(result)
                    }
                }
            }
        } catch (e: Exception) {
            result.errorMsg = e.toString()
            LogFacade.errorMessage(TAG, "finish error = $e")
        }
        callback?.invokeCallback(wrapResult(result))
        return toJsonString(result)
    }

    private fun goVisitorPage(callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        webApi?.run {
            if (!isActivityInvalid(this.activity)) {
            }
        }
        return toJsonString(ResultData<Any>(0))
    }

    /**
     * Starts audio recording through IMediaService on the UI thread. The activity is passed twice
     * as a FragmentActivity, so the page must be hosted by one. Whatever the media service reports
     * goes to the callback through wrapResult. The synchronous answer is not JSON: it is the
     * method name "startRecord" when recording was scheduled, and an empty string when the
     * activity is missing or destroyed.
     */
    private fun startRecord(
        webApi: IJsSupportWebApi?,
        callback: IJSCallback?,
    ): String {
        if (webApi?.activity != null && webApi.activity?.isDestroyed != true) {
            webApi.activity.runOnUiThread {
                AxisServices.getService(IMediaService::class.java)?.run {
                    startAudioRecord(webApi.activity, "float_buttle", 3,
                        webApi?.activity as FragmentActivity,
                        webApi?.activity as FragmentActivity,
                        {
                            callback?.invokeCallback(wrapResult(it))
                        })
                }
            }
            return START_RECORD
        } else {
            return ""
        }
    }

    /**
     * Stops recording on the UI thread. When IMediaService reports back, the callback receives
     * code 0 with the recorded file path carried in msg, through sendResult. The synchronous
     * answer is "endRecord", or an empty string under the same conditions as startRecord.
     */
    private fun endRecord(
        webApi: IJsSupportWebApi?,
        callback: IJSCallback?,
    ): String {
        if (webApi?.activity != null && webApi.activity?.isDestroyed != true) {
            webApi.activity.runOnUiThread {
                val result = ResultData<Any>(0)
                AxisServices.getService(IMediaService::class.java)?.run {
                    stopAudioRecord(webApi.activity as FragmentActivity) {
                        sendResult(callback, result.code, it.filePath)
                    }
                }
            }
            return END_RECORD
        } else {
            return ""
        }
    }

    /**
     * Reads "type" from the JSON param. A value of 2 opens the camera; anything else, a missing
     * key included (read as 0), opens the single-image album picker. For example, {"type":2} leads
     * to pickImage(webApi, 2). The picker is started through mainHandler, so the returned code 0
     * only means it was scheduled; the chosen images arrive later as a wrapped ImageItem list.
     */
    private fun openCameraOrAlbum(param: String?, webApi: IJsSupportWebApi?, callback: IJSCallback?): String {
        val result = ResultData<Any>(0)
        try {
            // The param is parsed before the activity check, so an unparsable param lands in the
            // catch and answers -1 to both the callback and the caller.
            val pramObj = JSONObject(param)
            if (webApi?.activity == null) {
                result.code = -1
                callback?.invokeCallback(wrapResult(result))
                return toJsonString(result)
            }
            mainHandler.post {
                if (pramObj.optInt("type") == 2) {
                    pickImage(webApi, 2) {
                        callback?.invokeCallback(wrapResult(it))
                    }
                } else {
                    pickImage(webApi, 1) {
                        callback?.invokeCallback(wrapResult(it))
                    }
                }
            }
        } catch (e: Throwable) {
            // Catching Throwable covers errors as well as exceptions raised while parsing or
            // posting.
            result.code = -1
            callback?.invokeCallback(wrapResult(result))
        }
        return toJsonString(result)
    }

    /**
     * Supplies PermissionDialogUtil with the reactions to the permission outcome. Success opens
     * the file explorer, a permanent denial shows the settings guide, and cancel does nothing, so
     * the page gets no callback in that case. webApi must be non-null and hosted by a
     * FragmentActivity. The answer is an empty string; the upload result comes only through the
     * callback set in openFileExplorer.
     */
    private fun uploadFileWithExplorer(
        pramObj: String?,
        webApi: IJsSupportWebApi?,
        callback: IJSCallback?,
    ): String {
        PermissionDialogUtil.requestPermissionsFor(
            webApi!!.activity as FragmentActivity,
            object : PermissionDialogUtil.Callback {
                override fun onNeverAskAgain() {
                    LogFacade.info(TAG, "permission denied. onNeverAskAgain")
                    PermissionDialogUtil.showPermissionSettingGuide(webApi.activity)
                }

                override fun onCancel() {
                }

                override fun onSuccess() {
                    openFileExplorer(webApi, callback)
                }
            })
        // The prompt for WRITE_EXTERNAL_STORAGE, with its title and explanation strings, is issued
        // on the UI thread.
        webApi.activity?.runOnUiThread {
            PermissionDialogUtil.requestPermissionWithTitles(webApi.activity as FragmentActivity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), R.string.storage_permission_title, R.string.storage_permission_explain)
        }
        return ""
    }

    /**
     * Opens the picker in video mode (pickImage mode 3) and forwards the selected items to the
     * callback. The param is not read, and the answer is an empty string.
     */
    private fun uploadVideoFile(
        pramObj: String?,
        webApi: IJsSupportWebApi?,
        callback: IJSCallback?,
    ): String {
        pickImage(webApi, 3) {
            callback?.invokeCallback(wrapResult(it))
        }
        return ""
    }

    /**
     * Starts one of three pickers on the UI thread of a FragmentActivity: mode 1 picks a single
     * picture with crop, mode 2 uses the camera with crop, and mode 3 picks a single video. Any
     * other mode, or an activity that is not a FragmentActivity, starts nothing, and function is
     * never called. The result list reaches function from the picker callbacks.
     */
    private fun pickImage(api: IJsSupportWebApi?, i: Int, function: (ArrayList<ImageItem>) -> Unit) {
        // IWebViewService checks whether the page URL is the customer service URL read from
        // AppConfigV2. A null URL is checked as an empty string, and a missing service counts as
        // false. When the check is true, the picture crop area below is set to the full screen
        // width and height.
        val isCsUrl = AxisServices.getService(IWebViewService::class.java)?.isCustomerServiceUrl(
            api?.url ?: "", AppConfigV2.getString2(AppConfigKey.CUSTOMER_SERVISE_CENTER_URL)) ?: false
        LogFacade.info(TAG, "isCustomerServiceUrl $isCsUrl")
        (api?.activity as? FragmentActivity)?.let { activity ->
            activity.runOnUiThread {
                when (i) {
                    1 -> ImagePickerBuilder().run {
                        with(pickerParam) {
                            mode = Mode.PICTURE
                            isMultiSelectAble = false
                            isNeedCrop = true
                            if (isCsUrl) {
                                with(cropParam) {
                                    cropFocusWidth = ScreenUtil.getWidth()
                                    cropFocusHeight = ScreenUtil.getHeight()
                                }
                            }
                            callback = object : PickerCallback {
                                override fun onSuccess(result: ArrayList<ImageItem>) {
                                    function.invoke(result)
                                }
                            }
                            build(activity)
                        }
                    }
                    // The camera returns only a path, so the path is wrapped as the uri of a
                    // single ImageItem to match the list shape of the other modes. A camera
                    // failure reaches the empty onFail and produces no callback.
                    2 -> ImageCameraBuilder().run {
                        isNeedCrop = true
                        callback = object : CameraCallback {
                            override fun onSuccess(path: String) {
                                function.invoke(arrayListOf<ImageItem>().also {
                                    it.add(ImageItem().also {
                                        it.uri = path
                                    })
                                })
                            }

                            override fun onFail() {

                            }
                        }
                        build(activity)
                    }
                    3 -> ImagePickerBuilder().run {
                        with(pickerParam) {
                            mode = Mode.VIDEO
                            isMultiSelectAble = false
                            callback = object : PickerCallback {
                                override fun onSuccess(result: ArrayList<ImageItem>) {
                                    function.invoke(result)
                                }
                            }
                            build(activity)
                        }
                    }
                }
            }
        }
    }

    /**
     * Timestamp in milliseconds used by goTo and showFullActivityView for their shared one-second
     * throttle. It starts at 0, but init sets it to the construction time, so a call within the
     * first second after the module is created is also suppressed.
     */
    private var lastGotoTime: Long = 0

    /**
     * Hands the "uri" value of the JSON param to IUriService.handlerUriDefaults, unless less than
     * 1000 ms have passed since the previous goTo or showFullActivityView call. The timestamp is
     * refreshed at the end of every completed call, suppressed ones included, so taps 600 ms apart
     * keep being dropped. With calls at 0, 600 and 1200 ms, only the first is handled; a call at
     * 2300 ms is handled again. A suppressed call still reports code 0.
     */
    private fun goTo(param: String?, callback: IJSCallback?): String {
        val result = ResultData<Any>(0)
        try {
            val socTime: Long = System.currentTimeMillis() - lastGotoTime!!
            lastGotoTime = socTime
            if (socTime < 1000) {
                LogFacade.info(TAG, "goto 点击太快了=$socTime")
            } else {
                // A missing "uri" key becomes an empty string, which is still passed to the URI
                // service.
                val uri = JSONObject(param).optString("uri", "")
                LogFacade.info(TAG, "goto uri:$param")
                AxisServices.getService(IUriService::class.java)?.handlerUriDefaults(uri)
            }
            lastGotoTime = System.currentTimeMillis()
        } catch (e: Exception) {
            LogFacade.error(TAG, "goto error = %s", e.toString())
            result.errorMsg = e.toString()
        }
        callback?.invokeCallback(wrapResult(result))
        return toJsonString(result)
    }

    /**
     * Checks run in this order: a missing callback, a missing webApi or an unusable activity, then
     * teenager mode, which also shows a toast. Each answers -1 without calling the callback.
     * Otherwise propsId, count, receiveUid and receiveNickName are read from the JSON param, with
     * absent numbers becoming 0 and an absent name an empty string. The request goes to
     * webApi.sendGift, whose string result is forwarded wrapped to the callback; the immediate 0
     * means the request was handed over.
     */
    private fun sendGift(param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        LogFacade.errorMessage(TAG, "sendGift,param :$param")
        return when {
            callback == null || webApi == null || isActivityInvalid(webApi.activity) -> {
                toJsonString(ResultData<Any>(-1))
            }
            AxisServices.getService(ITeenagerService::class.java)?.isTeenagerMode() == true -> {
                tv.athena.util.toast.ToastUtil.showToast(R.string.user_mode_teenager_mode_tip)
                toJsonString(ResultData<Any>(-1))
            }
            param != null -> try {
                val data = JSONObject(param)
                webApi.sendGift(data.optInt("propsId"), data.optInt("count"),
                    data.optLong("receiveUid"), data.optString("receiveNickName"), object : JsSupportWebApiAdapter.ICallback<String> {
                        override fun invokeCallback(result: String?) {
                            callback.invokeCallback(wrapResult(result))
                        }
                    })
                toJsonString(ResultData<Any>(0))
            } catch (e: Exception) {
                e.printStackTrace()
                toJsonString(ResultData<Any>(-1))
            }
            else -> {
                callback.invokeCallback(wrapResult(ResultData<Any>(-1)))
                toJsonString(ResultData<Any>(-1))
            }
        }
    }

    /**
     * Dismisses the dialog from showFullActivityView if it is still referenced. With no dialog it
     * simply reports code 0 to the callback and the caller.
     */
    private fun closeFullActivityView(callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        val result = ResultData<Any>(0)
        try {
            mFullActivityDialog?.get()?.dismissAllowingStateLoss()
        } catch (e: Exception) {
            LogFacade.debug(TAG, "closeFullActivityView error = %s", e.toString())
            result.errorMsg = e.toString()
        }
        callback?.invokeCallback(wrapResult(result))
        return toJsonString(result)
    }

    /**
     * Shows the web page at "uri" as a full-screen floating dialog over the current BaseActivity,
     * throttled together with goTo through lastGotoTime. An empty uri, a null webApi or a host
     * that is not a BaseActivity does nothing but still reports code 0. Any earlier dialog is
     * dismissed first, so only one is referenced at a time.
     */
    private fun showFullActivityView(param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        val result = ResultData<Any>(0)
        try {
            val socTime: Long = System.currentTimeMillis() - lastGotoTime!!
            lastGotoTime = socTime
            if (socTime < 1000) {
                LogFacade.info(TAG, "showFullActivityView 点击太快了=$socTime")
            } else {
                val uri = JSONObject(param).optString("uri", "")
                LogFacade.info(TAG, "showFullActivityView uri:$param")
                if (!TextUtils.isEmpty(uri) && webApi != null && webApi.activity is BaseActivity) {
                    if (mFullActivityDialog?.get() != null) {
                        mFullActivityDialog?.get()?.dismissAllowingStateLoss()
                    }
                    // IWebViewService builds the fragment, and setDialogBuilder makes it use a
                    // Dialog with the Dialog_Fullscreen_Floating style on the page's activity.
                    val iDialogFragment = AxisServices.getService(IWebViewService::class.java)?.iDialogFragment(uri, -1, false)
                    iDialogFragment?.setDialogBuilder { Dialog(webApi.activity, R.style.Dialog_Fullscreen_Floating) }
                    try {
                        // Showing is skipped when the fragment already reports itself as added. An
                        // IllegalStateException from show is logged, and the reference is still
                        // stored below.
                        if (iDialogFragment != null && !BooleanUtil.isTrue(iDialogFragment.isAdded)) {
                            val activity = webApi.activity as FragmentActivity
                            iDialogFragment.show(activity.supportFragmentManager, "showFullActivityView")
                        } else {
                            LogFacade.info(TAG, "DialogFragment is add")
                        }
                    } catch (e: IllegalStateException) {
                        LogFacade.logThrowable(TAG, "mWebViewDialogFragment.show error ", e)
                    }
                    // The reference is stored even when show was skipped or failed, and even when
                    // the service returned null. A null fragment leaves closeFullActivityView with
                    // nothing to dismiss.
                    mFullActivityDialog = WeakReference(iDialogFragment)
                }
            }
            lastGotoTime = System.currentTimeMillis()
        } catch (e: Exception) {
            LogFacade.debug(TAG, "showFullActivityView error = %s", e.toString())
            result.errorMsg = e.toString()
        }
        callback?.invokeCallback(wrapResult(result))
        return toJsonString(result)
    }

    /**
     * Writes base64 data from the "data" string, shaped like a data URL, into a new file named
     * after the current milliseconds. When "type" is "image", the file goes into a subfolder of
     * the public Pictures directory. Any other type goes to a "saveFile" folder in the external
     * cache, or in the internal cache when there is no external cache.
     */
    private fun saveFile(param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        val result = ResultData<Any>(0)
        try {
            val paramJson = JSONObject(param)
            val data = paramJson.optString("data")
            val type = paramJson.optString("type")
            val dataDetail = data.split(",")
            // For "data:image/png;base64,AAAA", the split on ',' leaves "data:image/png;base64"
            // first. Splitting that on '/' gives "png;base64", and cutting before ';' gives "png",
            // so the file becomes "<millis>.png".
            val format = dataDetail[0].split("/")[1].substringBefore(";")
            val context = AppContextHolder.appContext
            // mkdir creates only the last directory level. If the folder still does not exist,
            // createNewFile below throws and the catch answers -1.
            val file = (if (type == "image") File(Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "girgir")
            else File(context.externalCacheDir ?: context.cacheDir, "saveFile")).also { if (!it.exists()) it.mkdir() }
            val fileOut = File(file, System.currentTimeMillis().toString() + "." + format).also { if (!it.exists()) it.createNewFile() }
            // Decoding and writing run on the IO dispatcher, then the callback gets code 0 on the
            // main thread. The synchronous answer is returned before the bytes are written.
            CoroutinesTask<Unit> {
                fileOut.writeBytes(Base64.decode(dataDetail[1], Base64.DEFAULT))
            }.runOn(CoroutinesTask.IO).resultOn(CoroutinesTask.MAIN).onResult {
                callback?.invokeCallback(wrapResult(result))
            }.run()
        } catch (e: Exception) {
            LogFacade.debug(TAG, "saveFile error = %s", e.toString())
            result.errorMsg = e.toString()
            // Setup failures, such as an unparsable param or a header without '/', answer -1
            // through both the callback and the return value.
            result.code = -1
            callback?.invokeCallback(wrapResult(result))
        }
        return toJsonString(result)
    }

    /**
     * Finishes the page and posts BindPhoneSuccessEvent carrying the "requestCode" value that
     * UrlUtil.getParam reads from the page URL. If that value is "7" the event carries 7; a
     * missing value keeps 0, and a non-numeric one such as "abc" is logged and also keeps 0. The
     * event is posted even when webApi is null, in which case the code is -1.
     */
    private fun onOsBindMobileSuccess(webApi: IJsSupportWebApi?): String {
        val result = ResultData<Any>(0)
        var requestCode = 0
        webApi?.run {
            this.activity.finish()
            val code = UrlUtil.getParam(webApi.url, "requestCode")
            try {
                if (!code.isNullOrEmpty()) {
                    requestCode = code.toInt()
                }
            } catch (e: Exception) {
                LogFacade.debug(TAG, "parse requestCode error", e)
            }
        } ?: run { result.code = -1 }
        Sly.postMessage(BindPhoneSuccessEvent(requestCode))
        return toJsonString(result)
    }

    /**
     * Holds the pay callback of the latest chargeVip, payWithUrl, subscribeMember or
     * showChargeDialog call. onPayConsumeConfirmEvent answers it with code 0 for matching pushes,
     * on top of the direct success callback. Each new call replaces it, release clears it, and
     * vipSubscribe never sets it.
     */
    private var mPayCallback: IJSCallback? = null

    /**
     * After the shared guards, parses the param into a ProductInfo and starts
     * IPayDiffService.payAndSubscript with ChargeSource.ROOM_CHARGE. A failure forwards the pay
     * code and message to the callback; a success shows a toast and sends code 0. Both outcomes
     * are also reported through IReportCode. The immediate 0 only means payment was started; a
     * null ProductInfo throws at !! and is answered -1.
     */
    private fun chargeVip(param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        LogFacade.errorMessage(TAG, "chargeVip,param :$param")
        return when {
            callback == null || webApi == null || isActivityInvalid(webApi.activity) -> {
                toJsonString(ResultData<Any>(-1))
            }
            AxisServices.getService(ITeenagerService::class.java)?.isTeenagerMode() == true -> {
                tv.athena.util.toast.ToastUtil.showToast(R.string.user_mode_teenager_mode_tip)
                toJsonString(ResultData<Any>(-1))
            }
            param != null -> try {
                mPayCallback = callback
                val activity = webApi.activity
                val info = JsonUtil.parse(param, ProductInfo::class.java)
                AxisServices.getService(IPayDiffService::class.java)?.payAndSubscript(
                    activity!!, info!!, ChargeSource.ROOM_CHARGE, 0, object : IPayCallback<String> {
                        override fun onFail(code: Int, msg: String?, payResult: PayCallBackBean?) {
                            LogFacade.errorMessage(TAG, "fail: code=$code, reason=$msg")
                            sendResult(callback, code, msg)
                            AxisServices.getService(IReportCode::class.java)?.report(ReportCodeURI.PAY_AND_SUBSCRIPT, "$code")
                        }

                        override fun onSuccess(result: String?, payResult: PayCallBackBean?) {
                            LogFacade.errorMessage(TAG, "success: $result")
                            ToastUtil.info(AppContextHolder.appContext.getString(R.string.revenue_buyvip_success))
                            invokePayCallback(callback)
                            AxisServices.getService(IReportCode::class.java)?.report(ReportCodeURI.PAY_AND_SUBSCRIPT, "1000")
                        }

                        override fun onPayStart() {
                        }

                        override fun onPayStatus(status: PurchaseStatus, payResult: PayCallBackBean?) {
                        }
                    })
                toJsonString(ResultData<Any>(0))
            } catch (e: Exception) {
                LogFacade.info(TAG, "chargeVip error ${e.message}")
                e.printStackTrace()
                toJsonString(ResultData<Any>(-1))
            }
            else -> {
                callback.invokeCallback(wrapResult(ResultData<Any>(-1)))
                toJsonString(ResultData<Any>(-1))
            }
        }
    }

    private fun payPackage(param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        LogFacade.errorMessage(TAG, "payPackage,param :$param")
        return toJsonString(ResultData<Any>(-1))
    }

    private fun payNormal(param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        LogFacade.errorMessage(TAG, "payNormal,param :$param")
        return toJsonString(ResultData<Any>(-1))
    }

    /**
     * Answers -1 when the ProductInfo has no srcAmount or the activity is finishing. vipType
     * becomes 1 when usedChannelType is 2014 and stays 0 otherwise. A user already at
     * UserVipLevel.SENIOR asking with vipType 0 gets the already-subscribed dialog and -1; anyone
     * else gets the pay-method chooser and 0. The callback is not stored in mPayCallback, so only
     * the direct payment callbacks reach it.
     */
    private fun vipSubscribe(param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        LogFacade.info(TAG, "vipSubscribe param:$param $callback $webApi")

        return when {
            callback == null || webApi == null || isActivityInvalid(webApi.activity) -> {
                toJsonString(ResultData<Any>(-1))
            }
            AxisServices.getService(ITeenagerService::class.java)?.isTeenagerMode() == true -> {
                tv.athena.util.toast.ToastUtil.showToast(R.string.user_mode_teenager_mode_tip)
                toJsonString(ResultData<Any>(-1))
            }
            param != null -> try {
                val activity: Activity? = webApi.activity
                val info = JsonUtil.parse(param, ProductInfo::class.java)
                LogFacade.info(TAG, "vipSubscribe info:$info")
                if (info?.srcAmount == null) {
                    LogFacade.errorMessage(TAG, "vipSubscribe parse productInfo error")
                    return toJsonString(ResultData<Any>(-1))
                }
                if (activity == null || activity.isFinishing) {
                    return toJsonString(ResultData<Any>(-1))
                }
                LogFacade.info(TAG, "vipSubscribe info $info")
                // An IntRef lets the same holder travel through showPayChooser to both payment
                // functions, which read its element.
                val vipType = Ref.IntRef()
                if (info.usedChannelType == 2014) {
                    vipType.element = 1
                }
                if (VipCheck.isVipLevel(UserVipLevel.SENIOR) && vipType.element == 0) {
                    // no need to allow sub normal vip
                    LogFacade.info(TAG, "vipSubscribe isSeniorVip, subscribe normal vip, return")
                    activity.runOnUiThread {
                        showAlreadySubscribedDialog(activity)
                    }
                    return toJsonString(ResultData<Any>(-1))
                }
                // Both the chooser and the already-subscribed dialog are views, so they are posted
                // with runOnUiThread rather than built on the calling thread.
                activity.runOnUiThread {
                    showPayChooser(info, activity, vipType, this, callback)
                }
                toJsonString(ResultData<Any>(0))
            } catch (e: Exception) {
                LogFacade.info(TAG, "vipSubscribe error ${e.message}")
                e.printStackTrace()
                toJsonString(ResultData<Any>(-1))
            }
            else -> {
                callback.invokeCallback(wrapResult(ResultData<Any>(-1)))
                toJsonString(ResultData<Any>(-1))
            }
        }
    }

    /**
     * Uses the same guards as the pay handlers, except the teenager check. The param must be
     * non-null, but its content is not read. Verification starts on the UI thread, and its outcome
     * reaches the callback through startRealIdentifyVerify; the immediate 0 only means it was
     * scheduled.
     */
    private fun realIdentifySwitchVerify(
        param: String?,
        callback: IJSCallback?,
        webApi: IJsSupportWebApi?,
    ): String {
        LogFacade.info(TAG, "vipSubscribe param:$param $callback $webApi")

        return when {
            callback == null || webApi == null || isActivityInvalid(webApi.activity) -> {
                toJsonString(ResultData<Any>(-1))
            }
            param != null -> try {
                webApi.activity.runOnUiThread {
                    startRealIdentifyVerify(callback,this)
                }
                toJsonString(ResultData<Any>(0))
            } catch (e: Exception) {
                e.printStackTrace()
                callback.invokeCallback(wrapResult(ResultData<Any>(-1)))
                toJsonString(ResultData<Any>(-1))
            }
            else -> {
                callback.invokeCallback(wrapResult(ResultData<Any>(-1)))
                toJsonString(ResultData<Any>(-1))
            }
        }
    }

    /**
     * Creates a verify object from IBizSwitchService and maps its completion flag to code 0 on
     * success and -1 otherwise, then starts it. If the service or the created object is null,
     * nothing starts and the callback is never called.
     */
    private fun startRealIdentifyVerify(callback: IJSCallback?,module: UiModule) {
        val switchVerify = AxisServices.getService(IBizSwitchService::class.java)?.createRealIdentifySwitchVerify()?.apply {
            setVerifyCompleteCallback { isSuccess ->
                if (isSuccess) {
                    callback?.invokeCallback(module.wrapResult(ResultData<Any>(0)))
                }else{
                    callback?.invokeCallback(module.wrapResult(ResultData<Any>(-1)))
                }
            }
        }
        switchVerify?.startVerify(10)
    }

    /**
     * Shows a bottom sheet with two buttons labelled from R.string.pay_ali and
     * R.string.pay_wechat. Each button hands the same info, vipType and callback to the matching
     * subscribe function, so payment starts only when the user picks one.
     */
    private fun showPayChooser(
        info: ProductInfo,
        activity: Activity,
        vipType: Ref.IntRef,
        module: UiModule,
        callback: IJSCallback?,
    ) {
        CommonBottomDialog.Builder(activity)
            .addButton(ButtonItem(AppContextHolder.appContext.getString(R.string.pay_ali)) {
                subscribeVipWithAli(activity, info, vipType, module, callback)
            })
            .addButton(ButtonItem(AppContextHolder.appContext.getString(R.string.pay_wechat)) {
                subscribeVipWithWechat(activity, info, vipType, module, callback)
            }).build().show()
    }

    /**
     * Starts IPayUIService.payAndVipSubscript with PayType.WECHAT_PAY, ChargeSource.OTHER_CHARGE
     * and vipType.element. A failure forwards the pay code and message; a success shows a toast
     * and sends code 0. Each outcome also sends an IHiido event, and the final event argument
     * differs between failure and success.
     */
    private fun subscribeVipWithWechat(
        activity: Activity,
        info: ProductInfo,
        vipType: Ref.IntRef,
        module: UiModule,
        callback: IJSCallback?,
    ) {
        AxisServices.getService(IPayUIService::class.java)
            ?.payAndVipSubscript(activity, PayType.WECHAT_PAY, info, ChargeSource.OTHER_CHARGE,
                vipType.element,
                object : IPayCallback<String> {
                    override fun onFail(code: Int, msg: String?, payResult: PayCallBackBean?) {
                        LogFacade.errorMessage(TAG, "vipSubscribe fail: code=$code, reason=$msg")
                        module.sendResult(callback, code, msg)
                        AxisServices.getService(IHiido::class.java)?.run {
                            this.sendEvent("30500", "0002", "8", "1", "2", "2")
                        }
                    }

                    override fun onSuccess(result: String?, payResult: PayCallBackBean?) {
                        LogFacade.errorMessage(TAG, "vipSubscribe success: $result")
                        ToastUtil.info(AppContextHolder.appContext.getString(R.string.revenue_buyvip_success))
                        module.invokePayCallback(callback)
                        AxisServices.getService(IHiido::class.java)?.run {
                            this.sendEvent("30500", "0002", "8", "1", "2", "1")
                        }
                    }

                    override fun onPayStart() {
                    }

                    override fun onPayStatus(status: PurchaseStatus, payResult: PayCallBackBean?) {
                    }
                })
    }

    /**
     * Follows the same flow as subscribeVipWithWechat but with PayType.ALI_PAY; the IHiido events
     * differ from that function only in their fifth argument.
     */
    private fun subscribeVipWithAli(
        activity: Activity,
        info: ProductInfo,
        vipType: Ref.IntRef,
        module: UiModule,
        callback: IJSCallback?,
    ) {
        AxisServices.getService(IPayUIService::class.java)
            ?.payAndVipSubscript(activity, PayType.ALI_PAY, info, ChargeSource.OTHER_CHARGE,
                vipType.element,
                object : IPayCallback<String> {
                    override fun onFail(code: Int, msg: String?, payResult: PayCallBackBean?) {
                        LogFacade.errorMessage(TAG, "vipSubscribe fail: code=$code, reason=$msg")
                        module.sendResult(callback, code, msg)
                        AxisServices.getService(IHiido::class.java)?.run {
                            this.sendEvent("30500", "0002", "8", "1", "1", "2")
                        }
                    }

                    override fun onSuccess(result: String?, payResult: PayCallBackBean?) {
                        LogFacade.errorMessage(TAG, "vipSubscribe success: $result")
                        ToastUtil.info(AppContextHolder.appContext.getString(R.string.revenue_buyvip_success))
                        module.invokePayCallback(callback)
                        AxisServices.getService(IHiido::class.java)?.run {
                            this.sendEvent("30500", "0002", "8", "1", "1", "1")
                        }
                    }

                    override fun onPayStart() {
                    }

                    override fun onPayStatus(status: PurchaseStatus, payResult: PayCallBackBean?) {
                    }
                })
    }

    /**
     * Pays through a prepared URL. A "type" of 6 selects PayType.ALI_PAY, and any other value, a
     * missing key read as 0 included, selects PayType.WECHAT_PAY. payUrl, appOrderId and expand
     * are passed as given, with absent keys becoming empty strings. The callback is stored in
     * mPayCallback and also answered directly: a failure with the pay code and message, a success
     * with code 0 and no toast.
     */
    private fun payWithUrl(param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        LogFacade.info(TAG, "payWithUrl,param :$param")
        return when {
            callback == null || webApi == null || isActivityInvalid(webApi.activity) -> {
                toJsonString(ResultData<Any>(-1))
            }
            AxisServices.getService(ITeenagerService::class.java)?.isTeenagerMode() == true -> {
                tv.athena.util.toast.ToastUtil.showToast(R.string.user_mode_teenager_mode_tip)
                toJsonString(ResultData<Any>(-1))
            }
            param != null -> try {
                mPayCallback = callback
                val activity = webApi.activity
                with(JSONObject(param)) {
                    val type = optInt("type")
                    val payUrl = optString("payUrl")
                    val appOrderId = optString("appOrderId")
                    val expand = optString("expand")
                    AxisServices.getService(IPayDiffService::class.java)?.payWithUrl(activity,
                        if (type == 6) PayType.ALI_PAY else PayType.WECHAT_PAY,
                        payUrl, appOrderId, expand, object : IPayCallback<String> {
                            override fun onFail(code: Int, msg: String?, payResult: PayCallBackBean?) {
                                LogFacade.errorMessage(TAG, "fail: code=$code, reason=$msg")
                                sendResult(callback, code, msg)
                            }

                            override fun onSuccess(result: String?, payResult: PayCallBackBean?) {
                                LogFacade.errorMessage(TAG, "success: $result")
                                invokePayCallback(callback)
                            }

                            override fun onPayStart() {
                            }

                            override fun onPayStatus(status: PurchaseStatus, payResult: PayCallBackBean?) {
                            }

                        })
                }
                toJsonString(ResultData<Any>(0))
            } catch (e: Exception) {
                LogFacade.info(TAG, "payNormal :${e.stackTrace}")
                e.printStackTrace()
                toJsonString(ResultData<Any>(-1))
            }
            else -> {
                callback.invokeCallback(wrapResult(ResultData<Any>(-1)))
                toJsonString(ResultData<Any>(-1))
            }
        }
    }

    /**
     * Turns pull-to-refresh on or off from "isRefresh", and a missing key turns it off. Errors, an
     * unparsable param included, only fill errorMsg, so the callback and the answer still carry
     * code 0.
     */
    private fun setPullRefreshEnable(param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        val result = ResultData<Any>(0)
        try {
            val isRefresh = JSONObject(param).optBoolean("isRefresh", false)
            webApi?.enablePullRefresh(isRefresh)
        } catch (e: Exception) {
            result.errorMsg = e.toString()
            LogFacade.errorMessage(TAG, "setPullRefreshEnable error = $e")
        }
        callback?.invokeCallback(wrapResult(result))
        return toJsonString(result)

    }

    /**
     * Sends type 0 when "type" is "common" and 1 for any other value, a missing type included:
     * {"type":"common"} gives 0 and {} gives 1. The subscription goes through
     * IPayDiffService.subscribeMember with ChargeSource.ROOM_CHARGE and the fixed "8" argument.
     * Outcomes reach the callback as in chargeVip, without the report call.
     */
    private fun subscribeMember(param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        LogFacade.errorMessage(TAG, "subscribeMember,param :$param")

        return when {
            callback == null || webApi == null || isActivityInvalid(webApi.activity) -> {
                toJsonString(ResultData<Any>(-1))
            }
            AxisServices.getService(ITeenagerService::class.java)?.isTeenagerMode() == true -> {
                tv.athena.util.toast.ToastUtil.showToast(R.string.user_mode_teenager_mode_tip)
                toJsonString(ResultData<Any>(-1))
            }
            param != null -> try {
                val type = if (JSONObject(param).optString("type") == "common") 0 else 1
                mPayCallback = callback
                val activity = webApi.activity
                AxisServices.getService(IPayDiffService::class.java)
                    ?.subscribeMember(activity!!, ChargeSource.ROOM_CHARGE, "8",
                        object : IPayCallback<String> {
                            override fun onFail(code: Int, msg: String?, payResult: PayCallBackBean?) {
                                LogFacade.errorMessage(TAG, "fail: code=$code, reason=$msg")
                                sendResult(callback, code, msg)
                            }

                            override fun onSuccess(result: String?, payResult: PayCallBackBean?) {
                                LogFacade.errorMessage(TAG, "success: $result")
                                ToastUtil.info(AppContextHolder.appContext.getString(R.string.revenue_buyvip_success))
                                invokePayCallback(callback)
                            }

                            override fun onPayStart() {
                            }

                            override fun onPayStatus(status: PurchaseStatus, payResult: PayCallBackBean?) {
                            }

                        }, type)
                toJsonString(ResultData<Any>(0))
            } catch (e: Exception) {
                e.printStackTrace()
                toJsonString(ResultData<Any>(-1))
            }
            else -> {
                callback.invokeCallback(wrapResult(ResultData<Any>(-1)))
                toJsonString(ResultData<Any>(-1))
            }
        }
    }

    /**
     * Answers showLoginDialog. Unlike showLoginDialogWeb, it does not wait for the login outcome:
     * the dialog is shown when nobody is logged in, and the callback gets code 0 at once. The page
     * learns only that the dialog was requested.
     */
    private fun showLoginDialogCallback(callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        val result = ResultData<Any>(0)
        try {
            if (!UserSession.isLogin()) {
                AxisServices.getService(ILoginService::class.java)?.showLoginDialog(webApi?.activity)
            }
        } catch (e: Exception) {
            LogFacade.errorMessage(TAG, "showLoginDialog error = $e")
            result.errorMsg = e.toString()
        }
        callback?.invokeCallback(wrapResult(result))
        return toJsonString(result)
    }

    /**
     * The param must be non-null but is not read. The charge dialog is posted to mainHandler
     * through openChargePage, so 0 means it was scheduled. The callback is stored in mPayCallback
     * and also passed on.
     */
    private fun showChargeDialog(param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        LogFacade.errorMessage(TAG, "showChargeDialog,param :$param")

        return when {
            callback == null || webApi == null || isActivityInvalid(webApi.activity) -> {
                toJsonString(ResultData<Any>(-1))
            }
            AxisServices.getService(ITeenagerService::class.java)?.isTeenagerMode() == true -> {
                tv.athena.util.toast.ToastUtil.showToast(R.string.user_mode_teenager_mode_tip)
                toJsonString(ResultData<Any>(-1))
            }
            param != null -> try {
                mPayCallback = callback
                val activity = webApi.activity
                mainHandler.post { openChargePage(activity, this, callback) }
                toJsonString(ResultData<Any>(0))
            } catch (e: Exception) {
                e.printStackTrace()
                toJsonString(ResultData<Any>(-1))
            }
            else -> {
                callback.invokeCallback(wrapResult(ResultData<Any>(-1)))
                toJsonString(ResultData<Any>(-1))
            }
        }
    }

    /**
     * Opens IPayUIService's charge dialog with paySource IPaySource.H5_INVOKE. A failure forwards
     * the pay code and message; a success shows the revenue_charge_ok toast and sends code 0.
     * module supplies the sendResult and invokePayCallback helpers.
     */
    private fun openChargePage(activity: Activity?, module: UiModule, callback: IJSCallback?) {
        AxisServices.getService(IPayUIService::class.java)?.showChargeDialog(activity!!,
            object : IPayCallback<String> {
                override fun onFail(code: Int, msg: String?, payResult: PayCallBackBean?) {
                    LogFacade.errorMessage(TAG, "fail: code=$code, reason=$msg")
                    module.sendResult(callback, code, msg)
                }

                override fun onSuccess(result: String?, payResult: PayCallBackBean?) {
                    LogFacade.errorMessage(TAG, "success: $result")
                    ToastUtil.info(AppContextHolder.appContext.getString(R.string.revenue_charge_ok))
                    module.invokePayCallback(callback)
                }

                override fun onPayStart() {
                }

                override fun onPayStatus(status: PurchaseStatus, payResult: PayCallBackBean?) {
                }
            }, paySource = IPaySource.H5_INVOKE)
    }

    /**
     * Asks the web api to close the dialog hosting the page and always answers the callback; an
     * exception only fills errorMsg, and the code stays 0. closeWebview relies on this method to
     * answer its callback.
     */
    private fun closeWebViewDialog(callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        val result = ResultData<Any>(0)
        webApi?.let {
            try {
                it.closeWebViewDialog()
            } catch (e: Exception) {
                result.errorMsg = e.toString()
                LogFacade.errorMessage(TAG, "closeWebViewDialog error = $e")
            }
        }
        callback?.invokeCallback(wrapResult(result))

        return toJsonString(result)
    }

    /**
     * Passes the raw param and the callback straight to webApi.setNavigationBar and never answers
     * the callback itself, so whether the page hears back depends on that method. The immediate
     * answer is 0, with errorMsg filled if that call throws.
     */
    private fun setNavigationBar(param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        val result = ResultData<Any>(0)
        webApi?.let {
            try {
                webApi.setNavigationBar(param, callback)
            } catch (e: java.lang.Exception) {
                LogFacade.debug(TAG, "setNavigationBar error = %s", e.toString())
                result.errorMsg = e.toString()
            }
        }
        return toJsonString(result)
    }

    /**
     * Shows the "msg" text through ToastUtil.info, or an empty string when the key is missing. The
     * callback and the answer carry code 0; a parsing failure only fills errorMsg.
     */
    private fun toast(callback: IJSCallback?, param: String?): String {
        var result = ResultData<Any>(0)
        try {
            param.let { p ->
                val data = JSONObject(param)
                val msg = data.optString("msg", "")
                val duration = data.optInt("duration", 0)
                when (duration) {
                    0 -> {
                        ToastUtil.info(msg)
                    }
                    else -> {
                        ToastUtil.info(msg)

                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result.errorMsg = e.toString()
        }
        callback?.invokeCallback(wrapResult(result))
        return toJsonString(result)

    }

    /**
     * Opens the friend page through IPersonalService when the activity is usable. The callback is
     * not invoked, and the answer is always 0.
     */
    private fun goFriendPage(callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        webApi?.let {
            if (!isActivityInvalid(it.activity)) {
                AxisServices.getService(IPersonalService::class.java)?.gotoFriend(it.activity)
            }
        }
        return toJsonString(ResultData<Any>(0))
    }

    /**
     * A "show" value of true opens the web api's progress dialog with an empty message and the
     * arguments false and 5000; false or a missing key hides it. An unparsable param only fills
     * errorMsg.
     */
    private fun showProgressWindow(param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        val result = ResultData<Any>(0)
        try {
            param.let {
                val show = JSONObject(param).optBoolean("show", false)
                if (show) {
                    webApi?.showProgressDialog("", false, 5000)
                } else {
                    webApi?.hideProgressDialog()
                }
            }
        } catch (e: Exception) {
            LogFacade.errorMessage(TAG, "dealProgress error = $e")
            result.errorMsg = e.toString()
        }
        callback?.invokeCallback(wrapResult(result))

        return toJsonString(result)
    }

    /**
     * Finishes the hosting activity when it is still usable and skips a finishing or destroyed
     * one. The callback receives code 0 either way.
     */
    private fun popViewController(callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        val result = ResultData<Any>(0)
        webApi?.let {
            try {
                if (!isActivityInvalid(it.activity)) {
                    it.activity.finish()
                }
            } catch (e: Exception) {
                result.errorMsg = e.toString()
                LogFacade.errorMessage(TAG, "popViewController error = $e")
            }
        }
        callback?.invokeCallback(wrapResult(result))
        return toJsonString(result)
    }

    /**
     * Reads the share fields from the JSON param and opens IVideoChatService's share UI on the
     * page's activity, passing the gender from getCurrentUserGender. Nothing is shown when there
     * is no activity, yet the callback still gets code 0.
     */
    private fun showShareDialog(param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        val result = ResultData<Any>(0)
        try {
            param.let { p ->
                val data = JSONObject(p)
                val imgUrl = data.optString("url")
                val title = data.optString("title")
                val imageUrl = data.optString("imageUrl")
                val resource = data.optString("channel")
                val desc = data.optString("description")
                val linkDesc = data.optString("linkDesc")
                // Elvis binds tighter than ==, so this compares (showType ?: the LINK value) with
                // ShowType.IMAGE.value. optString returns an empty string rather than null, so a
                // missing key gives "" and selects LINK; only the IMAGE value selects IMAGE.
                val showType = if (data.optString("showType") ?: ShowType.LINK.value == ShowType.IMAGE.value) {
                    ShowType.IMAGE
                } else {
                    ShowType.LINK
                }
                LogFacade.info(TAG, "mShowShareDialog uri:$param")
                webApi?.activity?.let {
                    AxisServices.getService(IVideoChatService::class.java)?.share(
                        it, imgUrl, title, imageUrl, resource, shareType = 1, desc = desc,
                        showType = showType.value,
                        desktopShare = true, gender = getCurrentUserGender(),
                        linkDesc = linkDesc)
                }
            }
        } catch (e: Exception) {
            result.errorMsg = e.toString()
            LogFacade.debug(TAG, "showShareDialog error = %s", e.toString())
        }
        callback?.invokeCallback(wrapResult(result))
        return toJsonString(result)
    }

    /**
     * Acts on the top activity rather than the page's own. A logged-in user is logged out with
     * userLogout(1). Otherwise the privacy agreement is marked as not accepted, and finishAffinity
     * closes the top activity and those below it in its task with the same affinity, before the
     * login dialog is requested on it. Without a top activity nothing happens, and the callback
     * still gets code 0.
     */
    private fun disagreePrivacyPolicy(callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        val result = ResultData<Any>(0)
        try {
            AppManager.getTopActivity()?.run {
                val isLogin = AxisServices.getService(ILoginService::class.java)?.isLogin ?: false
                LogFacade.info(TAG, "disagreePrivacyPolicy isLogin:$isLogin")
                if (isLogin) {
                    AxisServices.getService(IPersonalService::class.java)?.userLogout(1)
                } else {
                    AxisServices.getService(IPrivacyService::class.java)?.setAgreePrivacyAgreement(false)
                    val disagreeActivity = AppManager.getTopActivity()
                    disagreeActivity?.run {
                        this.finishAffinity()
                        // Yes, we will still show the login dialog
                        AxisServices.getService(ILoginService::class.java)?.showLoginDialog(disagreeActivity)
                    }
                }
            }
        } catch (e: Exception) {
            LogFacade.debug(TAG, "disagreePrivacyPolicy error = %s", e.toString())
            result.errorMsg = e.toString()
        }
        callback?.invokeCallback(wrapResult(result))
        return toJsonString(result)
    }

    /**
     * Finishes the page, echoes the raw param as data and posts NextVerifyEvent with the
     * "verifyToken" value. The activity is finished before parsing. A param without verifyToken
     * therefore still closes the page, but getString throws on the missing key, so no event is
     * posted and the answer is -1.
     */
    private fun showVerify(param: String?, webApi: IJsSupportWebApi?, callback: IJSCallback?): String {
        val result = ResultData<Any>(0)
        try {
            webApi?.run {
                this.activity.finish()
            } ?: run {
                result.code = -1
            }
            result.data = param
            val json = JSONObject(param)
            val verify = json.getString("verifyToken")
            Sly.postMessage(NextVerifyEvent(verify))
            LogFacade.info(TAG, "showVerify message $verify")
        } catch (e: Exception) {
            LogFacade.debug(TAG, "showVerify error = %s", e.toString())
            result.code = -1
        }

        callback?.invokeCallback(wrapResult(result))

        return toJsonString(result)
    }

    /**
     * Finishes the page and posts the param parsed into a LoginBindPhoneSuccessEvent. A param that
     * parses to null fails at !! and answers -1, after the page is already closed.
     */
    private fun loginBindPhoneSuccess(param: String?, webApi: IJsSupportWebApi?, callback: IJSCallback?): String {
        val result = ResultData<Any>(0)
        try {
            webApi?.run {
                this.activity.finish()
            } ?: run {
                result.code = -1
            }
            result.data = param
            val message = JsonUtil.parse(param, LoginBindPhoneSuccessEvent::class.java)
            LogFacade.info(TAG, "loginBindPhoneSuccess,message:$message")
            Sly.postMessage(message!!)

        } catch (e: Exception) {
            LogFacade.debug(TAG, "loginBindPhoneSuccess error = %s", e.toString())
            result.code = -1
        }

        callback?.invokeCallback(wrapResult(result))

        return toJsonString(result)
    }

    /**
     * Finishes the page and posts a new UnBindThirdPartSuccessEvent built with no arguments; the
     * param is only echoed back as data. With no webApi the code is -1, but the event is still
     * posted.
     */
    private fun onOsThirdUnbindSuccess(param: String?, webApi: IJsSupportWebApi?, callback: IJSCallback?): String {
        val result = ResultData<Any>(0)
        try {
            webApi?.run {
                this.activity.finish()
            } ?: run {
                result.code = -1
            }
            result.data = param
            val message = UnBindThirdPartSuccessEvent()
            LogFacade.info(TAG, "onOsThirdUnbindSuccess,message:$message")
            Sly.postMessage(message)

        } catch (e: Exception) {
            LogFacade.debug(TAG, "onOsThirdUnbindSuccess error = %s", e.toString())
            result.code = -1
        }

        callback?.invokeCallback(wrapResult(result))

        return toJsonString(result)
    }


    /**
     * Builds a result with the given code and puts the message in msg, not errorMsg, then sends it
     * wrapped. The payment failure paths pass the pay service's code, and endRecord passes 0 with
     * the recorded file path.
     */
    private fun sendResult(callback: IJSCallback?, code: Int, errorMsg: String?) {
        val result = ResultData<Any>(code)
        result.msg = errorMsg
        callback?.invokeCallback(wrapResult(result))
    }

    /**
     * Sends code 0 to a pay callback. Both the direct success paths and the push handler use it.
     */
    private fun invokePayCallback(callback: IJSCallback?) {
        val result = ResultData<Any>(0)
        callback?.invokeCallback(wrapResult(result))
    }

    /**
     * Sly delivers every PushMessage here while the module is subscribed. Only subType
     * "TurnoverPbUnicast" with type "CurrencyCharge" or "ConsumeConfirm" is handled, and every
     * other push is ignored. The payload is decoded as the matching nano protobuf message; a
     * decode failure gives null and is only logged. A decoded message serves only for logging,
     * after which the stored mPayCallback, when present, receives code 0.
     */
    @MessageBinding
    fun onPayConsumeConfirmEvent(event: PushMessage) {
        val isPayCurrencyChargeNotify = event.subType == "TurnoverPbUnicast" && event.type == "CurrencyCharge"
        val isPayConsumeConfirmNotify = event.subType == "TurnoverPbUnicast" && event.type == "ConsumeConfirm"
        when {
            isPayCurrencyChargeNotify -> {
                // runCatching turns a decode exception into null instead of letting it escape the
                // handler.
                val value: CurrencyChargeNotify? = kotlin.runCatching { MessageNano.mergeFrom(CurrencyChargeNotify(), event.data) }.getOrNull()
                if (value == null) {
                    LogFacade.info(TAG, "充值失败！")
                } else {
                    LogFacade.info(TAG, "充值广播成功！ CurrencyChargeMessage:value = $value")
                    if (mPayCallback == null) {
                        LogFacade.info(TAG, "mPayCallback==null")
                    } else {
                        LogFacade.info(TAG, "普通充值广播成功！： PayCurrencyChargeEvent:value$event")
                        invokePayCallback(mPayCallback)
                    }
                }
            }
            isPayConsumeConfirmNotify -> {
                val value: ConsumeConfirmNotify? = kotlin.runCatching { MessageNano.mergeFrom(ConsumeConfirmNotify(), event.data) }.getOrNull()
                if (value == null) {
                    LogFacade.info(TAG, "礼包购买失败！")
                } else {
                    LogFacade.info(TAG, "礼包购买成功！ CurrencyChargeMessage:value = $value")
                    if (mPayCallback == null) {
                        LogFacade.info(TAG, "mPayCallback==null ")
                    } else {
                        LogFacade.info(TAG, "礼包购买成功！ PayCurrencyChargeEvent:value$event")
                        invokePayCallback(mPayCallback)
                    }

                }
            }
        }
    }

    /**
     * The callback receives a bare, unwrapped string: "1" when IVideoChatService reports a joined
     * room, and "0" otherwise, a missing service included. The answer is an empty string.
     */
    private fun hasJoinRoom(param: String?, callback: IJSCallback?, webApi: IJsSupportWebApi?): String {
        callback?.invokeCallback(
            when (AxisServices.getService(IVideoChatService::class.java)?.hasJoinRoom()) {
                true -> "1"
                else -> "0"
            })
        return ""
    }

    /**
     * Falls back to 0 when the user service, the user info or its gender is missing, or when the
     * lookup throws.
     */
    private fun getCurrentUserGender() = runCatching {
        AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender ?: 0
    }.getOrElse {
        LogFacade.errorMessage(TAG, "getCurrentUserInfo error")
        0
    }

    /**
     * Builds a confirm-only notice with cancelable and cancelOnTouchOutside both false and the
     * cancel button hidden.
     */
    private fun showAlreadySubscribedDialog(activity: Activity) {
        CommonDialog.Builder()
            .content(getString(R.string.vip_already_subscribe_tips))
            .confirmText(getString(R.string.confirm))
            .hideCancel(true)
            .cancelable(false)
            .cancelOnTouchOutside(false)
            .build()
            .show(activity)
    }

    /**
     * On the UI thread, replaces any FileExplorerFragment with a new one in a single transaction.
     * The new fragment is added without a container under the tag "FileExplorerFragment", the same
     * tag the lookup uses to find the old one. When an upload finishes, ossPath and localPath are
     * put into a map and sent wrapped to the callback.
     */
    private fun openFileExplorer(api: IJsSupportWebApi?, callback: IJSCallback?) {
        api?.activity?.let { activity ->
            activity.runOnUiThread {
                (activity as FragmentActivity).run {
                    var fragment: FileExplorerFragment? = null
                    val transaction: FragmentTransaction? = supportFragmentManager.beginTransaction()
                    supportFragmentManager.findFragmentByTag("FileExplorerFragment")?.let {
                        transaction?.remove(it)
                    }

                    fragment = FileExplorerFragment()
                    fragment.setUploadResultCallback(object : UploadResultCallback {
                        override fun onResult(ossPath: String, localPath: String) {
                            val result = hashMapOf<String, String>()
                            result.put("ossPath", ossPath)
                            result.put("localPath", localPath)
                            val callbackStr = wrapResult(result)
                            LogFacade.info(TAG, "handleUploadFile callbackStr $callbackStr.")
                            callback?.invokeCallback(callbackStr)
                        }
                    })
                    transaction?.add(fragment, "FileExplorerFragment")?.commitAllowingStateLoss()
                    // Runs the committed transaction immediately instead of on a later main-loop
                    // turn, so the fragment is attached before this block returns.
                    supportFragmentManager.executePendingTransactions()
                }
            }
        }
    }

    /**
     * Produces plain JSON for the synchronous return value of invoke.
     */
    fun toJsonString(data: ResultData<Any>?): String = toJson(data)
    /**
     * Produces the callback form: the same JSON text inside single quotes, so a serialized value S
     * is delivered as 'S'. It also wraps non-ResultData values, such as ImageItem lists and the
     * upload map.
     */
    fun wrapResult(data: Any?) = "'" + toJson(data) + "'"

    private fun toJson(data: Any?): String = JsonUtil.toJson(data)

    /**
     * Treats a null, finishing or destroyed activity as unusable. Handlers use this check to skip
     * UI work and either answer -1 or do nothing.
     */
    private fun isActivityInvalid(activity: Activity?): Boolean {
        return activity?.let {
            it.isFinishing || it.isDestroyed
        } ?: true
    }

    companion object {
        const val TAG = "UiModule"
    }

    /**
     * These names are instance properties compared by exact, case-sensitive equality in invoke, so
     * changing a string changes the name a page must send.
     */
    private var MODULE_NAME = "ui"

    private var SHOW_PROGRESS_WINDOW = "showProgressWindow"
    private var TOAST = "toast"
    private var START_RECORD = "startRecord"
    private var END_RECORD = "endRecord"
    private var GO_VISITOR_PAGE = "goVisitorPage"
    private var GO_FRIEND_PAGE = "goFriendPage"
    private var SHOW_CHARGE = "showCharge"
    private var PAY_PACKAGE = "payPackage"
    private var PAY_NORMAL = "payNormal"
    private var SUBSCRIBE_MEMBER = "subscribeMember"
    private var SHOW_CHARGE_DIALOG = "showChargeDialog"
    private var CLOSE_WEBVIEW = "closeWebview"
    private var POP_VIEW_CONTROLLER = "popViewController"
    private val GOTO = "goto"
    private val SHOW_LOGIN_DIALOG = "showLoginDialog"
    private val SET_NAVIGATION_BAR = "setNavigationBar"
    private val SHOW_SHARE_DIALOG = "showShareDialog"
    private val SHOW_LOGIN_DIALOG_WITH_CALLBACK = "showLoginDialogWithCallback"
    private val SHOW_FULL_ACTIVITY_VIEW = "showFullActivityView"
    private val CLOSE_FULL_ACTIVITY_VIEW = "closeFullActivityView"
    private val SAVE_FILE = "saveFile"
    private val ON_OS_BIND_MOBILE_SUCCESS = "onOsBindMobileSuccess"
    private val SHOW_VERIFY = "showVerify"
    private val LGN_BIND_MOBILE_SUCCESS = "lgnBindMobileSuccess"
    private val ON_OS_THIRD_UNBIND_SUCCESS = "onOsThirdUnbindSuccess"
    private val OPEN_CAMERA_OR_ALBUM = "openCameraOrAlbum"
    private val UPLOAD_FILE_WITH_EXPLORER = "uploadFileWithExplorer"
    private val UPLOAD_VIDEO_FILE = "uploadVideoFile"
    private val SEND_GIFT = "sendGift"
    private val CLOSE_WEBVIEW_DIALOG = "closeWebViewDialog"
    private val SET_PULL_REFRESH_ENABLE = "setPullRefreshEnable"
    private val HAS_JOIN_ROOM = "hasJoinRoom"
    private val ON_FIND_PASSWORD = "onFindPassword"
    private val VIP_SUBSCRIBE = "vipSubscribe"
    private val REAL_IDENTIFY_SWITCH_VERIFY = "realIdentifySwitchVerify"
    private val PAY_WITH_URL = "payWithUrl"
    private val DISAGREE_PRIVACY_POLICY = "disagreePrivacyPolicy"

    init {
        Sly.subscribe(this)
        lastGotoTime = System.currentTimeMillis()
    }

    /**
     * Posts work to the main looper. openCameraOrAlbum and showChargeDialog use it to run their UI
     * work.
     */
    private var mainHandler = Handler(Looper.getMainLooper())
}
