/*
 * Declares the charge and wallet API that callers reach through the Axis lookup, where the
 * IPayUIService binder puts a PayUIService behind it. Reads come in three shapes: callbacks
 * (ITurnOverResult or IPayCallback), suspend functions, and observable holders (StateFlow,
 * LiveData) next to one-shot getters for the same data. The pay and payAndVipSubscript calls take
 * an Activity, a PayType that names channel and method, a ProductInfo and a ChargeSource. Most
 * charge calls report their outcome through an IPayCallback. The one method with a body, showPay,
 * forwards to showChargeDialog, so it returns whatever showChargeDialog returns.
 */
package com.dorvarex.girgir.revenue.api.charge

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.girgir.proto.nano.GirgirRevenue
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.ProductInfo
import com.lorranex.turnover.pay.base.bean.PurchaseInfo
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import currencyproto.UserAccount
import kotlinx.coroutines.flow.StateFlow
import trace.TraceInfo

/** The charge and wallet service: product lists, balance, charge dialogs, orders and their trace. */
interface IPayUIService {

    fun init()

    fun isInit(): Boolean

    /**
     * This call both suspends and takes a callback: the URL arrives through the callback's
     * onSuccess, or a code and message arrive through onFail, not as a return value.
     */
    suspend fun getAgencyPayUrl(callback: ITurnOverResult<String>?)

    /**
     * A StateFlow always holds a current value, so a collector gets the latest diamond count at
     * once and then each later change.
     */
    fun getDiamondAccountStateFlow(): StateFlow<Long>

    /**
     * The result pairs the server's code with the products, so callers check
     * ProductListResult.code as well as productInfoList; failures come through onFail instead.
     */
    fun getProductItemList(callback: ITurnOverResult<ProductListResult>)

    /**
     * Gives the same result shape as getProductItemList, for the given vipType.
     */
    fun getVipItemList(vipType: Int, result: ITurnOverResult<ProductListResult>)

    /**
     * needUpdate is a nullable Boolean that defaults to false. The return is nullable, so callers
     * must handle a missing config; getRechargeConfigLiveData is the observable form.
     */
    fun getRechargeConfig(needUpdate: Boolean? = false): GirgirRevenue.GetRechargeGuideResp?

    fun getRechargeConfigLiveData(): LiveData<GirgirRevenue.GetRechargeGuideResp>

    /**
     * Suspends and may return null; getUserAccountLiveData is the observable counterpart.
     */
    suspend fun getUserAccount(): UserAccount?

    fun getUserAccountLiveData(): LiveData<UserAccount>

    fun getChargeConfigCode(): Int

    fun isInIncomeActivity(): Boolean

    fun isInPayProcess(): Boolean

    fun isInWalletActivity(): Boolean

    fun onWalletActivityResume()

    /**
     * Only activity, payType, info, chargeSource and callback must be given; expandMap defaults to
     * null, reportType to an empty string and showGiftDialogCallback to null.
     */
    fun pay(
        activity: Activity,
        payType: PayType,
        info: ProductInfo,
        chargeSource: ChargeSource,
        callback: IPayCallback<String>?,
        expandMap: Map<String, Any>? = null,
        reportType: String = "",
        showGiftDialogCallback: (() -> Unit)? = null
    )

    /**
     * Unlike pay, the callback here is non-null, and there are no extra, report or gift-dialog
     * parameters.
     */
    fun payAndVipSubscript(
        activity: Activity,
        payType: PayType,
        info: ProductInfo,
        chargeSource: ChargeSource,
        vipType: Int,
        callback: IPayCallback<String>
    )

    /** Tells the user why a charge failed (cancelled, unpaid, refused, banned …), as the VIP page's pay does. */
    fun onPayFail(payType: PayType, code: Int, failReason: String?)

    /**
     * Both activity and callback are nullable here, unlike in pay.
     */
    fun payForTargetPrice(activity: Activity?, targetPrice: Int, callback: IPayCallback<String>?)

    fun quickCharge(activity: Activity?, callback: IPayCallback<String>?)

    /**
     * This is the only pay call whose callback carries PurchaseInfo rather than String, so
     * outerCallback receives the purchase bean.
     */
    fun requestPay(
        act: Activity,
        payType: PayType,
        payUrl: String?,
        url: String?,
        extra: String?,
        outerCallback: IPayCallback<PurchaseInfo>?
    )

    /**
     * Every parameter after activity has a default. showPay fills only payCallback,
     * cancelCallback, expandMap and paySource, so showMoneyTips stays false and targetUid,
     * preHandlerCancelCallback and showGiftDialogCallback stay null. The returned dialog is
     * nullable, so callers must handle null.
     */
    fun showChargeDialog(
        activity: Activity?,
        payCallback: IPayCallback<String>? = null,
        showMoneyTips: Boolean? = false,
        cancelCallback: (() -> Unit)? = null,
        preHandlerCancelCallback: (() -> Boolean)? = null,
        targetUid: Long? = null,
        expandMap: Map<String, String>? = null,
        paySource: IPaySource = IPaySource.EMPTY,
        showGiftDialogCallback: Runnable? = null
    ): BaseDialog?

    /** The charge dialog as the call page opens it; onDismiss runs when it is cancelled. */
    fun showPay(
        activity: Activity?,
        payCallback: IPayCallback<String>? = null,
        onDismiss: (() -> Unit)? = null,
        extraMap: Map<String, String>? = null,
        source: IPaySource = IPaySource.EMPTY
    ): BaseDialog? = showChargeDialog(activity, payCallback, cancelCallback = onDismiss, expandMap = extraMap, paySource = source)

    fun showFlippedChatPayDialog(activity: Activity, isFirstOpen: Boolean)

    /**
     * forceShowIncome is a nullable Boolean that defaults to false.
     */
    fun toChargePage(activity: Activity?, forceShowIncome: Boolean? = false)

    /**
     * context may be null; when only a context is passed, dialogType is 0 and source is
     * IPaySource.EMPTY.
     */
    fun toWallActivity(context: Context?, dialogType: Int = 0, source: IPaySource = IPaySource.EMPTY)

    fun generateRevenueTraceId(): String

    fun getRevenueTraceId(): String

    fun reportRevenueEvent(traceInfo: TraceInfo)

    /**
     * sourceId and attachUid default to null, so a caller that has only the channel flag, type,
     * status and callback bean can still report.
     */
    fun reportRevenueEventOnPayStatus(
        isWeixin: Boolean,
        type: String,
        purchasestatus: PurchaseStatus,
        cb: PayCallBackBean?,
        sourceId: String? = null,
        attachUid: String? = null
    )

    /**
     * type is a plain Int here, not a PayType.
     */
    fun reportPayDialogCancel(type: Int)
}
