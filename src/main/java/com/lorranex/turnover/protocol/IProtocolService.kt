/*
 * Each request method takes a proto request and a success callback that receives a
 * ProtocolResponse whose body may be null. It also takes a failure callback and an optional extra
 * header map that defaults to null. The last three methods take no request: they give the service
 * its sender, plus functions that produce the context id and the header map. Because those are
 * functions, the values are produced again each time they are read rather than fixed once.
 */
package com.lorranex.turnover.protocol

import proto.*

/** The turnover service's calls (TurnoverSvcYrpcService); a null callback drops that outcome. */
interface IProtocolService {
    // chargeCurrency is the only call that takes a client version. It, getChargeCurrencyConfig and
    // getUserCouponStore are the only calls that take a trace id first.
    fun chargeCurrency(traceId: String?, clientVersion: String?, request: ChargeCurrencyRequest, success: ISuccess<ChargeCurrencyResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    // Unlike the other calls, consumeAndUse answers with a GiftSendResult rather than a response
    // type named after its request.
    fun consumeAndUse(request: ConsumeRequest, success: ISuccess<GiftSendResult?>?, fail: IFail?, header: Map<String, String>? = null)
    fun consumeAndUseMultiple(request: ConsumeAndUseMultipleRequest, success: ISuccess<ConsumeAndUseMultipleResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun exchangeCurrency(request: ExchangeCurrencyRequest, success: ISuccess<ExchangeCurrencyResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun getAnchorRecvPropIds(request: GetAnchorRecvPropIdsRequest, success: ISuccess<GetAnchorRecvPropIdsResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun getAnchorRecvProps(request: GetAnchorRecvPropsRequest, success: ISuccess<GetAnchorRecvPropsResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun getChargeCurrencyConfig(traceId: String?, request: GetChargeCurrencyConfigRequest, success: ISuccess<GetChargeCurrencyConfigResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun getGiftBag(request: GetGiftBagRequest, success: ISuccess<GetGiftBagResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun getPropDetailByAppId(request: GetPropDetailByAppIdRequest, success: ISuccess<GetPropDetailByAppIdResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun getPropSimpleByAppId(request: GetPropSimpleByAppIdRequest, success: ISuccess<GetPropSimpleByAppIdResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun getPropsByAppId(request: GetPropsByAppIdRequest, success: ISuccess<GetPropsByAppIdResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun getRecvPropsRec(request: GetRecvPropsRecRequest, success: ISuccess<GetRecvPropsRecResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun getSendPropsRec(request: GetSendPropsRecRequest, success: ISuccess<GetSendPropsRecResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun getUserAccount(request: GetUserAccountRequest, success: ISuccess<GetUserAccountResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun getUserCouponStore(traceId: String?, request: GetUserCouponStoreRequest, success: ISuccess<GetUserCouponStoreResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun getUserProps(request: GetUserPropsRequest, success: ISuccess<GetUserPropsResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun payPreCheck(request: PayPreCheckRequest, success: ISuccess<PayPreCheckResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun toInfo(request: ToInfoRequest, success: ISuccess<ToInfoResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun useItem(request: UseItemRequest, success: ISuccess<UseItemResponse?>?, fail: IFail?, header: Map<String, String>? = null)
    fun initSender(sender: IProtocolSender)
    fun setContextId(value: () -> String)
    // The header function itself may be null, unlike the function that setContextId takes.
    fun setHeader(header: (() -> MutableMap<String, String>)?)
}
