/*
 * Singleton implementation of ITurnover that wires the protocol service, sender, logging, tracing
 * and gift environment together in initTurnover, and otherwise forwards each call to one held
 * component. The protocol and gift services are created once when the object loads. The pay
 * methods and pay report are built lazily on first access and then reused. The sender exists only
 * after initTurnover, so listener and subscription calls made earlier are skipped through safe
 * calls. initTurnover may run again, replacing the sender and RPC service, while the log delegate
 * is installed only on the first call.
 */
package com.lorranex.turnover

import android.content.Context
import com.irpcservice.IRPCService
import com.lorranex.turnover.baseapi.log.IRLogDelegate
import com.lorranex.turnover.baseapi.reporter.IReporter
import com.lorranex.turnover.baseapi.utils.SeqUtil
import com.lorranex.turnover.gift.GiftEnvironment
import com.lorranex.turnover.gift.GiftServiceFactory
import com.lorranex.turnover.gift.IGiftService
import com.lorranex.turnover.pay.alipay.AlipayPayImpl
import com.lorranex.turnover.pay.base.IPayMethod
import com.lorranex.turnover.pay.tellevik.TellevikPayMethod
import com.lorranex.turnover.pay.wxpay.WxPayMethod
import com.lorranex.turnover.protocol.IProtocolSender
import com.lorranex.turnover.protocol.IProtocolService
import com.lorranex.turnover.protocol.service.ISubFailed
import com.lorranex.turnover.protocol.service.ISubSuccess
import com.lorranex.turnover.protocol.service.ProtocolMessageListener
import com.lorranex.turnover.protocol.service.ProtocolPbListener
import com.lorranex.turnover.report.IPayReport
import com.lorranex.turnover.report.trace.TraceReport
import com.lorranex.turnover.service.ProtocolSender
import config.DefaultLogDelegate
import config.ReportParams
import group.DigitGroup2
import logging.Logger
import payreport.PayReportImpl
import app.turnover.yrpc.ProtocolServiceFactory
import reporter.ReporterProvider
import tracing.ReportHub

object Turnover : ITurnover {
    /**
     * Marks whether the first initTurnover call has already installed the log delegate.
     */
    @Volatile
    private var initialized: Boolean = false
    /**
     * Null until initTurnover, and every forwarding method uses a safe call on it, so calls made
     * before init do nothing.
     */
    private var sender: IProtocolSender? = null
    private var header: (() -> Map<String, String>)? = null
    private val service: IProtocolService = ProtocolServiceFactory.instance.create()
    private val giftService: IGiftService = GiftServiceFactory.instance.create()
    private var rpcService: IRPCService? = null
    override var traceReport: TraceReport? = null

    /**
     * Kotlin's default lazy is synchronized, so each pay method is created once, even under
     * concurrent first access. The getter and the pay result callbacks therefore share the same
     * instance.
     */
    private val aliPay: Lazy<IPayMethod> = lazy { AlipayPayImpl() }
    private val wechatPay: Lazy<IPayMethod> = lazy { WxPayMethod() }
    private val tellevikPay: Lazy<IPayMethod> = lazy { TellevikPayMethod() }
    private val payReport: Lazy<IPayReport> = lazy { PayReportImpl() }

    override fun getService(): IProtocolService = service

    override fun addMessageListener(listener: ProtocolMessageListener?) {
        sender?.addMessageListener(listener)
    }

    override fun addMessageListener(listener: ProtocolPbListener?) {
        sender?.addMessageListener(listener)
    }

    override fun initTurnover(
        context: Context,
        reportParams: ReportParams,
        reporterProvider: ReporterProvider,
        rpcService: IRPCService?,
        sender: IProtocolSender?,
        delegate: IRLogDelegate?
    ) {
        Logger.i("Turnover", "initTurnover $reportParams")
        // The protocol service obtains its context ids from this supplier, so they come from
        // SeqUtil's shared sequence.
        service.setContextId { SeqUtil.increaseSeqId() }
        this.rpcService = rpcService

        // Without a supplied sender, a ProtocolSender is built over the given RPC service, which
        // may itself be null.
        this.sender = sender ?: ProtocolSender(rpcService)
        // The non-null assertion holds because the previous line has just assigned a non-null
        // value.
        service.initSender(this.sender!!)

        if (!initialized) {
            initialized = true
            if (delegate != null) {
                Logger.setDelegate(delegate)
            } else {
                Logger.setDelegate(DefaultLogDelegate())
            }
        }

        // Read before ReportHub.init below, so it holds whatever trace report the hub had before
        // this call.
        traceReport = ReportHub.traceReport

        // When the provider returns no reporter, ReportHub is not initialized and keeps its
        // earlier state.
        val reporter: IReporter? = reporterProvider.reporter()
        if (reporter != null) {
            ReportHub.init(
                reporter,
                reportParams.appId(),
                reportParams.userId(),
                reportParams.count().toLong(),
                reportParams.extra()
            )
        }

        // Gift environment setup runs last, after the sender and reporting are in place.
        GiftEnvironment.instance.init(context)
    }

    // 设置协议的Header
    override fun setHeader(header: (() -> Map<String, String>)?) {
        this.header = header

        // Wraps the caller's supplier so each invocation calls it again and copies the result into
        // a new mutable map. For example, a supplier returning a map with "a" to "1" yields a
        // fresh copy each time, so changes made by the service never touch the caller's map.
        service.setHeader(header?.let { h -> { h().toMutableMap() } })
    }

    override fun subscribeStrGroups(
        groups: List<String>,
        success: ISubSuccess?,
        failed: ISubFailed?
    ) {
        sender?.subscribeStrGroups(groups, success, failed)
    }

    override fun unsubscribeStrGroups(
        groups: List<String>,
        success: ISubSuccess?,
        failed: ISubFailed?
    ) {
        sender?.unsubscribeStrGroups(groups, success, failed)
    }

    override fun subscribeDigitGroups(
        groups: List<DigitGroup2>,
        success: ISubSuccess?,
        failed: ISubFailed?
    ) {
        sender?.subscribeDigitGroups(groups, success, failed)
    }

    override fun unsubscribeDigitGroups(
        groups: List<DigitGroup2>,
        success: ISubSuccess?,
        failed: ISubFailed?
    ) {
        sender?.unsubscribeDigitGroups(groups, success, failed)
    }

    override fun getGiftService(): IGiftService = giftService
    override fun getRpcService(): IRPCService? = rpcService
    override fun getAliPay(): IPayMethod = aliPay.value
    override fun getWechatPay(): IPayMethod = wechatPay.value
    override fun getTellevikPay(): IPayMethod = tellevikPay.value
    override fun getPayReport(): IPayReport = payReport.value

    override fun onWxPayResult(code: Int, result: String) {
        // Going through the getter forces lazy creation, so a result that arrives before any other
        // access still reaches an instance.
        getWechatPay().onWxPayResult(code, result)
    }

    override fun onTellevikPayResult(code: Int, result: String) {
        // The Tellevik result goes through the same IPayMethod callback that the WeChat pay method
        // uses.
        getTellevikPay().onWxPayResult(code, result)
    }

}
