/*
 * Implements the payment UI service. It loads recharge product lists, user balances and the
 * recharge guide config through the Turnover SDK and a revenue repository. It places charge
 * orders, hands them to the Ali or WeChat pay method, and chooses which wallet dialog or H5 page
 * to show. A purchase normally runs pay or payAndVipSubscript, which wait for a real-identity
 * check, then orderToPay, which creates the order on the server and then calls the channel's
 * requestPay, relaying status to the caller. Per-session state lives in fields: the cached guide
 * config, the current trace id, the pay-process flag, pending award dialogs and the diamond
 * balance flow. init must run first so the SDK is set up and the @MessageBinding handlers receive
 * bus events.
 */
package com.dorvarex.girgir.revenue.pay.wallet.service

import account.AccountHelper
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LiveData
import chargeproto.CurrencyChargeMessage
import clientconfig.ClientConfig
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.LinkStatus
import com.girgir.proto.nano.FindYouMission
import com.girgir.proto.nano.GirgirRevenue
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.messages.ActivityEvent
import com.dorvarex.girgir.framework.messages.ActivityStatus
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ContextHolder
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.orFalse
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.login.IBizSwitchService
import com.dorvarex.girgir.login.IRealIdentifySwitchVerify
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.ChargeSource
import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.charge.ITurnOverResult
import com.dorvarex.girgir.revenue.api.charge.PayStatus
import com.dorvarex.girgir.revenue.api.charge.PayType
import com.dorvarex.girgir.revenue.api.charge.ProductListResult
import com.dorvarex.girgir.revenue.api.events.ChargeSucEvent
import com.dorvarex.girgir.revenue.api.pay.RechargeConfig
import com.dorvarex.girgir.revenue.pay.config.ImPayChargeProductInfoData
import com.dorvarex.girgir.revenue.pay.vip.RevenueRepository as RechargeGuideRepository
import com.dorvarex.girgir.revenue.pay.wallet.IncomeActivity
import com.dorvarex.girgir.revenue.pay.wallet.WalletActivity
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.FirstChargeAwardDialog
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.FirstRechargeWalletDialog
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.One2OneBalanceNotEnoughDialog
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.VideoMatchingChargeDialog
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.WalletDialog
import com.dorvarex.girgir.revenue.prize.FreePrizeDialog
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.service.ICommonHeader
import com.dorvarex.girgir.service.request.ContinuationHolder
import com.google.protobuf.nano.MessageNano
import com.hydra.Hydra
import com.lorranex.turnover.ITurnover
import com.lorranex.turnover.Turnover
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.IPayMethod
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.ProductInfo
import com.lorranex.turnover.pay.base.bean.PurchaseInfo
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import com.lorranex.turnover.protocol.IFail
import com.lorranex.turnover.protocol.ISuccess
import com.lorranex.turnover.report.trace.TraceReport
import com.yy.hiidostatis.defs.obj.Property
import currencyproto.ChargeCurrencyRequest
import currencyproto.ChargeCurrencyResponse
import currencyproto.ProductConfig
import currencyproto.ProductListRequest
import currencyproto.ProductListResponse
import currencyproto.UserAccount
import currencyproto.UserAccountRequest
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.LogUtil
import loginevent.KickOutEvent
import loginevent.LogoutEvent
import org.json.JSONObject
import payexpand.PayExpandParams
import protocolresult.FailResult
import protocolresult.ProtocolResponse
import app.crash.TryCatchUtils
import services.ServiceHub
import trace.TraceInfo
import turnoverinit.TurnoverConfig
import turnoverinit.TurnoverDelegate
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.sly.Sly
import tv.athena.http.api.IHttpService
import tv.athena.util.NetworkUtils
import tv.athena.util.AppContextHolder
import unicast.ServiceUnicastEvent

@ServiceRegister(serviceInterface = IPayUIService::class)
class PayUIService : IPayUIService {

    private val tag: String = "PayUIService"
    private val payFailedTimeKey = "pay_failed_time"

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Mirrors rechargeGuideResp for observers. It is set to null on a load failure, on kick-out
     * and on logout, so observers must handle null values.
     */
    private var rechargeConfigLiveData = SafeLiveData<GirgirRevenue.GetRechargeGuideResp>()

    /**
     * Holds the last recharge guide response. getProductItemList reads it for the page template
     * id. showChargeDialog reads it to choose H5 or a native dialog and to pick the first-recharge
     * variant.
     */
    private var rechargeGuideResp: GirgirRevenue.GetRechargeGuideResp? = null

    /**
     * Holds a serialized free-prize payload that was held back because a video chat activity was
     * on top. onActivityResume shows it and clears it once a non-video-chat activity resumes.
     */
    private var pendingFreePrizeBytes: ByteArray? = null

    /**
     * Result code of the last guide load: the response's code on success, or the error code on
     * failure. showChargeDialog treats 0 as success when it reports the server result event.
     */
    private var chargeConfigCode = 0

    /**
     * Trace id shared by the revenue trace events. Each generateRevenueTraceId call replaces it,
     * so every event reported afterwards joins the new trace.
     */
    private var revenueTraceId = ""

    private val successStatus = "Success"
    private val failStatus = "Fail"

    /**
     * Holds the last UserAccount received by getUserAccount. A failed query leaves it unchanged.
     */
    private val userAccountLiveData = SafeLiveData<UserAccount>()

    // -1 means the diamond balance has not been loaded yet
    private val diamondAccountFlow = MutableStateFlow(-1L)

    /**
     * Guards init so the bus subscription and the SDK setup happen at most once.
     */
    private var inited: Boolean = false

    /**
     * Set when pay starts a charge order and cleared by onWalletActivityResume. isInPayProcess
     * also expires it 60 s after payStartTime.
     */
    private var inPayProcess: Boolean = false
    private var payStartTime = 0L

    /**
     * Created on first use and never cancelled in this class, so coroutines launched on it run on
     * the main dispatcher for as long as the service lives.
     */
    private val mScope by lazy { MainScope() }
    /**
     * Server response code that marks a charge order as created in orderToPay.
     */
    private val successCode = 1

    private val defaultTimeout = 200

