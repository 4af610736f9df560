/*
 * Shows a bottom-sheet charge dialog where the user picks a product from an embedded
 * ChargeListGridFragment, chooses WECHAT_PAY or ALI_PAY, and starts a payment through
 * IPayUIService, with the dialog itself as the IPayCallback. Success arrives either through
 * onSuccess or through a pushed CurrencyCharge message received via the Sly subscription. Both
 * paths go through handlePaySuccess, which the paySucceeded flag limits to one run: it refreshes
 * the balance and then dismisses. setCallbacks is expected to run before onViewCreated, since that
 * method passes attachUserId to fetchAttachUserInfo. Outside touches and the back key go through
 * preHandleDismiss, which may show a guide or free-ticket dialog instead of closing, and onDestroy
 * reports an unpaid close unless onSuccess ran.
 */
package com.dorvarex.girgir.revenue.pay.wallet.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.view.WindowCallbackWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.VideoChatFrom
import com.dorvarex.girgir.commonresource.util.MoneyUtils
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.glide.loadImage
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.TypefaceCache
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.charge.ChargeSource
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.charge.PayType
import com.dorvarex.girgir.revenue.api.gift.CloseGiftDialogEvent
import com.dorvarex.girgir.revenue.pay.vip.VipReporter
import com.dorvarex.girgir.revenue.pay.wallet.ChargeListGridFragment
import com.dorvarex.girgir.revenue.pay.wallet.ChargeListStyle
import com.dorvarex.girgir.revenue.pay.wallet.WalletViewModel
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.url.api.IUrlProviderService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.google.protobuf.nano.MessageNano
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.ProductInfo
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import com.yy.simpleui.util.SpannableUtil
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.common.DisplayUtils
import tv.athena.util.infix.onClick
import push.PushMessage
import axis.ServiceHub
import app.biz.BizPack
import app.log.LogFacade
import app.url.UrlConfig
import auth.UserSession
import report.RevenueEvent
import currency.CurrencyChargeNotify

/**
 * Open so subclasses can swap the layout, list style, default selection, banner, view setup,
 * pay-click report and dismiss handling; initView treats FirstRechargeWalletDialog as a separate
 * case.
 */
open class WalletDialog: BaseDialog(), IPayCallback<String> {
    companion object {
        @JvmField
        val TYPE_FIRST_RECHARGE = "type_first_recharge"
        @JvmField
        val TYPE_NORMAL = "type_normal"
    }
    /**
     * Written by the confirm-pay click with the product that is passed to pay.
     */
    private var selectedProduct: ProductInfo? = null

    private var chargeListFragment: ChargeListGridFragment? = null
    /**
     * Set only through setCallbacks; the value 0 means no attached user, and preHandleDismiss then
     * never offers the user guide.
     */
    var attachUserId: Long = 0
        private set
    /**
     * Once true, later success signals from onSuccess or the push message are ignored, so the
     * balance refresh and dismissal happen only once.
     */
    private var paySucceeded = false
    private var showGiftDialogCallback: Runnable? = null

    /**
     * Starts false, but setup ends by simulating a click on the wechat row, so it is true once
     * initClickListeners has run.
     */
    private var wechatPayFlag: Boolean = false
    private var userGuideDialog: WalletUserGuideDialog? = null
    private var payCallback: IPayCallback<String>? = null
    private var cancelCallback: (() -> Unit)? = null
    /**
     * When set, its result replaces all of the built-in checks in preHandleDismiss.
     */
    private var preHandlerCancelCallback: (() -> Boolean)? = null
    /**
     * Null is handled like false by updateVcTips, so the tips view stays hidden.
     */
    private var showMoneyTips: Boolean? = null

    val viewModel by viewModels<WalletViewModel>()

