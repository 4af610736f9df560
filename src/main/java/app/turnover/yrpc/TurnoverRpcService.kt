/*
 * Client-side proxy that implements IProtocolService and turns each typed call into a named remote
 * call on the sender installed by initSender. Each public call works out a context id, merges the
 * default headers with the per-call ones, and wraps the caller's success and fail listeners in an
 * IProtocolCallback whose get() yields an empty response of the expected type. Calls that take no
 * trace id go through sendRequest, which passes null. The charge, charge-config and coupon-store
 * calls hand their trace id straight to sendToService. sendToService wraps the callback once more
 * so every reply, success or failure, also reports its code and elapsed time.
 */
package app.turnover.yrpc

import com.google.protobuf.nano.MessageNano
import com.lorranex.turnover.Turnover
import com.lorranex.turnover.protocol.IFail
import com.lorranex.turnover.protocol.IProtocolSender
import com.lorranex.turnover.protocol.IProtocolService
import com.lorranex.turnover.protocol.ISuccess
import com.lorranex.turnover.protocol.service.IProtocolCallback

import proto.GetAnchorRecvPropIdsRequest
import proto.GetAnchorRecvPropIdsResponse
import proto.GetAnchorRecvPropsRequest
import proto.GetAnchorRecvPropsResponse
import proto.GetChargeCurrencyConfigRequest
import proto.GetChargeCurrencyConfigResponse
import proto.GetGiftBagRequest
import proto.GetGiftBagResponse
import proto.GetPropDetailByAppIdRequest
import proto.GetPropDetailByAppIdResponse
import proto.GetPropSimpleByAppIdRequest
import proto.GetPropSimpleByAppIdResponse
import proto.GetPropsByAppIdRequest
import proto.GetPropsByAppIdResponse
import proto.GetRecvPropsRecRequest
import proto.GetRecvPropsRecResponse
import proto.GetSendPropsRecRequest
import proto.GetSendPropsRecResponse
import proto.GetUserAccountRequest
import proto.GetUserAccountResponse
import proto.GetUserCouponStoreRequest
import proto.GetUserCouponStoreResponse
import proto.GetUserPropsRequest
import proto.GetUserPropsResponse
import proto.PayPreCheckRequest
import proto.PayPreCheckResponse
import proto.ToInfoRequest
import proto.ToInfoResponse
import proto.UseItemRequest
import proto.UseItemResponse
import proto.ChargeCurrencyRequest
import proto.ChargeCurrencyResponse
import proto.ConsumeRequest
import proto.GiftSendResult
import proto.ConsumeAndUseMultipleRequest
import proto.ConsumeAndUseMultipleResponse
import proto.ExchangeCurrencyRequest
import proto.ExchangeCurrencyResponse

class TurnoverRpcService: IProtocolService {

    /**
     * Supplies the context id for each call. While it is null, resolveContextId falls back to the
     * current time in milliseconds.
     */
    @JvmField
    var contextIdProvider : (() -> String)? = null

    /**
     * Supplies the base header map that mergeHeaders extends. It is invoked once per call, and the
     * entries of that call are written into the map it returns.
     */
    @JvmField
    var headerProvider : (() -> MutableMap<String,String>)? = null

    /**
     * serviceName is a mutable static field. Assigning it changes the service that every later
     * call targets, except the two prop lookups that take their service name from ResourceHelper.
     */
    companion object{
        @JvmField
        var serviceName : String = "TurnoverSvcYrpcService"

    }
    /**
     * Null until initSender runs. sendToService reaches it through a safe call, so a request made
     * before then is never sent and neither listener hears back.
     */
    @JvmField
    var sender: IProtocolSender? = null