    /**
     * Requests an agency pay URL over HTTP and reports it on the main thread. The body is JSON
     * holding only the uid. The sign is an MD5 of a fixed prefix followed by that JSON, so any
     * change to the body changes the sign. If the HTTP service, the created client or the deferred
     * is missing, the method returns without calling the callback at all.
     */
    override suspend fun getAgencyPayUrl(callback: ITurnOverResult<String>?) {
        val url = PayUrlConfig.getAgencyPayUrl()
        LogUtil.info(tag, "getAgencyPayUrl,url:$url")
        val dataJson = JSONObject()
        // A failure to add the uid is swallowed, which leaves the body as an empty JSON object.
        TryCatchUtils.tryCatch({ dataJson.put("uid", AccountHelper.getUid()) }, { })
        val data = dataJson.toString()

        val sign = tv.athena.util.crypto.MD5Utils.getMD5String("YOUR_SIGN_SALT$data")
        val debugKey = Auth.getTicket("")
        LogUtil.info(tag, "getAgencyPayUrl data=$data")
        val service = ServiceHub.getService(IHttpService::class.java) ?: return
        val payService = service.create(IPayHttpService::class.java) ?: return
        val deferred = payService.getAgencyPayUrl(url, "YOUR_APP_ID", sign, data, debugKey, "1") ?: return
        try {
            val value = deferred.await()
            LogUtil.info(tag, " getAgencyPayUrl result=$value data=$data")
            // Success needs code 1 and a non-empty agencyPayUrl. Every other outcome, including an
            // exception thrown by await, becomes onFail(-1, null).
            if (value != null && value.code == 1) {
                val resultData = value.data
                if (resultData != null && !TextUtils.isEmpty(resultData.agencyPayUrl)) {
                    // Callbacks always run on Dispatchers.Main, whatever dispatcher the caller
                    // suspends on.
                    withContext(Dispatchers.Main) {
                        callback?.onSuccess(resultData.agencyPayUrl ?: "")
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        callback?.onFail(-1, null)
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    callback?.onFail(-1, null)
                }
            }
        } catch (e: Exception) {
            LogUtil.errorWithCause(tag, "getAgencyPayUrl error", e)
            LogUtil.info(tag, "getAgencyPayUrl error=${e.localizedMessage}")
            withContext(Dispatchers.Main) {
                callback?.onFail(-1, null)
            }
        }
    }

    /**
     * Returns the shared balance flow and, while it still holds -1, starts a fetch on mScope.
     * Every call made before the first balance arrives launches another fetch. A failed fetch, or
     * an account list without currency 58, leaves -1 in place.
     */
    override fun getDiamondAccountStateFlow(): StateFlow<Long> {
        if (diamondAccountFlow.value == -1L) {
            mScope.launch {
                getUserAccount()
            }
        }
        return diamondAccountFlow
    }

    /**
     * Fetches the recharge product list and maps the server configs to ProductInfo. When the
     * cached guide config has a template id, it is sent in expand; for example, id 7 gives
     * {"pageTemplateId": "7"}. Begin and result trace events bracket the request, and the caller's
     * callback runs before the result event is reported.
     */
    override fun getProductItemList(callback: ITurnOverResult<ProductListResult>) {
        // 58: diamond currency, 2024: recharge channel
        val data = ProductListRequest().apply {
            this.currencyType = 58
            this.usedChannel = 2024
        }
        // let is called on a nullable receiver without ?., so the block also runs when no config
        // is cached; isNullOrEmpty handles that case.
        rechargeGuideResp?.rechargeConfig?.templateId.let {
            if (!it.isNullOrEmpty()) {
                data.expand = "{\"pageTemplateId\": \"$it\"}"
            }
        }
        LogUtil.info(tag, "getProductItemList start currencyType" + data.currencyType + ",usedChannel" + data.usedChannel)
        LogUtil.info(tag, "getProductItemList currencyType" + data.currencyType + ", " +
                "usedChannel" + data.usedChannel + "expand" + data.expand)

        reportRevenueEvent(
                TraceInfo(
                        "event_act_revenue_request_begin",
                        AccountHelper.getUid(),
                        revenueTraceId,
                        time = System.currentTimeMillis()
                )
        )
        // revenueTraceId is read when the request is made, so the trace opened by the latest
        // generateRevenueTraceId call applies.
        Turnover.getService().getChargeCurrencyConfig(revenueTraceId, data,
            object : ISuccess<ProductListResponse> {
                override fun onSuccess(response: ProtocolResponse<ProductListResponse>) {
                    LogUtil.info(tag, "getProductItemList onSuccess response:$response")

                    val confList = response.message.confList
                    // A null confList becomes an empty list, so callers see a success with no
                    // products rather than a failure.
                    callback.onSuccess(ProductListResult(
                        response.message.code,
                        if (confList == null) ArrayList() else toProductInfoList(confList)
                    ))

                    reportRevenueEvent(
                            TraceInfo(
                                    "event_act_revenue_request_result",
                                    AccountHelper.getUid(),
                                    revenueTraceId,
                                    time = System.currentTimeMillis(),
                                    code = 0,
                                    status = successStatus
                            )
                    )
                }
            },
            object : IFail {
                override fun onFail(failResult: FailResult, ex: Exception?) {
                    LogUtil.info(tag, "getProductItemList onFail failResult:failResult ex:${ex?.message}")
                    // The caller receives failCode and failMessage, while the trace event records
                    // errorCode.
                    callback.onFail(failResult.failCode, failResult.failMessage)
                    reportRevenueEvent(
                        TraceInfo(
                            "event_act_revenue_request_result",
                            AccountHelper.getUid(),
                            revenueTraceId,
                            time = System.currentTimeMillis(),
                            code = failResult.errorCode,
                            status = failStatus
                        )
                    )
                }
            })
    }

    /**
     * Starts a reload when forced or when nothing is cached, then returns the cached field. The
     * return value reflects the reload only if the repository answers before getRechargeGuide
     * returns. Otherwise callers get the previous value, possibly null, and see the update through
     * getRechargeConfigLiveData.
     */
    override fun getRechargeConfig(needUpdate: Boolean?): GirgirRevenue.GetRechargeGuideResp? {
        if (needUpdate == true || rechargeGuideResp == null) {
            RechargeGuideRepository
                .getRechargeGuide(object : IDataCallback<GirgirRevenue.GetRechargeGuideResp> {
                    // A failure clears the cache as well. Later getRechargeConfig calls then
                    // reload, and showChargeDialog sees no config: no H5 jump and no
                    // first-recharge dialog.
                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        chargeConfigCode = errorCode
                        rechargeGuideResp = null
                        rechargeConfigLiveData.value = null
                    }

                    override fun onDataLoaded(result: GirgirRevenue.GetRechargeGuideResp) {
                        rechargeGuideResp = result
                        chargeConfigCode = result.code
                        rechargeConfigLiveData.value = result
                    }
                })
        }
        return rechargeGuideResp
    }

    /**
     * Suspends until the Turnover account query answers. Success resumes with the message. Failure
     * resumes with null instead of throwing, so callers must check for null. The continuation is
     * reached through ContinuationHolder rather than captured directly.
     */
    override suspend fun getUserAccount(): UserAccount? = suspendCancellableCoroutine { continuation ->
        val holder = ContinuationHolder<UserAccount?>(continuation)
        val data = UserAccountRequest().apply {
            this.usedChannel = 2012
        }

        Turnover.getService().getUserAccount(data,
                object : ISuccess<UserAccount> {
                    override fun onSuccess(response: ProtocolResponse<UserAccount>) {
                        LogUtil.info(tag, "getUserAccount result:${response.message}")
                        // The continuation resumes before the LiveData and the balance flow are
                        // updated.
                        holder.getContinuation()?.resumeWith(Result.success(response.message))
                        userAccountLiveData.value = response.message
                        // Only the account whose currencyType is 58 feeds the balance flow.
                        // Without one, the flow keeps its old value, which stays -1 if nothing was
                        // ever loaded.
                        response.message?.let { resp ->
                            val diamondAccount = resp.accountList.firstOrNull { account ->
                                account.currencyType == 58
                            } ?: return@let
                            // The flow write is posted to mScope, so it happens on the main
                            // dispatcher after this callback returns.
                            mScope.launch {
                                diamondAccountFlow.value = diamondAccount.amount
                            }
                        }
                    }
                },
                object : IFail {
                    override fun onFail(failResult: FailResult, ex: Exception?) {
                        LogUtil.info(tag, "getUserAccount onFail failResult:$failResult")
                        holder.getContinuation()?.resumeWith(Result.success(null))
                    }
                })
    }

    /**
     * Builds the same request as getProductItemList, but the channel depends on vipType: 1 sends
     * 2014 and any other value sends 2013. No template id and no trace events are attached,
     * although revenueTraceId is still passed to the SDK.
     */
    override fun getVipItemList(vipType: Int, result: ITurnOverResult<ProductListResult>) {
        val data = ProductListRequest().apply {
            this.currencyType = 58
            this.usedChannel = if (vipType == 1) {
                2014
            } else {
                2013
            }
        }

        LogUtil.info(tag, "getVipItemList start currencyType" + data.currencyType + ",usedChannel" + data.usedChannel + " vipType " + vipType)

        Turnover.getService().getChargeCurrencyConfig(revenueTraceId, data,
                object : ISuccess<ProductListResponse> {
                    override fun onSuccess(response: ProtocolResponse<ProductListResponse>) {
                        LogUtil.info(tag, "getVipProductItemList onSuccess response:$response")
                        val confList = response.message.confList
                        result.onSuccess(
                                ProductListResult(
                                        response.message.code,
                                        if (confList == null) ArrayList() else toProductInfoList(confList)
                                )
                        )
                    }
                },

                object : IFail {
                    override fun onFail(failResult: FailResult, ex: Exception?) {
                        LogUtil.info(tag, "getVipProductItemList onFail failResult:$failResult ex:${ex?.message}")
                        result.onFail(failResult.failCode, failResult.failMessage)
                    }
                })
    }

    override fun init() {
        if (inited) {
            return
        }
        inited = true
        Sly.subscribe(this)
        initSdk()
    }

    /**
     * True only when AppManager reports an IncomeActivity as the current activity.
     */
    override fun isInIncomeActivity(): Boolean {
        val activity = AppManager.getCurrentActivity()
        return activity != null && activity is IncomeActivity
    }

    /**
     * A flag left set expires after 60000 ms. With payStartTime t, the result is true at t+30 s
     * and false from t+60 s, even if onWalletActivityResume never cleared the flag.
     */
    override fun isInPayProcess(): Boolean {
        val res = inPayProcess && System.currentTimeMillis() - payStartTime < 60000L
        LogUtil.info(tag, "isInPayProcess $res")
        return res
    }

    override fun isInWalletActivity(): Boolean {
        val activity = AppManager.getCurrentActivity()
        return activity != null && activity is WalletActivity
    }