    open fun getLayoutId(): Int = R.layout.layout_first_recharge_dialog
    open val chargeListStyle: ChargeListStyle = ChargeListStyle.VERTICAL
    /**
     * True only for the programmatic click at the end of initClickListeners, so the default
     * selection sends no channel-click event; that first click clears it, and every later tap on
     * the row reports.
     */
    private var wechatChecked = true
    /**
     * Reset in onCreate and cleared only by onSuccess, so a success known only from the push
     * message still leads to an unpaid report in onDestroy.
     */
    private var reportUnPay = true
    /**
     * Stays EMPTY until setCallbacks replaces it, and its value is what onDestroy reports.
     */
    private var paySource: IPaySource = IPaySource.EMPTY
    open fun shouldSelectDefault(): Boolean = true
    /**
     * Cleared when the user confirms the guide dialog, so later dismiss attempts skip the guide
     * and the wallet can close.
     */
    private var shouldShowUserGuide = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reportUnPay = true
        // Registers the @MessageBinding handlers below; onDestroy undoes this, so pushes arrive
        // only while the fragment exists.
        Sly.subscribe(this)
    }

    /**
     * The window is pinned to the bottom and has no title bar; window!! relies on a freshly built
     * Dialog always having a window.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), R.style.BottomGiftDialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window!!.let {
                it.attributes = it.attributes.apply {
                    gravity = Gravity.BOTTOM
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background lets the layout's own background and corners show
        // instead of the theme's.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * Unsubscribes from Sly and sets the window callback to null, which drops the wrapper
     * installed by initTouchListeners.
     */
    override fun onDestroy() {
        super.onDestroy()
        Sly.unsubscribe(this)
        (dialog?.window)?.setCallback(null)
        userGuideDialog = null
        LogFacade.i("WalletDialog", "onDestroy reportUnPay:$reportUnPay")
        if (reportUnPay) {
            VipReporter.reportUnPay(paySource.getValue())
        }
    }

    /**
     * Forwards the failure to the caller's callback and adds a BizPack feedback entry with the
     * code and the reason, using an empty string when the reason is null.
     */
    override fun onFail(code: Int, failReason: String?, obj: PayCallBackBean?) {
        LogFacade.i("WalletDialog", "onFail code=$code, failReason =$failReason")
        // The dismissal waits until the lifecycle is RESUMED, so a failure that arrives while
        // paused clears the loading indicator on return; if the scope is destroyed first, it never
        // runs.
        lifecycleScope.launchWhenResumed {
            activity?.let {
                LoadingDialogUtil.dismiss(it)
            }
        }
        payCallback?.onFail(code, failReason, obj)
        val feedbackService = ServiceHub.getService(IFeedbackLogService::class.java)
        feedbackService?.addExtendFeedbackPack(
            BizPack(
                BizPack.Keys.charge,
                code,
                failReason ?: ""
            )
        )
    }

    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    override fun onPause() {
        super.onPause()
        // From the first pause on, the dialog window uses no animation style, so its later
        // transitions are not animated.
        dialog?.window?.setWindowAnimations(0)
    }

    /**
     * Only pushes whose serverName is TurnoverPbUnicast and whose type is CurrencyCharge are
     * handled. A payload that fails to parse becomes null and is only logged. A parsed payload
     * goes to the subclass hook first and then to handlePaySuccess.
     */
    @MessageBinding
    fun onPayConsumeConfirmEvent(event: PushMessage) {
        if (
            event.serverName == "TurnoverPbUnicast" &&
            event.type == "CurrencyCharge"
        ) {
            val currencyChargeMessage = try {
                // Any Throwable from parsing is caught below, so a malformed payload never escapes
                // this handler.
                MessageNano.mergeFrom(CurrencyChargeNotify(), event.data)
            } catch (e: Throwable) {
                null
            }
            if (currencyChargeMessage == null) {
                LogFacade.i("WalletDialog", "充值失败！")
            } else {
                LogFacade.i(
                    "WalletDialog",
                    "充值广播成功！CurrencyChargeMessage:value = $currencyChargeMessage"
                )
                onCurrencyChargeMessage(currencyChargeMessage)
                handlePaySuccess()
            }
        }
    }

    /**
     * Empty by default; subclasses receive the parsed notify just before the shared success
     * handling runs.
     */
    open fun onCurrencyChargeMessage(event: CurrencyChargeNotify) {

    }

    /**
     * Forwards the start to the caller before showing the shared loading indicator.
     */
    override fun onPayStart() {
        payCallback?.onPayStart()
        LogFacade.i("WalletDialog", "支付开始")
        LoadingDialogUtil.show(activity, 2000)
    }

    /**
     * The layout is set after super.onStart, which is where the dialog is shown, so the
     * full-screen width is applied to the live window.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            window?.setLayout(
                DisplayUtils.getScreenWidth(),
                WindowManager.LayoutParams.WRAP_CONTENT
            );//接下来修改布局属性
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The attached user info and the first-charge duration are fetched before the views are
        // built; preHandleDismiss later reads both from the view model.
        viewModel?.fetchAttachUserInfo(attachUserId)
        viewModel?.fetchFirstChargeDuration()
        setupViews(view)
    }


    /**
     * isHiveVersion is passed to newInstance together with its inverse. The list fragment goes
     * into fl_charge under the tag ChargeListGridFragment, and the pay button looks it up by that
     * exact tag. commitAllowingStateLoss lets the transaction run even after state has been saved.
     */
    open fun initView(view: View) {
        val isHiveVersion = this is FirstRechargeWalletDialog
        val chargeDialogFragment = ChargeListGridFragment.newInstance(
            ChargeSource.ROOM_CHARGE,
            isHiveVersion,
            chargeListStyle,
            shouldSelectDefault(),
            !isHiveVersion
        )
        chargeListFragment = chargeDialogFragment
        chargeDialogFragment?.let { fragment ->
            childFragmentManager.beginTransaction().replace(R.id.fl_charge, fragment, "ChargeListGridFragment").commitAllowingStateLoss()
            // Item clicks are only reported here; the selected product is read from the fragment
            // when the pay button is tapped.
            fragment.setOnItemClickListener { adapter, _, pos ->
                (adapter.getItem(pos) as? ProductInfo)?.let { purchaseInfo ->
                    reportProductClick(purchaseInfo)
                }
            }
        }
        // Only the balance text gets the cached custom typeface; getUserAccountBalance writes its
        // content later.
        view.findViewById<TextView>(R.id.tv_have_diamond)?.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")

        initPrivacyText()
        initHeaderBanner(view)
    }

    /**
     * Returns early once the fragment is detached. Otherwise it sends an IHiido event and, if a
     * product is given, a RevenueEvent with a fresh session id, the current trace id and the
     * product cid as objectId.
     */
    private fun reportProductClick(purchaseInfo: ProductInfo?) {
        if (!isAdded) return
        ServiceHub.getService(IHiido::class.java)?.sendEvent("52004", "0002")
        purchaseInfo?.let {
            ServiceHub.getService(IPayUIService::class.java)?.let {
                var uuid = UserSession.nextId()
                var traceId = it.getRevenueTraceId()
                var objectId = purchaseInfo.cid.toString()
                var content = purchaseInfo.productId
                var timestamp = System.currentTimeMillis()
                val eventInfo = RevenueEvent(event = "event_act_amount_click", uid = uuid, traceId = traceId, timestamp = timestamp,
                    objectId = objectId, productId = content)
                it.reportRevenueEvent(eventInfo)
            }
        }
    }

    /**
     * Needs the user info loaded by the view model and only logs when it is missing. Confirming
     * starts a 1v1 video chat with that user from the topmost activity not yet destroyed, then
     * closes the wallet; cancelling just closes the wallet.
     */
    fun showFreeTicketTip() {
        val userInfo = viewModel?.userInfo
        if (userInfo == null) {
            LogFacade.i(getLogTag(), "showFreeTicketUseTipDialog with ${userInfo}")
            return
        }

        WalletFreeTicketTipDialog().apply {
            setOnConfirmListener {
                LogFacade.i("WalletDialog", "start1v1WithUid showFreeTicketUseTipDialog")
                AppManager.getNotDestroyedTopActivity()?.let {
                    ServiceHub.getService(IVideoChatService::class.java)?.startVideoChat(
                        activity = it,
                        uid = userInfo.uid,
                        videoChatFrom = VideoChatFrom.INVITE_FROM_TICKET,
                        businessType = BusinessType.VIDEO_1V1
                    )
                }
                this@WalletDialog.dismissAllowingStateLoss()
            }
            setOnCancelListener {
                this@WalletDialog.dismissAllowingStateLoss()
            }
        }.show(requireActivity())
    }

    override fun getLogTag(): String {
        return "WalletDialog"
    }

    /**
     * Sets the initial check state: the wechat mark is shown and the other mark is hidden.
     */
    private fun showWechatPayIcon(){
        view?.let {
            it.findViewById<ImageView>(R.id.cb_wechat_pay)?.visibility = View.VISIBLE
            it.findViewById<ImageView>(R.id.cb_ali_pay)?.visibility = View.GONE
        }
    }

    /**
     * Returns true when it has handled the dismissal itself, in which case the caller keeps the
     * dialog open. A custom callback decides on its own, with null counted as false. Otherwise the
     * view model must still need user info, and the user must be on the IM page. Example:
     * attachUserId 123, duration 0 and guide not yet confirmed gives the guide and true; duration
     * 30 gives the free-ticket tip whatever the id; id 0 with duration 0 gives false.
     */
    open fun preHandleDismiss(): Boolean {
        if (preHandlerCancelCallback != null) {
            return BooleanUtils.isTrue(preHandlerCancelCallback?.invoke())
        }

        if (BooleanUtils.isTrue(viewModel?.needFetchUserInfo()).not()) {
            LogFacade.i("WalletDialog", "preHandleWalletDialogDismiss gender not right, ignored.")
            return false
        }
        val handlerNull = ServiceHub.getService(IIMChatService::class.java)?.isOnIMPage() != true
        if (handlerNull) {
            LogFacade.i("WalletDialog", "only pre handle on IM page.")
            return false
        }

        // A missing duration counts as 0, so only the guide branch or plain dismissal remain.
        var freeTicketDuration = viewModel?.firstChargeDuration ?: 0L
        return if (attachUserId != 0L && freeTicketDuration <= 0 && shouldShowUserGuide) {
            showUserGuideDialog()
            true
        } else if (freeTicketDuration > 0) {
            showFreeTicketTip()
            true
        } else {
            false
        }
    }



    /**
     * The channel is sent as 0 for WECHAT_PAY and 1 otherwise, next to the price as a string.
     */
    open fun reportPayClick(price: Double, payChannel: Int) {
        ServiceHub.getService(IHiido::class.java)?.sendEvent(
            "52005",
            "0007",
            price.toString(),
            payChannel.toString(), "1"
        )
    }

    private fun initPrivacyText() {
        // A transparent highlight stops the tapped span from flashing a background color.
        view?.findViewById<TextView>(R.id.tv_privacy)?.setHighlightColor(Color.TRANSPARENT)
        view?.findViewById<TextView>(R.id.tv_privacy)?.text = SpannableUtil.newInstance()
            .append(getString(R.string.charge_agreement_tips))
            .append(
                getString(R.string.user_recharge_protocol),
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        ServiceHub.getService(IWebViewService::class.java)?.openWebView(
                            activity,
                            ServiceHub.getService(IUrlProviderService::class.java)?.getRechargeAgreement()
                        )
                    }

                    // Setting only the color without calling super skips ClickableSpan's default
                    // underline and link color.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(requireContext(), R.color.text_19_333333)
                    }
                })
            .append(
                getString(R.string.platform_consume_rule),
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        ServiceHub.getService(IWebViewService::class.java)?.openWebView(activity, UrlConfig.buildChargeSettingUrl())
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // The context check keeps requireContext from throwing when the span is
                        // drawn after the fragment has detached.
                        context?.let {
                            ds.color = ContextCompat.getColor(requireContext(), R.color.text_19_333333)
                        }
                    }
                })
            .build()
        // Passes the TextView to BooleanUtils.enableLinks once the spanned text is in place.
        view?.findViewById<TextView>(R.id.tv_privacy)?.let {
            BooleanUtils.enableLinks(it)
        }
    }

    /**
     * The flag is set right after the coroutine is launched rather than inside it, so a second
     * success signal that arrives before the balance returns is already ignored. The gift callback
     * and toast run only if the account could be fetched, but the dialog is dismissed in both
     * cases.
     */
    private fun handlePaySuccess() {
        if (paySucceeded) {
            LogFacade.i("WalletDialog", "already handle pay succeed.")
            return
        }
        LogFacade.i("WalletDialog", "handlePaySucProcess")
        getUserAccountBalance {
            if (it) {
                showGiftDialogCallback?.run()
                showChargeSuccessToast()
            }
            dismissAllowingStateLoss()
        }
        paySucceeded = true
    }


    private fun initClickListeners() {
        // Tapping the wechat row switches the check marks and the flag. It reports a channel click
        // only for real taps, not for the programmatic first click.
        view?.findViewById<ConstraintLayout>(R.id.cl_wechat_pay)?.let { it.onClick {
            view?.findViewById<ImageView>(R.id.cb_wechat_pay)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.cb_ali_pay)?.visibility = View.GONE
            setWechatPay(true)
            if (wechatChecked) {
                wechatChecked = false
            } else {
                //打点方微信点击
                ServiceHub.getService(IPayUIService::class.java)?.let {
                    var uuid = UserSession.nextId()
                    var traceId = it.getRevenueTraceId()
                    var timestamp = System.currentTimeMillis()
                    val eventInfo = RevenueEvent(event = "event_act_channel_click", uid = uuid, traceId = traceId, timestamp = timestamp,
                        entry = "popup", payChannel = "weixin")
                    it.reportRevenueEvent(eventInfo)
                }
            }
        } }
        // The ali row always reports its click, because it is never clicked programmatically.
        view?.findViewById<ConstraintLayout>(R.id.cl_alipay)?.let { it.onClick {
            view?.findViewById<ImageView>(R.id.cb_wechat_pay)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.cb_ali_pay)?.visibility = View.VISIBLE
            setWechatPay(false)
            //打点支付宝点击
            ServiceHub.getService(IPayUIService::class.java)?.let {
                var uuid = UserSession.nextId()
                var traceId = it.getRevenueTraceId()
                var timestamp = System.currentTimeMillis()
                val eventInfo = RevenueEvent(event = "event_act_channel_click", uid = uuid, traceId = traceId, timestamp = timestamp,
                    entry = "popup", payChannel = "zfb")
                it.reportRevenueEvent(eventInfo)
            }
        } }

        view?.findViewById<TextView>(R.id.tv_sure_pay)?.let {
            // Looks the list fragment up by tag, and without a selected product it only shows a
            // toast. Otherwise it confirms the selection, shows a loading indicator and starts pay
            // with the pay type chosen by the flag, with WALLET_CHARGE as the fallback source. It
            // then sends the Hiido and revenue reports.
            ClickUtils.setOnClick(it) {
                val fragment = childFragmentManager.findFragmentByTag("ChargeListGridFragment") as? ChargeListGridFragment
                val product = fragment?.getSelectedProduct()
                selectedProduct = product
                val source = fragment?.getChargeSource() ?: ChargeSource.WALLET_CHARGE
                if (product == null) {
                    ToastUtils.showShortToast("请选择一个支付档位")
                    return@setOnClick
                }
                fragment?.confirmSelection()
                LoadingDialogUtil.show(activity, 10000, false)
                if (isWechatPay()) {
                    ServiceHub.getService(IPayUIService::class.java)?.pay(requireActivity(), PayType.WECHAT_PAY, product, source, this@WalletDialog, null, "popup")
                } else {
                    ServiceHub.getService(IPayUIService::class.java)?.pay(requireActivity(), PayType.ALI_PAY, product, source, this@WalletDialog, null, "popup")
                }
                reportPayClick(
                    product.srcAmount.toDouble(),
                    if (isWechatPay()) 0 else 1
                )
                ServiceHub.getService(IPayUIService::class.java)?.let {
                    var uuid = UserSession.nextId()
                    var traceId = it.getRevenueTraceId()
                    var payEntry = "zfb"
                    if (isWechatPay()) {
                        payEntry = "weixin"
                    }
                    var isDefault = "false"
                    // isdefault is "true" when the fragment is missing or its selection is locked,
                    // and "false" when the user could still change the product.
                    val fragment = childFragmentManager.findFragmentByTag("ChargeListGridFragment") as? ChargeListGridFragment
                    if (fragment == null || fragment.isSelectionLocked()) {
                        isDefault = "true"
                    }
                    var timestamp = System.currentTimeMillis()
                    // For productId p1 with srcAmount 600 and no lock, this gives {"isdefault":
                    // false,"productId": "p1","amount": 600}.
                    var content = "{\"isdefault\": $isDefault,\"productId\": \"${product.productId}\",\"amount\": ${product.srcAmount}}"
                    var objectId = product.cid.toString()
                    val eventInfo = RevenueEvent(event = "52005-0007", uid = uuid, traceId = traceId, timestamp = timestamp,
                        entry = "popup", payChannel = payEntry, content = content, objectId = objectId)
                    it.reportRevenueEvent(eventInfo)
                }
            }
        }
        // Arms the flag and then clicks the wechat row, so the dialog starts on WECHAT_PAY without
        // sending a channel report.
        wechatChecked = true
        view?.findViewById<ConstraintLayout>(R.id.cl_wechat_pay)?.performClick()

    }


    /**
     * Stores the caller's hooks and context; it must run before onViewCreated for attachUserId to
     * reach fetchAttachUserInfo.
     */
    fun setCallbacks(showGiftDialogCallback : Runnable?, callback: IPayCallback<String>?, showMoneyTips: Boolean?, cancelCallback: (() -> Unit)?, preHandlerCancelCallback:(() -> Boolean)?, attachUserId: Long, paySource: IPaySource) {
        this.showGiftDialogCallback = showGiftDialogCallback
        this.preHandlerCancelCallback = preHandlerCancelCallback
        this.payCallback = callback
        this.showMoneyTips = showMoneyTips
        this.cancelCallback = cancelCallback
        this.attachUserId = attachUserId
        this.paySource = paySource
    }

    private fun showChargeSuccessToast() {
        // A toast resource needs the fragment attached, so a late success after detach shows
        // nothing.
        if (isAdded.not()) {
            return
        }
        ToastUtils.showToastRes(R.string.revenue_charge_ok)
    }




    /**
     * Shows the tips view only when showMoneyTips is exactly true.
     */
    private fun updateVcTips() {
        if (BooleanUtils.isTrue(showMoneyTips)) {
            view?.findViewById<TextView>(R.id.tv_vc_tips)?.let {
                BooleanUtils.show(it)
            }
        } else {
            view?.findViewById<TextView>(R.id.tv_vc_tips)?.let {
                BooleanUtils.hide(it)
            }
        }
    }

    /**
     * Runs in lifecycleScope, so it is cancelled with the fragment. If no matching account item
     * exists, the text shows the formatted 0. The action gets true whenever an account object came
     * back, even with no matching item, and it still runs when the view is already gone.
     */
    fun getUserAccountBalance(action : ((Boolean) -> Unit)? = null) {
        lifecycleScope.launch {
            val userAccount = ServiceHub.getService(IPayUIService::class.java)?.getUserAccount()
            view?.findViewById<TextView>(R.id.tv_have_diamond)?.let {
                var item = 0L
                // the balance shown is the first account item of type 58
                userAccount?.accountList?.find { innerItem -> innerItem.currencyType == 58 }?.let { innerItem ->
                    item = innerItem.amount
                }
                it.setText(MoneyUtils.formatMoney(item))
            }
            action?.invoke(userAccount != null)
        }
    }

    /**
     * initView runs first so the list fragment and views exist. initTouchListeners runs last and
     * wraps whatever window callback is in place at that point.
     */
    open fun setupViews(view: View) {
        initView(view)

        getUserAccountBalance()
        updateVcTips()
        showWechatPayIcon()
        initClickListeners()
        initTouchListeners()
    }

    /**
     * Marks the payment as made so onDestroy skips the unpaid report, then clears the loading
     * indicator once resumed and forwards the result to the caller.
     */
    override fun onSuccess(result: String, obj: PayCallBackBean?) {
        LogFacade.i("WalletDialog", "支付成功, result: $result")
        handlePaySuccess()
        reportUnPay = false
        lifecycleScope.launchWhenResumed {
            activity?.let {
                LoadingDialogUtil.dismiss(it)
            }
        }
        payCallback?.onSuccess(result, obj)
    }

    private fun initTouchListeners() {
        // Wraps the dialog window's existing callback so every touch is checked first. An outside
        // touch either goes to preHandleDismiss, which may consume it, or dismisses the dialog and
        // calls the cancel callback. The event is still passed on afterwards.
        dialog?.window?.let {
            val callback = it.callback
            it.callback = object : WindowCallbackWrapper(callback) {
                @SuppressLint("RestrictedApi")
                override fun dispatchTouchEvent(event: MotionEvent): Boolean {
                    if (isOutsideTouch(event)) {
                        if (preHandleDismiss()) {
                            return true
                        }
                        dismissAllowingStateLoss()
                        onCancel()
                    }
                    return super.dispatchTouchEvent(event)
                }

                // Counts ACTION_OUTSIDE, or an ACTION_DOWN beyond the decor view plus the window
                // touch slop. With slop 16 and width 1080, x = -20 or x = 1100 is outside, while x
                // = -10 is inside.
                private fun isOutsideTouch(event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_OUTSIDE) {
                        return true
                    }
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        val x = event.x.toInt()
                        val y = event.y.toInt()
                        val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
                        val decorView = it.decorView
                        return (x < -slop || y < -slop
                                || x > decorView.width + slop
                                || y > decorView.height + slop)
                    }
                    return false
                }
            }
        }

        // Back is consumed only when preHandleDismiss handles it. Returning false lets the dialog
        // cancel normally, and that cancel reaches cancelCallback through onCancel(dialog).
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (preHandleDismiss()) {
                    return@OnKeyListener true
                }
            }
            false
        })
    }

    /**
     * Sizes the banner at width × 92 / 360 (1080 gives 276) and hides it. It becomes visible only
     * if the first banner of type 3 has a non-blank iconUrl. If no banner is shown, or no banner
     * list exists, the layout_wallet top margin is set to 0 so the wallet moves up.
     */
    open fun initHeaderBanner(view: View) {
        val banner: ImageView = view.findViewById(R.id.icon_recharge_header) ?: return
        val params = banner.layoutParams
        val width = ScreenUtils.getWidth()
        params.height = width * 92 / 360
        banner.layoutParams = params
        banner.visibility = View.GONE

        ServiceHub.getService(IPayUIService::class.java)
            ?.getRechargeConfig()
            ?.rechargeBannerList
            ?.let { bannerList ->
                var visibility = View.GONE
                bannerList.find {
                    it.rechargeBannerType == 3
                }?.let { bannerInfo ->
                    val isShow = !bannerInfo.iconUrl.isNullOrBlank()
                    if (isShow) {
                        banner.loadImage(bannerInfo.iconUrl, width, params.height)

                        // A blank skipUrl opens nothing, but the click is still reported.
                        banner.setOnClickListener {
                            if (!bannerInfo.skipUrl.isNullOrBlank()) {
                                ServiceHub.getService(IUriService::class.java)?.handlerUri(bannerInfo.skipUrl)
                            }
                            reportBannerClick()
                        }
                        visibility = View.VISIBLE
                    }
                }
                banner.visibility = visibility
                if (visibility != View.VISIBLE) {
                    if (this.view?.findViewById<View>(R.id.layout_wallet)?.layoutParams != null) {
                        (this.view?.findViewById<View>(R.id.layout_wallet)?.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
                    }
                }
            } ?: run {
            this.view?.findViewById<View>(R.id.layout_wallet)?.layoutParams?.let {
                (it as ViewGroup.MarginLayoutParams).topMargin = 0
            }
        }
    }

    fun reportBannerClick() {
        ServiceHub.getService(IHiido::class.java)?.sendEvent("52005", "0008")
    }


    /**
     * Reuses one guide instance for the whole dialog. Closing it closes the wallet too, and
     * confirming it only clears shouldShowUserGuide, so the next dismiss attempt goes through.
     */
    fun showUserGuideDialog() {
        val userInfo = viewModel?.userInfo
        if (userInfo == null) {
            LogFacade.i(getLogTag(), "showWalletUserGuideDialog with ${userInfo}")
            return
        }
        if (userGuideDialog == null) {
            userGuideDialog = WalletUserGuideDialog()
        }
        userGuideDialog?.setUserInfo(userInfo)
        userGuideDialog?.setOnCloseListener {
            dismissAllowingStateLoss()
        }
        userGuideDialog?.setOnConfirmListener {
            shouldShowUserGuide = false
        }
        userGuideDialog?.show(requireActivity())
    }

    /**
     * The system cancel path, for example an unconsumed back press, ends up calling the same
     * cancelCallback as an outside touch.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancel()
    }

    private fun onCancel() {
        cancelCallback?.invoke()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Status updates are only forwarded to the caller's callback; the dialog itself does not react
     * to them.
     */
    override fun onPayStatus(status: PurchaseStatus, purchaseData: PayCallBackBean?) {
        payCallback?.onPayStatus(status, purchaseData)
    }

    @MessageBinding
    fun onEvent(close: CloseGiftDialogEvent) {
        dismissAllowingStateLoss()
    }

    fun isWechatPay() = wechatPayFlag

    fun setWechatPay(payFlag : Boolean) {
        wechatPayFlag = payFlag
    }
}