    /**
     * The only call here that rewrites its request before sending. The caller's
     * ChargeCurrencyRequest object still holds the rewritten extraJson afterwards.
     */
    override fun chargeCurrency(
        traceId: String?,
        clientVersion: String?,
        request: ChargeCurrencyRequest,
        success: ISuccess<ChargeCurrencyResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        // Adds trace and version info to the request's extra JSON
        val extraJson = request.extraJson?.takeIf { it.isNotEmpty() }?.let { org.json.JSONObject(it) } ?: org.json.JSONObject()
        // A non-empty extraJson that is not valid JSON makes the JSONObject constructor above
        // throw JSONException before anything is sent. An existing traceId key is overwritten, and
        // with org.json a null value removes the key, so a null traceId or clientVersion strips
        // what the caller had there.
        extraJson.put("traceId", traceId)
        extraJson.put("clientVersion", clientVersion)
        // Written as a fixed literal on every charge call, overwriting any sdkVersion the caller
        // supplied.
        extraJson.put("sdkVersion", "0.1.6")
        // Serialises the object back into the request. A null or empty extraJson therefore leaves
        // as a JSON object holding only the keys added above.
        request.extraJson = extraJson.toString()
        // Goes to sendToService directly, not through sendRequest, so the caller's traceId also
        // reaches the sender, besides the copy placed in extraJson.
        sendToService(
            resolveContextId(), traceId, serviceName,"ChargeCurrency", request, mergeHeaders(header),
            object : IProtocolCallback<ChargeCurrencyResponse> {
                // get() builds a new empty response each time it is called. Every callback in this
                // class follows the same pattern with its own response type.
                override fun get(): ChargeCurrencyResponse {
                    return ChargeCurrencyResponse()
                }
                // Both listeners are optional, and a null one means that outcome reaches no one.
                // sendToService still reports the return code either way.
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<ChargeCurrencyResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Sends with no trace id. The reply type is GiftSendResult, not a type named after the
     * request.
     */
    override fun consumeAndUse(
        request: ConsumeRequest,
        success: ISuccess<GiftSendResult?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        // The string "ConsumeAndUse" alone selects the remote method. A typo in it still compiles,
        // so these literals need care when edited.
        sendRequest(
            resolveContextId(), serviceName,"ConsumeAndUse", request, mergeHeaders(header),
            object : IProtocolCallback<GiftSendResult> {
                override fun get(): GiftSendResult {
                    return GiftSendResult()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<GiftSendResult>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Same pass-through shape as consumeAndUse, under the method name "ConsumeAndUseMultiple" and
     * with its own response type.
     */
    override fun consumeAndUseMultiple(
        request: ConsumeAndUseMultipleRequest,
        success: ISuccess<ConsumeAndUseMultipleResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        sendRequest(
            resolveContextId(), serviceName,"ConsumeAndUseMultiple", request, mergeHeaders(header),
            object : IProtocolCallback<ConsumeAndUseMultipleResponse> {
                override fun get(): ConsumeAndUseMultipleResponse {
                    return ConsumeAndUseMultipleResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<ConsumeAndUseMultipleResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Forwards the request unchanged, with a null trace id and the companion serviceName.
     */
    override fun exchangeCurrency(
        request: ExchangeCurrencyRequest,
        success: ISuccess<ExchangeCurrencyResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        sendRequest(
            resolveContextId(), serviceName,"ExchangeCurrency", request, mergeHeaders(header),
            object : IProtocolCallback<ExchangeCurrencyResponse> {
                override fun get(): ExchangeCurrencyResponse {
                    return ExchangeCurrencyResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<ExchangeCurrencyResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Plain forwarder: the outcome goes to the listeners, and the only extra work is the
     * return-code report inside sendToService.
     */
    override fun getAnchorRecvPropIds(
        request: GetAnchorRecvPropIdsRequest,
        success: ISuccess<GetAnchorRecvPropIdsResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        sendRequest(
            resolveContextId(), serviceName,"GetAnchorRecvPropIds", request, mergeHeaders(header),
            object : IProtocolCallback<GetAnchorRecvPropIdsResponse> {
                override fun get(): GetAnchorRecvPropIdsResponse {
                    return GetAnchorRecvPropIdsResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<GetAnchorRecvPropIdsResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Same as getAnchorRecvPropIds but with its own method name and response type; none of these
     * callbacks touch the payload.
     */
    override fun getAnchorRecvProps(
        request: GetAnchorRecvPropsRequest,
        success: ISuccess<GetAnchorRecvPropsResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        sendRequest(
            resolveContextId(), serviceName,"GetAnchorRecvProps", request, mergeHeaders(header),
            object : IProtocolCallback<GetAnchorRecvPropsResponse> {
                override fun get(): GetAnchorRecvPropsResponse {
                    return GetAnchorRecvPropsResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<GetAnchorRecvPropsResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Takes a traceId and passes it to the sender like chargeCurrency does. Unlike chargeCurrency,
     * it leaves the request untouched.
     */
    override fun getChargeCurrencyConfig(
        traceId: String?,
        request: GetChargeCurrencyConfigRequest,
        success: ISuccess<GetChargeCurrencyConfigResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        sendToService(
            resolveContextId(), traceId, serviceName,"GetChargeCurrencyConfig", request, mergeHeaders(header),
            object : IProtocolCallback<GetChargeCurrencyConfigResponse> {
                override fun get(): GetChargeCurrencyConfigResponse {
                    return GetChargeCurrencyConfigResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<GetChargeCurrencyConfigResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Plain forwarder under "GetGiftBag" with no trace id.
     */
    override fun getGiftBag(
        request: GetGiftBagRequest,
        success: ISuccess<GetGiftBagResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        sendRequest(
            resolveContextId(), serviceName,"GetGiftBag", request, mergeHeaders(header),
            object : IProtocolCallback<GetGiftBagResponse> {
                override fun get(): GetGiftBagResponse {
                    return GetGiftBagResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<GetGiftBagResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Besides forwarding, it sends a prop-detail entry to the pay report with its own timing. It
     * targets ResourceHelper's service name rather than the companion field.
     */
    override fun getPropDetailByAppId(
        request: GetPropDetailByAppIdRequest,
        success: ISuccess<GetPropDetailByAppIdResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        // Taken before the send, so cost covers the whole round trip plus the listener's run time.
        // sendToService keeps a separate timer for its own report.
        val methodStartTime = System.currentTimeMillis()
        sendRequest(
            resolveContextId(), ResourceHelper.serviceName(),"GetPropDetailByAppId", request, mergeHeaders(header),
            object : IProtocolCallback<GetPropDetailByAppIdResponse> {
                override fun get(): GetPropDetailByAppIdResponse {
                    return GetPropDetailByAppIdResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    // The listener runs before the report, so an exception thrown from it skips
                    // the pay report.
                    fail?.onFail(status, e)
                    val cost = System.currentTimeMillis() - methodStartTime
                    // The uid is 0 when Turnover has no RPC service, and the count is 0 on
                    // failure. For example, a start at 1000 ms and a failure at 1180 ms give a
                    // cost of 180.
                    Turnover.getPayReport().actPropDetail(
                        (Turnover.getRpcService()?.getUid() ?: 0L), cost, status.code(),
                        "Fail",
                        request.propId.toString(), 0)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<GetPropDetailByAppIdResponse>) {
                    // As on the failure path, the listener is told first and the report follows
                    // it.
                    success?.onSuccess(resp)
                    val cost2 = System.currentTimeMillis() - methodStartTime
                    // On success the code comes from resp.code() and the count from resp.count(),
                    // under the label "Success". The propId is sent as its string form.
                    Turnover.getPayReport().actPropDetail(
                        (Turnover.getRpcService()?.getUid() ?: 0L), cost2, resp.code(),
                        "Success",
                        request.propId.toString(), resp.count())
                }
            }
        )
    }
    /**
     * Uses ResourceHelper's service name like getPropDetailByAppId but sends no pay report.
     */
    override fun getPropSimpleByAppId(
        request: GetPropSimpleByAppIdRequest,
        success: ISuccess<GetPropSimpleByAppIdResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        sendRequest(
            resolveContextId(), ResourceHelper.serviceName(),"GetPropSimpleByAppId", request, mergeHeaders(header),
            object : IProtocolCallback<GetPropSimpleByAppIdResponse> {
                override fun get(): GetPropSimpleByAppIdResponse {
                    return GetPropSimpleByAppIdResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<GetPropSimpleByAppIdResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Times the call like getPropDetailByAppId but reports to actPropList, keyed by the request's
     * appId, and it uses the companion serviceName.
     */
    override fun getPropsByAppId(
        request: GetPropsByAppIdRequest,
        success: ISuccess<GetPropsByAppIdResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        val methodStartTime = System.currentTimeMillis()
        sendRequest(
            resolveContextId(), serviceName,"GetPropsByAppId", request, mergeHeaders(header),
            object : IProtocolCallback<GetPropsByAppIdResponse> {
                override fun get(): GetPropsByAppIdResponse {
                    return GetPropsByAppIdResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    // Listener first, report second, so a throwing listener skips the prop-list
                    // report.
                    fail?.onFail(status, e)
                    val cost = System.currentTimeMillis() - methodStartTime
                    // The uid falls back to 0 with no RPC service, and the count is 0 because a
                    // failure carries no payload.
                    Turnover.getPayReport().actPropList(
                        (Turnover.getRpcService()?.getUid() ?: 0L), cost, status.code(),
                        "Fail",
                        request.appId.toString(), 0)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<GetPropsByAppIdResponse>) {
                    // On success the list report takes its code and count from the response
                    // itself.
                    success?.onSuccess(resp)
                    val cost2 = System.currentTimeMillis() - methodStartTime
                    Turnover.getPayReport().actPropList(
                        (Turnover.getRpcService()?.getUid() ?: 0L), cost2, resp.code(),
                        "Success",
                        request.appId.toString(), resp.count())
                }
            }
        )
    }
    /**
     * Plain forwarder under "GetRecvPropsRec" with no trace id.
     */
    override fun getRecvPropsRec(
        request: GetRecvPropsRecRequest,
        success: ISuccess<GetRecvPropsRecResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        sendRequest(
            resolveContextId(), serviceName,"GetRecvPropsRec", request, mergeHeaders(header),
            object : IProtocolCallback<GetRecvPropsRecResponse> {
                override fun get(): GetRecvPropsRecResponse {
                    return GetRecvPropsRecResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<GetRecvPropsRecResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Plain forwarder under "GetSendPropsRec" with no trace id.
     */
    override fun getSendPropsRec(
        request: GetSendPropsRecRequest,
        success: ISuccess<GetSendPropsRecResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        sendRequest(
            resolveContextId(), serviceName,"GetSendPropsRec", request, mergeHeaders(header),
            object : IProtocolCallback<GetSendPropsRecResponse> {
                override fun get(): GetSendPropsRecResponse {
                    return GetSendPropsRecResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<GetSendPropsRecResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Plain forwarder under "GetUserAccount"; the outcome goes only to the listeners and the
     * return-code report.
     */
    override fun getUserAccount(
        request: GetUserAccountRequest,
        success: ISuccess<GetUserAccountResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        sendRequest(
            resolveContextId(), serviceName,"GetUserAccount", request, mergeHeaders(header),
            object : IProtocolCallback<GetUserAccountResponse> {
                override fun get(): GetUserAccountResponse {
                    return GetUserAccountResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<GetUserAccountResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Takes a traceId and forwards it through sendToService, like getChargeCurrencyConfig.
     */
    override fun getUserCouponStore(
        traceId: String?,
        request: GetUserCouponStoreRequest,
        success: ISuccess<GetUserCouponStoreResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        sendToService(
            resolveContextId(), traceId, serviceName,"GetUserCouponStore", request, mergeHeaders(header),
            object : IProtocolCallback<GetUserCouponStoreResponse> {
                override fun get(): GetUserCouponStoreResponse {
                    return GetUserCouponStoreResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<GetUserCouponStoreResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Plain forwarder under "GetUserProps" with no trace id.
     */
    override fun getUserProps(
        request: GetUserPropsRequest,
        success: ISuccess<GetUserPropsResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        sendRequest(
            resolveContextId(), serviceName,"GetUserProps", request, mergeHeaders(header),
            object : IProtocolCallback<GetUserPropsResponse> {
                override fun get(): GetUserPropsResponse {
                    return GetUserPropsResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<GetUserPropsResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Plain forwarder under "PayPreCheck"; it adds no extra reporting beyond sendToService.
     */
    override fun payPreCheck(
        request: PayPreCheckRequest,
        success: ISuccess<PayPreCheckResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        sendRequest(
            resolveContextId(), serviceName,"PayPreCheck", request, mergeHeaders(header),
            object : IProtocolCallback<PayPreCheckResponse> {
                override fun get(): PayPreCheckResponse {
                    return PayPreCheckResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<PayPreCheckResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Plain forwarder under "ToInfo" with no trace id.
     */
    override fun toInfo(
        request: ToInfoRequest,
        success: ISuccess<ToInfoResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        sendRequest(
            resolveContextId(), serviceName,"ToInfo", request, mergeHeaders(header),
            object : IProtocolCallback<ToInfoResponse> {
                override fun get(): ToInfoResponse {
                    return ToInfoResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<ToInfoResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Plain forwarder under "UseItem" with no trace id.
     */
    override fun useItem(
        request: UseItemRequest,
        success: ISuccess<UseItemResponse?>?,
        fail: IFail?,
        header: Map<String, String>?
    ) {
        sendRequest(
            resolveContextId(), serviceName,"UseItem", request, mergeHeaders(header),
            object : IProtocolCallback<UseItemResponse> {
                override fun get(): UseItemResponse {
                    return UseItemResponse()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    fail?.onFail(status, e)
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<UseItemResponse>) {
                    success?.onSuccess(resp)
                }
            }
        )
    }
    /**
     * Builds the header map for one call, and the caller's entries win on a shared key. For
     * example, provider {a=1,b=2} and header {b=9} give {a=1,b=9}. With no provider and a null
     * header, the result is an empty map.
     */
    fun mergeHeaders(params: Map<String, String>?): Map<String, String> {
        val params1 = headerProvider?.invoke() ?: mutableMapOf()
        if (params != null) {
            // putAll writes into the map the provider returned rather than into a copy.
            params1.putAll(params)
        }
        return params1
    }
    // Wraps the callback so each response also reports its return code and elapsed time
    fun <T : MessageNano> sendToService(
        contextId: String,
        traceId: String?,
        serviceName: String,
        method: String,
        request: MessageNano,
        params: Map<String, String>,
        callback: IProtocolCallback<T>) {
        // The timer starts before send and is read only when a callback fires, so cost is the span
        // from handing the request over to the reply being processed.
        val startTime = System.currentTimeMillis()
        sender?.send(
            contextId, traceId, serviceName, method, request, params,
            object : IProtocolCallback<T> {
                // Delegates so that the sender receives the empty response instance that the
                // caller's callback supplies.
                override fun get(): T {
                    return callback.get()
                }
                override fun onProtocolFail(status: ProtocolTypes.FailResult, e: java.lang.Exception?) {
                    // The wrapped callback runs first, so if it throws, the return-code report
                    // below it is skipped.
                    callback.onProtocolFail(status, e)
                    val cost = System.currentTimeMillis() - startTime
                    // No report is made while the reporter is null. The tag joins the prefix and
                    // the method with a slash, so "UseItem" yields the prefix followed by
                    // "/UseItem". The code is passed as a string.
                    Reporting.ReportHub.reporter?.reportReturnCode(50319, "${Reporting.ReportHub.prefix}/${method}", cost, "${status.code()}")
                }
                override fun onProtocolSuccess(resp: ProtocolTypes.ApiResponse<T>) {
                    // Same order as the failure path: the caller hears first, then the report goes
                    // out.
                    callback.onProtocolSuccess(resp)
                    val cost = System.currentTimeMillis() - startTime
                    // Uses the same event number and tag as the failure path; only the source of
                    // the code differs.
                    Reporting.ReportHub.reporter?.reportReturnCode(50319, "${Reporting.ReportHub.prefix}/${method}", cost, "${resp.code()}")
                }
            }
        )
    }
    /**
     * Must run before any call can be sent. A later call replaces the sender for all following
     * requests.
     */
    override fun initSender(sender: IProtocolSender) {
        this.sender = sender
    }
    /**
     * The provider is invoked once per request, from resolveContextId, on whichever thread issues
     * the call.
     */
    override fun setContextId(value: () -> String) {
        this.contextIdProvider = value
    }
    /**
     * Passing null clears the provider, after which mergeHeaders starts each call from an empty
     * map.
     */
    override fun setHeader(header: (() -> MutableMap<String, String>)?) {
        this.headerProvider = header
    }
    /**
     * Convenience path for calls that take no trace id. It always passes null, so only
     * sendToService callers can attach one.
     */
    fun <T : MessageNano> sendRequest(
        contextId: String,
        serviceName: String,
        method: String,
        request: MessageNano,
        params: Map<String, String>,
        callback: IProtocolCallback<T>) {
        val traceId: String? = null
        sendToService(contextId, traceId, serviceName, method, request, params, callback)
    }
    /**
     * With no provider, the id is the millisecond clock as a decimal string; a clock of 1234 ms
     * gives "1234". Two calls in the same millisecond then share an id.
     */
    fun resolveContextId(): String {
        return contextIdProvider?.invoke() ?: System.currentTimeMillis().toString()
    }
}