    /**
     * Delivers award dialogs that onFirstChargeAwardUnicast deferred. On each resume, a pending
     * first-charge unicast is shown on the resumed activity and cleared. A pending free prize is
     * shown only when the resumed activity is not a video chat activity, and it stays pending
     * while IVideoChatService is unavailable.
     */
    @MessageBinding
    fun onActivityResume(event: ActivityEvent) {
        if (event.status == ActivityStatus.OnResume) {
            firstChargeUniCast?.let { unicast ->
                val activity = event.activity
                LogUtil.info(tag, "show first charge award dialog on activity $activity resume.")
                FirstChargeAwardDialog.newInstance(unicast).show(activity)
                firstChargeUniCast = null
            }
            pendingFreePrizeBytes?.let { bytes ->
                val iVideoChatService = ServiceHub.getService(IVideoChatService::class.java)
                iVideoChatService?.let {
                    // The field is cleared before show, so each payload is shown at most once.
                    if (!it.isVideoChatActivity(event.activity)) {
                        pendingFreePrizeBytes = null
                        FreePrizeDialog.newInstance(bytes).show(event.activity)
                    }
                }
            }
        }
    }

    /**
     * First-charge award waiting for an activity. onFirstChargeAwardUnicast sets it, and it is
     * cleared as soon as its dialog is shown.
     */
    private var firstChargeUniCast: FindYouMission.FirstChargeUniCast? = null

    /**
     * Handles two server unicasts, told apart by function name and server name. A first-charge
     * award is parsed, stored, and shown at once on the top fragment activity if there is one, or
     * else left for onActivityResume. A charge-prize unicast first refreshes the IM side, then
     * shows the free-prize dialog or parks its bytes when a video chat activity is on top or the
     * video chat service is missing.
     */
    @MessageBinding
    fun onFirstChargeAwardUnicast(unicast: ServiceUnicastEvent) {
        if ("FirstChargeUniCast" == unicast.functionName && "findYouMission" == unicast.serverName) {
            val firstChargeUnicast =
                FindYouMission.FirstChargeUniCast.parseFrom(unicast.data)
            val info = "" + firstChargeUnicast.prizeToast
            LogUtil.info(tag,
                "onFirstChargeAwardUnicast() content: $info. isBackground" + AppManager.isBackground())
            // The award is stored before the show attempt, so it survives when there is no top
            // activity.
            firstChargeUniCast = firstChargeUnicast
            AppManager.getTopFragmentActivity()?.let { top ->
                FirstChargeAwardDialog.newInstance(firstChargeUnicast)
                    .showWithTag(top, "FirstChargeAwardDialog")

                firstChargeUniCast = null
            }
        } else if ("chargeEventGivenPrizeUniCast" == unicast.functionName && "findYouYrpcMission" == unicast.serverName) {
            LogUtil.info(tag, "chargeEventGivenPrizeUniCast findYouYrpcMission ")

            val iIMChatService = ServiceHub.getService(IIMChatService::class.java)
            iIMChatService?.updateWhenRevcFreePrize()

            // When there is no top fragment activity, the prize payload is neither shown nor
            // stored.
            AppManager.getTopFragmentActivity()?.let { top ->
                val iVideoChatService = ServiceHub.getService(IVideoChatService::class.java)
                if (iVideoChatService != null && !iVideoChatService.isVideoChatActivity(top)) {
                    FreePrizeDialog.newInstance(unicast.data).show(top)
                } else {
                    pendingFreePrizeBytes = unicast.data
                    LogUtil.info(tag, "chargeEventGivenPrizeUniCastDelay delay show")
                }
            }
        }
    }

    /**
     * Clears the pay-process flag and its start time, which ends the window that isInPayProcess
     * reads.
     */
    override fun onWalletActivityResume() {
        LogUtil.info(tag, "onWalletActivityResume")
        payStartTime = 0
        inPayProcess = false
    }

    /**
     * Drops the cached guide config and any parked free prize, so the next session reloads them.
     * The first-charge award and the balance flow are left as they are.
     */
    @MessageBinding
    fun onKickOutEvent(event: KickOutEvent) {
        rechargeGuideResp = null
        rechargeConfigLiveData.value = null
        pendingFreePrizeBytes = null
    }

    @MessageBinding
    fun onLogoutEvent(event: LogoutEvent) {
        rechargeGuideResp = null
        rechargeConfigLiveData.value = null
        pendingFreePrizeBytes = null
    }

    /**
     * Reacts to the server's currency-charge unicast. A payload that fails to parse is logged and
     * ignored. Otherwise the guide config is reloaded after a 1000 ms delay, ChargeSucEvent is
     * posted, and a ship-balance trace event is built from the traceId and orderId in the
     * message's expand JSON.
     */
    @MessageBinding
    fun onPayConsumeConfirmEvent(event: ServiceUnicastEvent) {
        if ("TurnoverPbUnicast" == event.serverName && "CurrencyCharge" == event.functionName) {
            // runCatching turns any parse exception into null, and the elvis branch then logs and
            // returns.
            val currencyChargeMessage = kotlin.runCatching {
                MessageNano.mergeFrom(CurrencyChargeMessage(), event.data)
            }.getOrNull() ?: run {
                LogUtil.info(tag, "充值失败！")
                return
            }
            LogUtil.info(tag, "充值广播成功！CurrencyChargeMessage:value = $currencyChargeMessage")

            // The reload runs on mScope one second later and does not hold up the ChargeSucEvent
            // post.
            mScope.launch {
                delay(1000)
                getRechargeConfig(true)
            }

            Sly.post(ChargeSucEvent())

            // Bad expand JSON only skips the trace report, since ChargeSucEvent has already been
            // posted. Missing keys are reported as empty strings because optString is used.
            try {
                val jsonObject = JSONObject(currencyChargeMessage.expand)
                reportRevenueEvent(
                    TraceInfo(
                        "event_ship_balance_result",
                        AccountHelper.getUid(),
                        jsonObject.optString("traceId"),
                        time = System.currentTimeMillis(),
                        status = successStatus,
                        orderId = jsonObject.optString("orderId")
                    )
                )
            } catch (e: Exception) {
                LogUtil.errorMessage(tag, "handlePayConsumeConfirmEvent error:$e")
            }
        }
    }

    /**
     * Places a diamond charge order after a real-identity check. It returns silently for a
     * finishing activity, a null productId, or an empty productId with Google Play. The order is
     * built only in the verify callback. A failed check calls showGiftDialogCallback instead. A
     * passed check marks the pay process as started and hands the request to orderToPay with
     * reporting on. If IBizSwitchService gives no verifier, no order is placed and no callback
     * fires.
     */
    override fun pay(
        activity: Activity,
        payType: PayType,
        info: ProductInfo,
        chargeSource: ChargeSource,
        callback: IPayCallback<String>?,
        expandMap: Map<String, Any>?,
        reportType: String,
        showGiftDialogCallback: (() -> Unit)?
    ) {
        if (activity.isFinishing) {
            return
        }
        val productId = info.productId
        if (productId == null) {
            LogUtil.info(tag, "pay fail,info == null")
            return
        }
        // An empty productId is accepted for every other pay type; only Google Play rejects it.
        if (TextUtils.isEmpty(productId) && payType == PayType.GOOGLE_PLAY) {
            LogUtil.info(tag, "pay fail,info.productId == null")
            return
        }

        var realIdentifySwitchVerify: IRealIdentifySwitchVerify? =
            ServiceHub.getService(IBizSwitchService::class.java)?.createRealIdentifySwitchVerify()
        realIdentifySwitchVerify?.setVerifyCompleteCallback { passed ->
            LogUtil.info(
                tag,
                "setVerifyCompleteCallback $passed, currentThread: ${Thread.currentThread()}"
            )
            realIdentifySwitchVerify = null
            if (!passed) {
                showGiftDialogCallback?.invoke()
                return@setVerifyCompleteCallback
            }
            setInPayProcess(true)
            setPayStartTime(System.currentTimeMillis())
            val request = ChargeCurrencyRequest().apply {
                this.payMethod = payType.method
                this.payChannel = payType.channel
                this.currencyType = 58
                this.usedChannel = 2024
                this.cid = info.cid
                this.srcAmount = info.srcAmount.toDouble()
                // Caller extras go in first and the common params second, so on a key clash the
                // common value wins.
                val map = LinkedHashMap<String, Any>()
                expandMap?.let { map.putAll(it) }
                map.putAll(PayExpandParams.getCommonParams())
                this.expand = JsonUtils.toJson(map)
            }
            // traceId stays null here, so the status reports use the revenue trace id from the
            // registered IPayUIService. getContext()!! throws if ContextHolder has no context.
            orderToPay(
                activity,
                appVersion = tv.athena.util.AppInfoUtil.getAppInfo(ContextHolder.getContext()!!).versionName(),
                request = request,
                productId = productId,
                reportType = reportType,
                reportEnabled = true,
                callback = callback
            )
        }
        // startVerify(1) leads to the callback above, which is the only place the order path is
        // entered.
        realIdentifySwitchVerify?.startVerify(1)
    }

