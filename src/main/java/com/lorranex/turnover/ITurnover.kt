/*
 * Declares the SDK entry contract. initTurnover takes the context, report parameters, a reporter
 * provider and optional RPC, sender and log delegate. Callers then set protocol headers, register
 * message listeners and manage string or digit group subscriptions. The remaining methods expose
 * the gift, RPC, pay and pay report services, and route platform pay results back into the
 * matching pay method.
 */
package com.lorranex.turnover

import android.content.Context
import com.irpcservice.IRPCService
import com.lorranex.turnover.baseapi.log.IRLogDelegate
import com.lorranex.turnover.gift.IGiftService
import com.lorranex.turnover.pay.base.IPayMethod
import com.lorranex.turnover.protocol.IProtocolSender
import com.lorranex.turnover.protocol.IProtocolService
import com.lorranex.turnover.protocol.service.ISubFailed
import com.lorranex.turnover.protocol.service.ISubSuccess
import com.lorranex.turnover.protocol.service.ProtocolMessageListener
import com.lorranex.turnover.protocol.service.ProtocolPbListener
import com.lorranex.turnover.report.IPayReport
import com.lorranex.turnover.report.trace.TraceReport
import config.ReportParams
import group.DigitGroup2
import reporter.ReporterProvider

interface ITurnover {
    /**
     * Mutable by callers, but the implementation reassigns it on every initTurnover call.
     */
    var traceReport: TraceReport?

    fun initTurnover(
        context: Context,
        reportParams: ReportParams,
        reporterProvider: ReporterProvider,
        rpcService: IRPCService? = null,
        sender: IProtocolSender? = null,
        delegate: IRLogDelegate? = null
    )

    /**
     * The header is a supplier invoked when needed rather than a fixed map; null is passed on to
     * the protocol service as null.
     */
    fun setHeader(header: (() -> Map<String, String>)?) // 协议header

    fun getService(): IProtocolService // 协议收发Service
    /**
     * Listeners are attached to the sender, so in the implementation they are dropped if
     * registered before initTurnover.
     */
    fun addMessageListener(listener: ProtocolMessageListener?) // 接受协议消息
    fun addMessageListener(listener: ProtocolPbListener?) // 接受protobuf协议消息

    fun subscribeStrGroups(groups: List<String>, success: ISubSuccess?, failed: ISubFailed?) // 协议订阅
    fun unsubscribeStrGroups(groups: List<String>, success: ISubSuccess?, failed: ISubFailed?) // 协议取消订阅
    fun subscribeDigitGroups(
        groups: List<DigitGroup2>, success: ISubSuccess?, failed: ISubFailed?
    ) // 协议数字组订阅
    fun unsubscribeDigitGroups(
        groups: List<DigitGroup2>, success: ISubSuccess?, failed: ISubFailed?
    ) // 协议数字组取消订阅

    fun getGiftService(): IGiftService // 送礼服务入口

    /**
     * Nullable because initTurnover accepts no RPC service.
     */
    fun getRpcService(): IRPCService? // Rpc服务

    fun getAliPay(): IPayMethod //阿里支付

    fun getWechatPay(): IPayMethod // 微信支付

    fun getTellevikPay(): IPayMethod //Gnete支付

    fun getPayReport(): IPayReport

    /**
     * Forwards a WeChat pay result to the WeChat pay method's callback.
     */
    fun onWxPayResult(code: Int, result: String)

    /**
     * Delivers the result to the Tellevik pay method through its onWxPayResult callback.
     */
    fun onTellevikPayResult(code: Int, result: String)
}