    /**
     * Subscription variant of pay, gated by startVerify(2). The order is flagged isSubscription,
     * uses the VIP channel chosen from vipType, carries only the common expand params, and runs
     * with reporting off and no trace id. A loading indicator covers the request on the top
     * activity. Failures pass through onPayFail, which shows a toast or dialog, before they reach
     * the caller. A failed verification only logs and returns.
     */
    override fun payAndVipSubscript(
        activity: Activity, payType: PayType, info: ProductInfo, chargeSource: ChargeSource, vipType: Int, callback: IPayCallback<String>
    ) {
        if (activity.isFinishing) {
            return
        }
        if (TextUtils.isEmpty(info.productId) && payType == PayType.GOOGLE_PLAY) {
            LogUtil.info(tag, "payAndSubscript fail,info.productId == null$info")
            return
        }
        var realIdentifySwitchVerify: IRealIdentifySwitchVerify? =
            ServiceHub.getService(IBizSwitchService::class.java)?.createRealIdentifySwitchVerify()
        realIdentifySwitchVerify?.setVerifyCompleteCallback {
            LogUtil.info(tag, "payAndSubscript payAndSubscript")
            realIdentifySwitchVerify = null

            if (!it) {
                LogUtil.info(tag, "setVerifyCompleteCallback false")
                return@setVerifyCompleteCallback
            }
            val topActivity = AppManager.getTopActivity()
            LoadingDialogUtil.showLoading(topActivity, 10000L, false)
            // Only onFail and onSuccess hide the loading indicator and reach the caller. Start and
            // status updates are logged and not forwarded.
            val payCallback = object : IPayCallback<String> {
                override fun onFail(code: Int, failReason: String, cb: PayCallBackBean?) {
                    LoadingDialogUtil.hideLoading(topActivity)
                    LogUtil.info(tag, "callback onFail code:$code, failReason:$failReason, cb:$cb")
                    onPayFail(payType, code, failReason)
                    callback.onFail(code, failReason, cb)
                }

                override fun onPayStart() {
                    LogUtil.info(tag, "onPayStart ")
                }

                override fun onPayStatus(status: PurchaseStatus, cb: PayCallBackBean?) {
                    LogUtil.info(tag, "onPayStatus purchaseStatus:$status,cb:$cb")
                }

                override fun onSuccess(result: String, cb: PayCallBackBean?) {
                    LoadingDialogUtil.hideLoading(topActivity)
                    LogUtil.info(tag, "onSuccess result:$result,cb:$cb")
                    callback.onSuccess(result, cb)
                }
            }

            val request = ChargeCurrencyRequest().apply {
                this.payMethod = payType.method
                this.payChannel = payType.channel
                this.currencyType = 58
                this.usedChannel =
                    if (vipType == 1) {
                        2014
                    } else {
                        2013
                    }
                this.cid = info.cid
                this.isSubscription = true
                this.srcAmount = info.srcAmount.toDouble()
                val expandMap = mutableMapOf<String, String>()
                expandMap.putAll(PayExpandParams.getCommonParams())
                val jsonStr = JsonUtils.toJson(expandMap)
                this.expand = jsonStr
            }
            LogUtil.info(tag, "payAndSubscript start activity" + activity + ",payType" + payType + ",info" + info + ",useChannel" + request.usedChannel + ",expandMap" + request.expand + " srcAmount" + info.srcAmount)

            // The positional arguments follow orderToPay's order: null trace id, app version,
            // request, productId, empty reportType, reporting off, the wrapping callback, and no
            // expand map.
            orderToPay(
                activity,
                null,
                tv.athena.util.AppInfoUtil.getAppInfo(ContextHolder.getContext()!!).versionName(),
                request,
                info.productId,
                "",
                false,
                payCallback,
                null
            )
        }
        realIdentifySwitchVerify?.startVerify(2)
    }

    /**
     * Pays through WeChat Pay for the first listed product priced at or above targetPrice. It
     * opens a new trace, reports entrance and server request and result events, then loads the
     * product list. An empty list, or no product reaching the target, ends silently without
     * calling callback. The gift-dialog callback passed to pay only hides the loading indicator.
     */
    override fun payForTargetPrice(activity: Activity?, targetPrice: Int, callback: IPayCallback<String>?) {
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            LogUtil.info(tag, "payForTargetPrice with invalid activity $activity.")
            return
        }
        // The trace id generated here is used for the three events below and is read back from
        // getRevenueTraceId when the product is chosen.
        ServiceHub.getService(IPayUIService::class.java)?.let { payUIService ->
            val traceId = payUIService.generateRevenueTraceId()
            val uid = AccountHelper.getUid()
            payUIService.reportRevenueEvent(
                TraceInfo(
                    "event_entrance_request",
                    uid,
                    traceId,
                    whereFrom = IPaySource.CALL_CHAT_NOT_ENOUGH.value.toString(),
                    time = System.currentTimeMillis()
                )
            )

            payUIService.reportRevenueEvent(
                TraceInfo(
                    "event_act_server_request",
                    uid,
                    traceId,
                    time = System.currentTimeMillis()
                )
            )

            payUIService.reportRevenueEvent(
                TraceInfo(
                    "event_act_server_result",
                    uid,
                    traceId,
                    time = System.currentTimeMillis(),
                    code = 0,
                    status = successStatus
                )
            )
        }
        getProductItemList(object : ITurnOverResult<ProductListResult> {
            override fun onSuccess(result: ProductListResult) {
                val productList = result.productInfoList
                if (productList.isNullOrEmpty()) {
                    LogUtil.info(tag, "payForTargetPrice invoke from empty price list, ignored.")
                    return
                }
                // For example, amounts 6, 30 and 98 with target 15 pick the 30 product, while
                // target 200 picks nothing.
                val targetItem = findProductInfo(targetPrice, productList)
                LogUtil.info(tag, "findProductInfo got product $targetItem.")
                if (targetItem != null) {
                    ServiceHub.getService(IPayUIService::class.java)?.let { payUIService ->
                        val traceId = payUIService.getRevenueTraceId()
                        val uid = AccountHelper.getUid()
                        payUIService.reportRevenueEvent(
                            TraceInfo(
                                "21801-0001",
                                uid,
                                traceId,
                                time = System.currentTimeMillis(),
                                clickArea = "quickpopup",
                                duration = 0L
                            )
                        )

                        payUIService.reportRevenueEvent(
                            TraceInfo(
                                "52005-0007",
                                uid,
                                traceId,
                                time = System.currentTimeMillis(),
                                clickArea = "quickpopup",
                                channel = "weixin",
                                eventExpand = "{\"isdefault\": true,\"productId\": \"${targetItem.productId}\",\"amount\": ${targetItem.srcAmount}}",
                                bizCode = targetItem.cid.toString()
                            )
                        )
                    }
                    pay(activity, PayType.WECHAT_PAY, targetItem, ChargeSource.OTHER_CHARGE, callback, reportType = "quickpopup") {
                        LoadingDialogUtil.hideLoading(activity)
                    }
                }
            }

            // A failed list fetch hides the loading indicator only while the activity is alive,
            // and it does not notify callback.
            override fun onFail(i: Int, msg: String?) {
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                LoadingDialogUtil.hideLoading(activity)
            }
        })
    }

    /**
     * Charges the configured default amount, defaultChargeAmount1, or 15 when the config is
     * missing, through payForTargetPrice while a loading indicator is shown. The wrapper hides the
     * indicator on success or failure and forwards all four pay events to the caller.
     */
    override fun quickCharge(activity: Activity?, callback: IPayCallback<String>?) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            LogUtil.info(tag, "quickCharge with invalid activity $activity.")
            return
        }

        val redId = AppConfigV2.getConfig(AppConfigKey.RECHARGE_CONFIG, RechargeConfig::class.java)?.defaultChargeAmount1 ?: 15
        LoadingDialogUtil.showLoading(activity, 10000L, false)
        payForTargetPrice(activity, redId, object : IPayCallback<String> {
            override fun onFail(code: Int, failReason: String, cb: PayCallBackBean?) {
                LoadingDialogUtil.hideLoading(activity)
                callback?.onFail(code, failReason, cb)
            }

            override fun onPayStart() {
                callback?.onPayStart()
            }

            override fun onPayStatus(status: PurchaseStatus, cb: PayCallBackBean?) {
                callback?.onPayStatus(status, cb)
            }

            override fun onSuccess(result: String, cb: PayCallBackBean?) {
                LoadingDialogUtil.hideLoading(activity)
                callback?.onSuccess(result, cb)
            }
        })
    }

    /**
     * Logs the event only in debuggable builds, then hands it to the Turnover trace report.
     * Nothing is sent when there is no trace report.
     */
    override fun reportRevenueEvent(traceInfo: TraceInfo) {
        if (AppContextHolder.isDebuggable) {
            LogUtil.debug(tag, "==>traceInfo:$traceInfo")
        }
        getTraceReport()?.doReport(traceInfo)
    }

    /**
     * Turns a purchase status into one trace event. PAY_START becomes a channel request begin,
     * PAY_CANCEL a channel cancel with payResult -2, PAY_SUCCESS and PAY_FAIL a channel payment
     * result, and ORDER_SUCCESS and ORDER_FAIL an order result; other statuses report nothing. The
     * trace id is sourceId, or else the registered service's revenue trace id. The order id
     * defaults to 0, and the channel label is weixin when isWeixin and zfb otherwise.
     */
    override fun reportRevenueEventOnPayStatus(
        isWeixin: Boolean,
        type: String,
        purchasestatus: PurchaseStatus,
        cb: PayCallBackBean?,
        sourceId: String?,
        attachUid: String?
    ) {
        LogUtil.info(tag, "onPayStatus purchasestatus:$purchasestatus payCallBackBean:$cb")
        when (purchasestatus) {
            PurchaseStatus.PAY_START -> {
                ServiceHub.getService(IPayUIService::class.java)?.let { payUIService ->
                    val traceId = sourceId ?: payUIService.getRevenueTraceId()
                    val orderId = cb?.orderId ?: "0"
                    payUIService.reportRevenueEvent(
                        TraceInfo(
                            "event_act_channel_request_begin",
                            AccountHelper.getUid(),
                            traceId,
                            time = System.currentTimeMillis(),
                            orderId = orderId,
                            channel = if (isWeixin) "weixin" else "zfb",
                            clickArea = type,
                            anchorUid = attachUid ?: ""
                        )
                    )
                }
            }
            PurchaseStatus.PAY_CANCEL -> {
                ServiceHub.getService(IPayUIService::class.java)?.let { payUIService ->
                    val traceId = sourceId ?: payUIService.getRevenueTraceId()
                    val orderId = cb?.orderId ?: "0"
                    payUIService.reportRevenueEvent(
                        TraceInfo(
                            "event_act_channel_cancel",
                            AccountHelper.getUid(),
                            traceId,
                            time = System.currentTimeMillis(),
                            orderId = orderId,
                            channel = if (isWeixin) "weixin" else "zfb",
                            payResult = "-2",
                            anchorUid = attachUid ?: ""
                        )
                    )
                }
            }
            PurchaseStatus.PAY_SUCCESS -> {
                ServiceHub.getService(IPayUIService::class.java)?.let { payUIService ->

                    val orderId = cb?.orderId ?: "0"
                    val channel = if (isWeixin) "weixin" else "zfb"
                    val defAttachUid = attachUid ?: ""
                    val traceId = sourceId ?: payUIService.getRevenueTraceId()
                    // The channel's resultCode, or 0 when no bean arrived, is reported as code.
                    val payStage = cb?.resultCode ?: 0
                    payUIService.reportRevenueEvent(
                        TraceInfo(
                            "event_act_channel_payment_result",
                            AccountHelper.getUid(),
                            traceId,
                            time = System.currentTimeMillis(),
                            orderId = orderId,
                            channel = channel,
                            anchorUid = defAttachUid,
                            status = successStatus,
                            code = payStage,
                            orderStatus = successStatus
                        )
                    )
                }
            }
            PurchaseStatus.PAY_FAIL -> {
                ServiceHub.getService(IPayUIService::class.java)?.let { payUIService ->
                    val orderId = cb?.orderId ?: "0"
                    val traceId = sourceId ?: payUIService.getRevenueTraceId()
                    val channel = if (isWeixin) "weixin" else "zfb"
                    val defAttachUid = attachUid ?: ""
                    val payStage = cb?.resultCode ?: 0
                    payUIService.reportRevenueEvent(
                        TraceInfo(
                            "event_act_channel_payment_result",
                            AccountHelper.getUid(),
                            traceId,
                            time = System.currentTimeMillis(),
                            orderId = orderId,
                            channel = channel,
                            anchorUid = defAttachUid,
                            code = payStage,
                            status = failStatus,
                            orderStatus = failStatus
                        )
                    )
                }
            }
            PurchaseStatus.ORDER_SUCCESS -> {
                ServiceHub.getService(IPayUIService::class.java)?.let { payUIService ->
                    val traceId = sourceId ?: payUIService.getRevenueTraceId()
                    val orderId = cb?.orderId ?: "0"
                    payUIService.reportRevenueEvent(
                        TraceInfo(
                            "event_act_order_result",
                            AccountHelper.getUid(),
                            traceId,
                            time = System.currentTimeMillis(),
                            orderId = orderId,
                            status = successStatus
                        )
                    )
                }
            }
            PurchaseStatus.ORDER_FAIL -> {
                ServiceHub.getService(IPayUIService::class.java)?.let { payUIService ->
                    val traceId = sourceId ?: payUIService.getRevenueTraceId()
                    val orderId = cb?.orderId ?: "0"
                    payUIService.reportRevenueEvent(
                        TraceInfo(
                            "event_act_order_result",
                            AccountHelper.getUid(),
                            traceId,
                            time = System.currentTimeMillis(),
                            orderId = orderId,
                            status = failStatus
                        )
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Starts a payment directly on a pay channel with a URL the caller already has, skipping the
     * server order step in orderToPay. ALI_PAY uses the Ali method, and every other PayType uses
     * WeChat. Failures are normalized: a null reason becomes a fixed failure text, and a null bean
     * becomes a PAY_FAIL bean with order id 0.
     */
    override fun requestPay(
        act: Activity,
        payType: PayType,
        payUrl: String?,
        url: String?,
        extra: String?,
        outerCallback: IPayCallback<PurchaseInfo>?
    ) {
        val reqChannel = if (payType == PayType.ALI_PAY) Turnover.getAliPay()
            else Turnover.getWechatPay()
        val callback = object : IPayCallback<PurchaseInfo> {
            override fun onFail(
                code: Int,
                failReason: String?,
                cb: PayCallBackBean?
            ) {
                LogUtil.info(tag, "onFail code:$code, failReason:$failReason, cb:$cb")
                outerCallback?.onFail(
                    code,
                    failReason ?: "充值失败",
                    cb ?: PayCallBackBean(
                        "0",
                        purchaseStatus = PurchaseStatus.PAY_FAIL
                    )
                )
            }

            override fun onPayStart() {
                LogUtil.info(tag, "onPayStart ")
                outerCallback?.onPayStart()
            }

            override fun onPayStatus(
                status: PurchaseStatus,
                cb: PayCallBackBean?
            ) {
                LogUtil.info(tag, "onPayStatus status:$status cb:$cb")
                outerCallback?.onPayStatus(status, cb)
            }

            override fun onSuccess(result: PurchaseInfo?, cb: PayCallBackBean?) {
                LogUtil.info(tag, "onSuccess result:$result cb:$cb")
                outerCallback?.onSuccess(result, cb)
            }
        }
        // url and extra fill the slots where orderToPay passes the order id and expand, and
        // productId is null.
        reqChannel.requestPay(
            act,
            AccountHelper.getUid(),
            null as String?,
            payUrl,
            false,
            url,
            extra,
            callback
        )
    }

    /**
     * Opens the recharge entry for a source, either as an H5 page or as a native wallet dialog,
     * which it returns. It forces a guide-config reload and then reads whatever rechargeGuideResp
     * holds at that moment. A null activity returns null after the reload starts but before any
     * trace event. The H5 route, and a native route without IVideoChatService, also return null.
     */
    override fun showChargeDialog(
        activity: Activity?,
        payCallback: IPayCallback<String>?,
        showMoneyTips: Boolean?,
        cancelCallback: (() -> Unit)?,
        preHandlerCancelCallback: (() -> Boolean)?,
        attachUid: Long?,
        expandMap: Map<String, String>?,
        source: IPaySource,
        showGiftDialogCallback: Runnable?
    ): BaseDialog? {
        LogUtil.info(tag, "showChargeDialog source$source config$rechargeGuideResp")
        getRechargeConfig(true)
        val finalExpandMap = expandMap ?: hashMapOf<String, String>()
        val activity = activity ?: return null
        var chargeDialog: WalletDialog? = null

        // generateRevenueTraceId runs inside this first event, so the events after it read the
        // fresh revenueTraceId. Reordering these calls would split the trace.
        reportRevenueEvent(TraceInfo(
            "event_entrance_request",
            AccountHelper.getUid(),
            generateRevenueTraceId(),
            whereFrom = source.value.toString(),
            time = System.currentTimeMillis()
        ))
        reportRevenueEvent(
            TraceInfo(
                "event_act_server_request",
                AccountHelper.getUid(),
                revenueTraceId,
                time = System.currentTimeMillis()
            )
        )
        val quickJump = rechargeGuideResp?.rechargeConfig?.skipUrl?.let { it.length > 0 } == true
        // The H5 route needs a non-empty skipUrl and the CHARGE_USER_H5 switch to be on.
        if (quickJump && AppConfigV2.getBoolean(AppConfigKey.CHARGE_USER_H5)) {
            val basicH5Url = rechargeGuideResp?.rechargeConfig?.skipUrl
            // Only the query suffix is URL-encoded and appended. For example, source 3 with
            // template 7 appends %26from%3D3%26pageTemplateId%3D7 to skipUrl, and a null template
            // id appears as the text null.
            val finalJumpH5Url = basicH5Url + URLEncoder.encode("&from=${source.value}&pageTemplateId=${rechargeGuideResp?.rechargeConfig?.templateId}", "utf-8")
            LogUtil.info(tag, "showChargeDialog jumpUrl$finalJumpH5Url")
            ServiceHub.getService(IUriService::class.java)?.toSubWeb(finalJumpH5Url)
        } else {
            // The server result event reports chargeConfigCode from the last completed load.
            reportRevenueEvent(
                TraceInfo(
                    "event_act_server_result",
                    AccountHelper.getUid(),
                    revenueTraceId,
                    time = System.currentTimeMillis(),
                    code = chargeConfigCode,
                    status = chargeConfigCode.let { if (it == 0) successStatus else failStatus }
                )
            )
            val isFirst = rechargeGuideResp?.isFirstRecharge.orFalse()
            val iVideoChatService = ServiceHub.getService(IVideoChatService::class.java)
            iVideoChatService?.let {
                val isIn1v1Function = iVideoChatService.isIn1v1Function()
                val linkStatus = iVideoChatService.currentLinkStatus()
                val isNeedPayCharge = finalExpandMap.containsKey("money_not_enough")
                // VIDEOSPEEDDATING while the link is PRE gets the matching dialog. Inside 1v1, a
                // first recharge gets the first-recharge dialog, a money_not_enough request while
                // LIVING gets the balance dialog with a countdown, and anything else gets the
                // plain wallet dialog. Outside 1v1 the choice is only first-recharge dialog or
                // plain wallet dialog.
                if (source == IPaySource.VIDEOSPEEDDATING && linkStatus == LinkStatus.PRE) {
                    chargeDialog = VideoMatchingChargeDialog()
                } else if (isIn1v1Function) {
                    chargeDialog = if (isFirst) {
                        FirstRechargeWalletDialog()
                    } else {
                        if (isNeedPayCharge && linkStatus == LinkStatus.LIVING) {
                            One2OneBalanceNotEnoughDialog().apply {
                                // countDownTime defaults to 0 when absent, and a non-numeric value
                                // makes toLong throw.
                                this.setCountDownTime((finalExpandMap["countDownTime"] ?: "0").toLong())
                            }
                        } else {
                            WalletDialog()
                        }
                    }
                } else {
                    chargeDialog = if (isFirst) {
                        FirstRechargeWalletDialog()
                    } else {
                        WalletDialog()
                    }
                }
                // The dialog's pay events are relayed one to one to payCallback, and the first
                // callback slot is passed null.
                chargeDialog?.setCallbacks(null, object : IPayCallback<String> {
                    override fun onSuccess(result: String, cb: PayCallBackBean?) {
                        payCallback?.onSuccess(result, cb)
                    }

                    override fun onPayStatus(status: PurchaseStatus, cb: PayCallBackBean?) {
                        payCallback?.onPayStatus(status, cb)
                    }

                    override fun onPayStart() {
                        payCallback?.onPayStart()
                    }

                    override fun onFail(code: Int, failReason: String, cb: PayCallBackBean?) {
                        payCallback?.onFail(code, failReason, cb)
                    }
                }, showMoneyTips, cancelCallback, preHandlerCancelCallback, attachUid ?: 0L, source)
                // show is posted with runOnUiThread, so when this runs off the main thread the
                // dialog may be returned before it is visible.
                activity.runOnUiThread {
                    chargeDialog?.show(activity)
                }
            }
            // Sends statistics event 21801/0001 with the gender (0 when unknown), the source
            // value, and 1 for a first recharge or 2 otherwise.
            var gender = 0
            ServiceHub.getService(IUserService::class.java)?.let { service ->
                gender = service.getCurrentUserInfo()?.gender ?: 0
            }
            val property = Property()
            property.putString("key1", gender.toString())
            property.putString("key2", source.value.toString())
            property.putString("key3", if (isFirst) "1" else "2")
            ServiceHub.getService(IHiido::class.java)?.sendEvent("21801", "0001", property)
        }
        return chargeDialog
    }

    /**
     * Pays for a fixed product taken from app config through IPayDiffService with source
     * FLIPPED_CHAT, picking the first-open product or the repeat product. A missing config shows
     * an error toast. If the product's expand JSON has isPayCharge set to true, the current IM
     * chat uid is added as targetUid. Any exception, including one from invalid expand JSON, is
     * logged and swallowed.
     */
    override fun showFlippedChatPayDialog(activity: Activity, isFirstOpen: Boolean) {
        try {
            LogUtil.info(tag, "showFlippedChatPayDialog is firstOpen:$isFirstOpen")
            val flipProduct = AppConfigV2.getConfig(
                AppConfigKey.IM_PAY_CHARGE_PRODUCT_INFO,
                ImPayChargeProductInfoData::class.java
            )
            if (flipProduct == null) {
                ToastUtils.showToastRes(com.dorvarex.girgir.revenue.R.string.revenue_get_product_info_error)
                LogUtil.info(tag, "showPayDialog() get product info error")
                return
            }
            val productInfo = if (isFirstOpen) flipProduct.firstOpen else flipProduct.nofirstOpen

            val expandMap = mutableMapOf<String, Any>()
            if (productInfo.expand != null) {
                val payChargeInfo = JSONObject(productInfo.expand)
                // contains is checked first because getBoolean throws for a missing key.
                if (productInfo.expand.contains("isPayCharge") && payChargeInfo.getBoolean("isPayCharge")) {
                    expandMap["isPayCharge"] = true
                    expandMap["targetUid"] =
                        ServiceHub.getService(IIMChatService::class.java)?.currentChatUid ?: 0L
                }
            }
            expandMap.putAll(PayExpandParams.getCommonParams())

            LogUtil.info(tag, "expandMap: $expandMap, params: $productInfo")

            ServiceHub.getService(IPayDiffService::class.java)?.let {
                val chargeSource = ChargeSource.ROOM_CHARGE
                val payCallBack = object : IPayCallback<String> {
                    override fun onPayStart() {
                        LogUtil.info(tag, "showFlippedChatPayDialog onPayStart")
                    }

                    override fun onSuccess(result: String, cb: PayCallBackBean?) {
                        LogUtil.errorMessage(tag, "showFlippedChatPayDialog success: $result,payCallBackBean:$cb")
                        ToastUtils.showToast(AppContextHolder.appContext.getString(com.dorvarex.girgir.revenue.R.string.revenue_charge_ok))
                    }

                    override fun onFail(code: Int, failReason: String, cb: PayCallBackBean?) {
                        LogUtil.errorMessage(tag, "showFlippedChatPayDialog onPayFail: code=$code, reason=$failReason, status:${cb?.purchaseStatus}")
                    }

                    override fun onPayStatus(status: PurchaseStatus, cb: PayCallBackBean?) {
                        LogUtil.errorMessage(tag, "showFlippedChatPayDialog onPayStatus: $status")
                    }
                }
                // The callbacks only log and show a success toast; nothing is reported back to the
                // caller.
                it.pay(activity, productInfo, chargeSource, payCallBack, expandMap, IPaySource.FLIPPED_CHAT)
            }
        } catch (ex: Exception) {
            LogUtil.info(tag, "showPayDialog :${ex.stackTrace}")
            ex.printStackTrace()
        }
    }

    /**
     * Opens IncomeActivity when forceShowIncome is true and WalletActivity otherwise. A null
     * activity does nothing.
     */
    override fun toChargePage(activity: Activity?, forceShowIncome: Boolean?) {
        if (activity == null) return
        val intent = Intent(
            activity,
            if (forceShowIncome == true) IncomeActivity::class.java else WalletActivity::class.java
        )
        activity?.startActivity(intent)
    }

    /**
     * A dialogType of 1 opens IncomeActivity with no source extra. Any other value opens
     * WalletActivity with the source value in the source extra. A null context does nothing.
     */
    override fun toWallActivity(context: Context?, dialogType: Int, source: IPaySource) {
        context?.let {
            val intent = Intent(context, if (dialogType == 1) IncomeActivity::class.java else WalletActivity::class.java)
            if (dialogType != 1) {
                intent.putExtra("source", source.value)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Creates a new trace id and makes it current for every later event. Without a trace report,
     * the id becomes an empty string.
     */
    override fun generateRevenueTraceId(): String {
        val traceId = getTraceReport()?.generateTraceId() ?: ""
        revenueTraceId = traceId
        return traceId
    }

    override fun getChargeConfigCode(): Int = chargeConfigCode

    override fun getRechargeConfigLiveData(): LiveData<GirgirRevenue.GetRechargeGuideResp> = rechargeConfigLiveData

    override fun getRevenueTraceId(): String = revenueTraceId

    override fun getUserAccountLiveData(): LiveData<UserAccount> = userAccountLiveData

    override fun isInit(): Boolean = inited

    /**
     * Passes the type unchanged to the revenue repository.
     */
    override fun reportPayDialogCancel(type: Int) {
        RechargeGuideRepository.reportPayDialogCancel(type)
    }

    /**
     * pay writes this together with setInPayProcess, and isInPayProcess measures its 60 s window
     * from this value.
     */
    fun setPayStartTime(i: Long) {
        payStartTime = i
    }

    fun setInPayProcess(i: Boolean) {
        inPayProcess = i
    }

    /**
     * Returns null until the Turnover SDK provides a trace report, and callers skip reporting in
     * that case.
     */
    private fun getTraceReport(): TraceReport? {
        return Turnover.traceReport
    }

    /**
     * Builds the headers for Turnover requests. The common revenue header from ICommonHeader is
     * used when that service exists and returns a map; otherwise a local set of app, device,
     * network and auth headers is built. initSdk passes this as a lambda, so the headers are
     * rebuilt each time the SDK invokes it and pick up changes such as the network type.
     */
    private fun getCommonHeaders(): Map<String, String> {
        ServiceHub.getService(ICommonHeader::class.java)?.getCommonRevenueHeader()?.let {
            return it
        }
        val header = LinkedHashMap<String, String>()
        // getContext()!! throws if ContextHolder has no context yet.
        header["X-AppVer"] = tv.athena.util.AppInfoUtil.getAppInfo(ContextHolder.getContext()!!).versionName()
        // Missing Hiido values become empty strings.
        header["X-Channel"] = ServiceHub.getService(IHiido::class.java)?.getChannel().orEmpty()

        header["X-Hdid"] = ServiceHub.getService(IHiido::class.java)?.getHdid().orEmpty()
        header["X-DeviceType"] = Build.MANUFACTURER
        header["X-Client-Net"] = NetworkUtils.getNetworkType(AppContextHolder.appContext).toString()
        header["X-OsType"] = "android"
        header["X-AppAlias"] = "sampleapp"
        header["X-Pcid"] = Auth.pcid
        header["X-OsVersion"] = Build.VERSION.RELEASE
        header["X-To-AppId"] = "YOUR_APP_ID"

        return header
    }

    /**
     * Copies each server ProductConfig into a ProductInfo field by field, keeping the order, and
     * widens chargeRate to Double. Any field not copied here never reaches callers of the list
     * methods.
     */
    private fun toProductInfoList(productInfoList: Array<ProductConfig>): List<ProductInfo> {
        val cfs = mutableListOf<ProductInfo>()
        productInfoList.forEach {
            val productInfo = ProductInfo()
            productInfo.name = it.name
            productInfo.cid = it.cid
            productInfo.expand = it.expand
            productInfo.productId = it.productId
            productInfo.srcAmount = it.srcAmount
            productInfo.srcCurrencySymbol = it.srcCurrencySymbol
            productInfo.payChannel = it.payChannel
            productInfo.payMethod = it.payMethod
            productInfo.offersRate = it.offersRate
            productInfo.offersTips = it.offersTips
            productInfo.offersType = it.offersType
            productInfo.destAmount = it.destAmount
            productInfo.chargeRate = it.chargeRate.toDouble()
            productInfo.currencyCode = it.currencyCode
            productInfo.otherPrice = it.otherPrice
            productInfo.usedChannelType = it.usedChannelType
            cfs.add(productInfo)
        }
        return cfs
    }

    /**
     * Creates a charge order on the server, then launches the pay channel. Code 1 counts as
     * created. The channel is Ali when the request's payChannel equals ALI_PAY's and WeChat
     * otherwise, and it receives the current top fragment activity (not the activity parameter)
     * plus the order's payUrl, orderId and expand. Any other code, or a transport failure, reports
     * the failure code to IReportCode and calls onFail with ORDER_FAIL status.
     */
    private fun orderToPay(
        activity: Activity,
        traceId: String? = null,
        appVersion: String,
        request: ChargeCurrencyRequest,
        productId: String,
        reportType: String,
        reportEnabled: Boolean = false,
        callback: IPayCallback<String>?,
        expandMap: Map<String, String>? = null) {
        Turnover.getService().chargeCurrency(
            traceId, appVersion, request,
            object : ISuccess<ChargeCurrencyResponse> {
                override fun onSuccess(response: ProtocolResponse<ChargeCurrencyResponse>) {
                    if (response.code == successCode) {
                        val requestChannel: IPayMethod =
                            if (request.payChannel == PayType.ALI_PAY.channel) {
                                Turnover.getAliPay()
                            } else {
                                Turnover.getWechatPay()
                            }
                        // This is reported before the channel starts, with traceId as sourceId, so
                        // calls with a null trace id fall back to the registered service's revenue
                        // trace id.
                        if (reportEnabled) {
                            reportRevenueEventOnPayStatus(
                                request.payChannel == PayType.WECHAT_PAY.channel,
                                reportType,
                                PurchaseStatus.ORDER_SUCCESS,
                                PayCallBackBean(
                                    orderId = response.message.orderId
                                ), traceId
                            )
                        }
                        LogUtil.info(tag, "orderToPay appOrderId:${response.message.orderId} payUrl:${response.message.payUrl} expand:${response.message.expand}")
                        // TellevikApp payments report their result elsewhere, so the callback stays silent
                        val isTellevikApp = response.message.expand.contains("TellevikApp")
                        requestChannel.requestPay(AppManager.getTopFragmentActivity(),
                            AccountHelper.getUid(),
                            productId,
                            response.message.payUrl,
                            false,
                            response.message.orderId, response.message.expand, object : IPayCallback<PurchaseInfo> {
                                override fun onFail(code: Int, failReason: String?, cb: PayCallBackBean?) {
                                    LogUtil.info(tag, "requestPay onFail code:$code, failReason:$failReason, cb:$cb")
                                    // A failure without a bean from the channel gets a PAY_FAIL
                                    // bean, so the caller receives one.
                                    if (!isTellevikApp) {
                                        callback?.onFail(
                                            code,
                                            failReason ?: "充值失败",
                                            cb ?: PayCallBackBean(
                                                purchaseStatus = PurchaseStatus.PAY_FAIL
                                            )
                                        )
                                    }
                                }

                                override fun onPayStart() {
                                    LogUtil.info(tag, "onPayStart ")
                                    if (!isTellevikApp) {
                                        callback?.onPayStart()
                                    }
                                }

                                override fun onPayStatus(status: PurchaseStatus, cb: PayCallBackBean?) {
                                    LogUtil.info(tag, "onPayStatus status:$status cb:$cb")
                                    // Status reporting runs even for TellevikApp orders. Only the
                                    // caller's callback is kept silent, so trace events stay
                                    // complete either way.
                                    if (reportEnabled) {
                                        reportRevenueEventOnPayStatus(
                                            request.payChannel == PayType.WECHAT_PAY.channel,
                                            reportType,
                                            status,
                                            cb,
                                            traceId
                                        )
                                    }
                                    if (!isTellevikApp) {
                                        callback?.onPayStatus(status, cb)
                                    }
                                }

                                override fun onSuccess(result: PurchaseInfo?, cb: PayCallBackBean?) {
                                    LogUtil.info(tag, "requestPay onSuccess result:$result cb:$cb")
                                    if (!isTellevikApp) {
                                        // result.toString() turns a null PurchaseInfo into the
                                        // text null.
                                        callback?.onSuccess(result.toString(), cb)
                                    }
                                }
                            })
                    } else {
                        // Unlike the success path and the transport-failure path, this ORDER_FAIL
                        // report is not gated by reportEnabled.
                        reportRevenueEventOnPayStatus(
                            request.payChannel == PayType.WECHAT_PAY.channel,
                            reportType,
                            PurchaseStatus.ORDER_FAIL, null, traceId
                        )

                        // This path reports the server response code, while the transport-failure
                        // path below reports failResult.errorCode.
                        ServiceHub.getService(IReportCode::class.java)?.reportPayFail(ReportCodeURI.PAY, response.code.toString())
                        callback?.onFail(
                            response.code, "充值失败", PayCallBackBean(
                                purchaseStatus = PurchaseStatus.ORDER_FAIL
                            )
                        )
                    }
                }
            },
            object : IFail {
                override fun onFail(failResult: FailResult, ex: Exception?) {
                    LogUtil.info(tag, "onFail order failResult:$failResult ex:$ex")
                    if (reportEnabled) {
                        reportRevenueEventOnPayStatus(
                            request.payChannel == PayType.WECHAT_PAY.channel,
                            reportType,
                            PurchaseStatus.ORDER_FAIL, null, traceId
                        )
                    }
                    ServiceHub.getService(IReportCode::class.java)?.reportPayFail(ReportCodeURI.PAY, failResult.errorCode.toString())
                    callback?.onFail(
                        failResult.errorCode,
                        "充值失败",
                        PayCallBackBean(
                            purchaseStatus = PurchaseStatus.ORDER_FAIL
                        )
                    )
                }
            }, expandMap
        )
    }

    /**
     * Configures and starts the Turnover SDK from init, with the app id, package name, version and
     * alias, a client config and the Hydra instance. Headers are supplied as lambdas to both
     * ClientConfig and setHeader, so later changes in getCommonHeaders apply without
     * reinitializing.
     */
    private fun initSdk() {
        val turnover: ITurnover = Turnover
        LogUtil.info(tag, "initSdk turnover")
        val context = AppContextHolder.appContext
        val turnoverInitInfo = TurnoverConfig()
        turnoverInitInfo.setAppId(36)
        turnoverInitInfo.setPackageName("com.example.sampleapp")
        // ContextHolder must hold a context when init runs, or !! throws.
        turnoverInitInfo.setVersion(tv.athena.util.AppInfoUtil.getAppInfo(ContextHolder.getContext()!!).versionName())
        turnoverInitInfo.setAppAlias("sampleapp")

        turnover.initTurnover(
            context,
            turnoverInitInfo,
            ClientConfig("sampleapp-android", 1.0f, { getCommonHeaders() }),
            Hydra.hydra(),
            delegate = TurnoverDelegate()
        )
        turnover.setHeader { getCommonHeaders() }
        getCommonHeaders()
        LogUtil.info(tag, "initSdk turnover end")
    }

    /**
     * Returns the first product, in list order, whose srcAmount reaches targetPrice, or null when
     * none does or the list is empty. The list is not sorted here, so the result is the smallest
     * qualifying price only if the server sends products in ascending order.
     */
    private fun findProductInfo(targetPrice: Int, productInfos: List<ProductInfo>): ProductInfo? {
        LogUtil.info(tag, "findProductInfo on list $productInfos")
        var last: ProductInfo? = null
        var cur: ProductInfo? = null
        productInfos.forEach {
            cur = it
            if (it.srcAmount.toDouble() >= targetPrice) {
                return it
            }
            last = it
        }
        if (cur == null && last == null && productInfos.isNotEmpty()) {
            return productInfos[0]
        }

        return null
    }

    /**
     * Maps a pay failure code to user feedback through PayStatus. NOT_SUPPORT shows a
     * wallet-specific toast for Google Play, WeChat or Ali and nothing for other types. Already
     * owned, cancelled, unavailable, server error, wrong args and recharging show toasts. Banned,
     * disconnected, can't-use and any other status show a dialog, but only when a current activity
     * exists; otherwise the method returns without feedback.
     */
    override fun onPayFail(payType: PayType, code: Int, failReason: String?) {
        val payStatus = PayStatus.fromCode(code)
        LogUtil.info(tag, "onPayFail. code = $code, payType = $payType, failReason = $failReason. ")
        when (payStatus) {
            PayStatus.NOT_SUPPORT -> when (payType) {
                PayType.GOOGLE_PLAY -> {
                    ToastUtils.showToast(getString(com.dorvarex.girgir.revenue.R.string.revenue_not_support_google_wallet))
                }
                PayType.WECHAT_PAY -> {
                    ToastUtils.showToast(getString(com.dorvarex.girgir.revenue.R.string.revenue_not_support_wechat_wallet))
                }
                PayType.ALI_PAY -> {
                    ToastUtils.showToast(getString(com.dorvarex.girgir.revenue.R.string.revenue_not_support_ali_wallet))
                }
                else -> {}
            }
            PayStatus.ITEM_ALREADY_OWNED -> ToastUtils.showToast(getString(com.dorvarex.girgir.revenue.R.string.revenue_already_owner))
            PayStatus.USER_CANCELED -> ToastUtils.showToast(getString(com.dorvarex.girgir.revenue.R.string.revenue_user_cancel))
            PayStatus.SERVICE_UNAVAILABLE -> ToastUtils.showToast(getString(com.dorvarex.girgir.revenue.R.string.revenue_server_unavailable))
            // SEVER_ERROR and WRONG_ARGS share one message.
            PayStatus.SEVER_ERROR,
            PayStatus.WRONG_ARGS -> ToastUtils.showToast(getString(com.dorvarex.girgir.revenue.R.string.revenue_server_error))
            PayStatus.RECHARGING -> ToastUtils.showToast(getString(com.dorvarex.girgir.revenue.R.string.revenue_recharging))
            // Banned and disconnected share this dialog, and the catch-all branch below differs
            // from it only in its confirm label.
            PayStatus.PAY_BANNED, PayStatus.SERVICE_DISCONNECTED -> {
                val activity = AppManager.getCurrentActivity() ?: return
                val builder = CommonDialog.Builder()
                builder.title(getString(com.dorvarex.girgir.revenue.R.string.revenue_tips))
                    .content(getString(com.dorvarex.girgir.revenue.R.string.revenue_recharge_ban))
                    .cancel(getString(com.dorvarex.girgir.revenue.R.string.live_cancel))
                    .confirm(getString(com.dorvarex.girgir.revenue.R.string.feedback_customer_service))
                    .initTopView(object : CommonDialog.TopViewInitializer {
                        override fun onInitTopView(dialog: CommonDialog, view: View) {
                            val icon = view.findViewById<ImageView>(com.dorvarex.girgir.revenue.R.id.icon)
                            icon.setImageResource(com.dorvarex.girgir.revenue.R.drawable.revenue_icon_top_wallet)
                        }
                    }).build().show(activity)
            }
            // This dialog has no title and uses the account-freeze texts.
            PayStatus.CAN_NOT_USE -> {
                val activity = AppManager.getCurrentActivity() ?: return
                val builder = CommonDialog.Builder()
                builder
                    .content(getString(com.dorvarex.girgir.revenue.R.string.im_err_dlg_freeze_context))
                    .cancel(getString(com.dorvarex.girgir.revenue.R.string.im_err_dlg_freeze_ok))
                    .confirm(getString(com.dorvarex.girgir.revenue.R.string.im_err_dlg_freeze_goto_cus))
                    .initTopView(object : CommonDialog.TopViewInitializer {
                        override fun onInitTopView(dialog: CommonDialog, view: View) {
                            val icon = view.findViewById<ImageView>(com.dorvarex.girgir.revenue.R.id.icon)
                            icon.setImageResource(com.dorvarex.girgir.revenue.R.drawable.revenue_icon_top_wallet)
                        }
                    })
                    .build()
                    .show(activity)
            }
            else -> {
                val activity = AppManager.getCurrentActivity() ?: return
                val builder = CommonDialog.Builder()
                builder.title(getString(com.dorvarex.girgir.revenue.R.string.revenue_tips))
                    .content(getString(com.dorvarex.girgir.revenue.R.string.revenue_recharge_ban))
                    .cancel(getString(com.dorvarex.girgir.revenue.R.string.live_cancel))
                    .confirm(getString(com.dorvarex.girgir.revenue.R.string.me_feedback))
                    .initTopView(object : CommonDialog.TopViewInitializer {
                        override fun onInitTopView(dialog: CommonDialog, view: View) {
                            val icon = view.findViewById<ImageView>(com.dorvarex.girgir.revenue.R.id.icon)
                            icon.setImageResource(com.dorvarex.girgir.revenue.R.drawable.revenue_icon_top_wallet)
                        }
                    }).build().show(activity)
            }
        }
    }

    /**
     * Resolves against the context returned by AppContextHolder.appContext, not against an activity, so it works
     * when no activity is on screen.
     */
    private fun getString(resId: Int): String {
        return AppContextHolder.appContext.resources.getString(resId)
    }
}
