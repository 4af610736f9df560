/*
 * Client-side wrapper that turns typed protobuf nano requests into calls on an injected
 * IProtocolSender for one remote service. Each RPC method resolves a context id, merges default
 * and per-call headers, names the remote method by a string, and hands the sender an anonymous
 * callback. That callback makes an empty response object and passes a failure or a success to the
 * caller's optional listeners. Three methods forward a trace id through sendTraced, and the rest
 * go through sendRequest, which sends a null trace id. initSender must run before any RPC method,
 * since with no sender the request is dropped and neither listener is called; the context id and
 * header providers are optional.
 */
package app.turnover.yrpc

import com.google.protobuf.nano.MessageNano
import com.lorranex.turnover.protocol.IFail
import com.lorranex.turnover.protocol.IProtocolSender
import com.lorranex.turnover.protocol.IProtocolService
import com.lorranex.turnover.protocol.ISuccess
import com.lorranex.turnover.protocol.service.IProtocolCallback
import org.json.JSONObject
import proto.ChargeCurrencyRequest
import proto.ChargeCurrencyResponse
import proto.ConsumeAndUseMultipleRequest
import proto.ConsumeAndUseMultipleResponse
import proto.ConsumeRequest
import proto.ExchangeCurrencyRequest
import proto.ExchangeCurrencyResponse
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
import proto.GiftSendResult
import proto.PayPreCheckRequest
import proto.PayPreCheckResponse
import proto.ToInfoRequest
import proto.ToInfoResponse
import proto.UseItemRequest
import proto.UseItemResponse
import result.ApiResponse
import result.FailResult

/**
 * Reads its three injected fields afresh on every call, so replacing a provider or the sender
 * affects only requests made afterward.
 */
class TurnoverYrpcService : IProtocolService {
    /**
     * Invoked once per request by mergeHeaders, which writes the per-call headers into the
     * returned map itself rather than into a copy; null means each request starts from a new empty
     * map.
     */
    private var headerProvider: (() -> MutableMap<String, String?>)? = null
    /**
     * Transport for every request; while it is null, sendTraced and sendRequest do nothing and no
     * listener is ever called.
     */
    private var sender: IProtocolSender? = null
    /**
     * Invoked once per request by resolveContextId; while it is null, a millisecond timestamp is
     * used instead.
     */
    private var contextIdProvider: (() -> String)? = null

    companion object {
        /**
         * Passed as the serviceName argument on every request from this class, read through
         * getServiceName at each call.
         */
        private var serviceName = "TurnoverSvcYrpcService"
        fun getServiceName(): String {
            return serviceName
        }

    }


       /**
        * Only method here that changes the request before sending: it rewrites request.extraJson
        * on the caller's own object, so the caller sees the added keys afterward. Example:
        * extraJson {"a":1} with traceId t1 and clientVersion v2 becomes an object holding a,
        * traceId, clientVersion and sdkVersion. The trace id is also passed to sendTraced as a
        * separate argument.
        */
       override
    fun chargeCurrency(
        traceId: String?,
        clientVersion: String?,
        request: ChargeCurrencyRequest,
        success: ISuccess<ChargeCurrencyResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        // Attach trace and version info to the request's extra JSON
        val extra = if (!request.extraJson.isNullOrEmpty()) JSONObject(request.extraJson) else JSONObject()
        // The parse above throws JSONException for non-empty text that is not a JSON object, before anything
        // is sent. JSONObject.put with a null value removes the key, so a null traceId or
        // clientVersion deletes any value already in extraJson instead of writing null. Existing
        // keys with these names are overwritten.
        extra.put("traceId", traceId)
        extra.put("clientVersion", clientVersion)
        // A fixed SDK version string is written on every call, replacing any sdkVersion value the
        // caller put in extraJson.
        extra.put("sdkVersion", "0.1.6")
        // Must happen before the send below so the message handed to the sender already carries
        // the added keys.
        request.extraJson = extra.toString()
        // Arguments are evaluated left to right, so the context id provider runs before the header
        // provider, and both run after the extraJson edit.
        this.sendTraced(this.resolveContextId(), traceId, getServiceName(), "ChargeCurrency", request, this.mergeHeaders(headers), object : IProtocolCallback<ChargeCurrencyResponse> {
            // Returns a new empty instance on each call, typed to the response this method
            // expects, so no response object is shared between requests.
            override fun get(): ChargeCurrencyResponse = ChargeCurrencyResponse()

            // The failure result and the exception, which may be null, are passed on unchanged; a
            // null fail listener means the failure is dropped.
            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            // The whole ApiResponse wrapper is passed on, not only the decoded message; a null
            // success listener means the result is dropped.
            override fun onProtocolSuccess(response: ApiResponse<ChargeCurrencyResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Sends the request unchanged under the method name ConsumeAndUse with no trace id; the
        * success listener receives a GiftSendResult wrapped in ApiResponse rather than a type
        * named after the request.
        */
       override
    fun consumeAndUse(
        request: ConsumeRequest,
        success: ISuccess<GiftSendResult?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        // Same order as every untraced method: the context id is resolved first, then headers are
        // merged, and both happen synchronously before the sender is invoked.
        this.sendRequest(this.resolveContextId(), getServiceName(), "ConsumeAndUse", request, this.mergeHeaders(headers), object : IProtocolCallback<GiftSendResult> {
            override fun get(): GiftSendResult = GiftSendResult()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<GiftSendResult>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Batch counterpart of consumeAndUse; apart from the message types, the method-name string
        * is the only thing that distinguishes this call from the others sent to the same service.
        */
       override
    fun consumeAndUseMultiple(
        request: ConsumeAndUseMultipleRequest,
        success: ISuccess<ConsumeAndUseMultipleResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendRequest(this.resolveContextId(), getServiceName(), "ConsumeAndUseMultiple", request, this.mergeHeaders(headers), object : IProtocolCallback<ConsumeAndUseMultipleResponse> {
            override fun get(): ConsumeAndUseMultipleResponse = ConsumeAndUseMultipleResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<ConsumeAndUseMultipleResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Forwards no trace id and leaves the request untouched, unlike chargeCurrency, which also
        * sends currency-related data but edits extraJson.
        */
       override
    fun exchangeCurrency(
        request: ExchangeCurrencyRequest,
        success: ISuccess<ExchangeCurrencyResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendRequest(this.resolveContextId(), getServiceName(), "ExchangeCurrency", request, this.mergeHeaders(headers), object : IProtocolCallback<ExchangeCurrencyResponse> {
            override fun get(): ExchangeCurrencyResponse = ExchangeCurrencyResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<ExchangeCurrencyResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Untraced pass-through; the remote method name, request type and response type are all
        * that differ from the neighbouring methods.
        */
       override
    fun getAnchorRecvPropIds(
        request: GetAnchorRecvPropIdsRequest,
        success: ISuccess<GetAnchorRecvPropIdsResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendRequest(this.resolveContextId(), getServiceName(), "GetAnchorRecvPropIds", request, this.mergeHeaders(headers), object : IProtocolCallback<GetAnchorRecvPropIdsResponse> {
            override fun get(): GetAnchorRecvPropIdsResponse = GetAnchorRecvPropIdsResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<GetAnchorRecvPropIdsResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Untraced pass-through under the method name GetAnchorRecvProps; null listeners silently
        * discard the outcome.
        */
       override
    fun getAnchorRecvProps(
        request: GetAnchorRecvPropsRequest,
        success: ISuccess<GetAnchorRecvPropsResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendRequest(this.resolveContextId(), getServiceName(), "GetAnchorRecvProps", request, this.mergeHeaders(headers), object : IProtocolCallback<GetAnchorRecvPropsResponse> {
            override fun get(): GetAnchorRecvPropsResponse = GetAnchorRecvPropsResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<GetAnchorRecvPropsResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Traced like chargeCurrency, but extraJson is left as given, so the trace id reaches the
        * sender only as an argument.
        */
       override
    fun getChargeCurrencyConfig(
        traceId: String?,
        request: GetChargeCurrencyConfigRequest,
        success: ISuccess<GetChargeCurrencyConfigResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendTraced(this.resolveContextId(), traceId, getServiceName(), "GetChargeCurrencyConfig", request, this.mergeHeaders(headers), object : IProtocolCallback<GetChargeCurrencyConfigResponse> {
            override fun get(): GetChargeCurrencyConfigResponse = GetChargeCurrencyConfigResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<GetChargeCurrencyConfigResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Untraced pass-through under the method name GetGiftBag, with no change to the request.
        */
       override
    fun getGiftBag(
        request: GetGiftBagRequest,
        success: ISuccess<GetGiftBagResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendRequest(this.resolveContextId(), getServiceName(), "GetGiftBag", request, this.mergeHeaders(headers), object : IProtocolCallback<GetGiftBagResponse> {
            override fun get(): GetGiftBagResponse = GetGiftBagResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<GetGiftBagResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Untraced pass-through under the method name GetPropDetailByAppId; the per-call headers
        * may be null, and mergeHeaders still yields a non-null map.
        */
       override
    fun getPropDetailByAppId(
        request: GetPropDetailByAppIdRequest,
        success: ISuccess<GetPropDetailByAppIdResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendRequest(this.resolveContextId(), getServiceName(), "GetPropDetailByAppId", request, this.mergeHeaders(headers), object : IProtocolCallback<GetPropDetailByAppIdResponse> {
            override fun get(): GetPropDetailByAppIdResponse = GetPropDetailByAppIdResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<GetPropDetailByAppIdResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Untraced pass-through under the method name GetPropSimpleByAppId, with no change to the
        * request.
        */
       override
    fun getPropSimpleByAppId(
        request: GetPropSimpleByAppIdRequest,
        success: ISuccess<GetPropSimpleByAppIdResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendRequest(this.resolveContextId(), getServiceName(), "GetPropSimpleByAppId", request, this.mergeHeaders(headers), object : IProtocolCallback<GetPropSimpleByAppIdResponse> {
            override fun get(): GetPropSimpleByAppIdResponse = GetPropSimpleByAppIdResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<GetPropSimpleByAppIdResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Untraced pass-through under the method name GetPropsByAppId, with no change to the
        * request.
        */
       override
    fun getPropsByAppId(
        request: GetPropsByAppIdRequest,
        success: ISuccess<GetPropsByAppIdResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendRequest(this.resolveContextId(), getServiceName(), "GetPropsByAppId", request, this.mergeHeaders(headers), object : IProtocolCallback<GetPropsByAppIdResponse> {
            override fun get(): GetPropsByAppIdResponse = GetPropsByAppIdResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<GetPropsByAppIdResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Untraced pass-through under the method name GetRecvPropsRec, with no change to the
        * request.
        */
       override
    fun getRecvPropsRec(
        request: GetRecvPropsRecRequest,
        success: ISuccess<GetRecvPropsRecResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendRequest(this.resolveContextId(), getServiceName(), "GetRecvPropsRec", request, this.mergeHeaders(headers), object : IProtocolCallback<GetRecvPropsRecResponse> {
            override fun get(): GetRecvPropsRecResponse = GetRecvPropsRecResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<GetRecvPropsRecResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Untraced pass-through under the method name GetSendPropsRec, with no change to the
        * request.
        */
       override
    fun getSendPropsRec(
        request: GetSendPropsRecRequest,
        success: ISuccess<GetSendPropsRecResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendRequest(this.resolveContextId(), getServiceName(), "GetSendPropsRec", request, this.mergeHeaders(headers), object : IProtocolCallback<GetSendPropsRecResponse> {
            override fun get(): GetSendPropsRecResponse = GetSendPropsRecResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<GetSendPropsRecResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Untraced pass-through under the method name GetUserAccount, with no change to the
        * request.
        */
       override
    fun getUserAccount(
        request: GetUserAccountRequest,
        success: ISuccess<GetUserAccountResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendRequest(this.resolveContextId(), getServiceName(), "GetUserAccount", request, this.mergeHeaders(headers), object : IProtocolCallback<GetUserAccountResponse> {
            override fun get(): GetUserAccountResponse = GetUserAccountResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<GetUserAccountResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * One of three methods that take a traceId and go through sendTraced; as in
        * getChargeCurrencyConfig, the request body is not edited.
        */
       override
    fun getUserCouponStore(
        traceId: String?,
        request: GetUserCouponStoreRequest,
        success: ISuccess<GetUserCouponStoreResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendTraced(this.resolveContextId(), traceId, getServiceName(), "GetUserCouponStore", request, this.mergeHeaders(headers), object : IProtocolCallback<GetUserCouponStoreResponse> {
            override fun get(): GetUserCouponStoreResponse = GetUserCouponStoreResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<GetUserCouponStoreResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Untraced pass-through under the method name GetUserProps, with no change to the request.
        */
       override
    fun getUserProps(
        request: GetUserPropsRequest,
        success: ISuccess<GetUserPropsResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendRequest(this.resolveContextId(), getServiceName(), "GetUserProps", request, this.mergeHeaders(headers), object : IProtocolCallback<GetUserPropsResponse> {
            override fun get(): GetUserPropsResponse = GetUserPropsResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<GetUserPropsResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Untraced pass-through under the method name PayPreCheck; no trace id is sent, even though
        * chargeCurrency sends one.
        */
       override
    fun payPreCheck(
        request: PayPreCheckRequest,
        success: ISuccess<PayPreCheckResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendRequest(this.resolveContextId(), getServiceName(), "PayPreCheck", request, this.mergeHeaders(headers), object : IProtocolCallback<PayPreCheckResponse> {
            override fun get(): PayPreCheckResponse = PayPreCheckResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<PayPreCheckResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Untraced pass-through under the method name ToInfo, with no change to the request.
        */
       override
    fun toInfo(
        request: ToInfoRequest,
        success: ISuccess<ToInfoResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendRequest(this.resolveContextId(), getServiceName(), "ToInfo", request, this.mergeHeaders(headers), object : IProtocolCallback<ToInfoResponse> {
            override fun get(): ToInfoResponse = ToInfoResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<ToInfoResponse>) {
                success?.onSuccess(response)
            }
        })
    }

       /**
        * Untraced pass-through under the method name UseItem; like every RPC method here, it
        * returns before any listener fires unless the sender calls back synchronously.
        */
       override
    fun useItem(
        request: UseItemRequest,
        success: ISuccess<UseItemResponse?>?,
        fail: IFail?,
        headers: Map<String, String?>?
    ) {
        this.sendRequest(this.resolveContextId(), getServiceName(), "UseItem", request, this.mergeHeaders(headers), object : IProtocolCallback<UseItemResponse> {
            override fun get(): UseItemResponse = UseItemResponse()

            override fun onProtocolFail(failResult: FailResult, e: Exception?) {
                fail?.onFail(failResult, e)
            }

            override fun onProtocolSuccess(response: ApiResponse<UseItemResponse>) {
                success?.onSuccess(response)
            }
        })
    }

    // Per-call headers are added on top of the map returned by the header provider
    fun mergeHeaders(headers: Map<String, String?>?): Map<String, String?> {
        // With a provider set, its returned map is used directly and then mutated by putAll, so
        // whatever the provider hands out gains the per-call entries.
        val base = headerProvider?.invoke() ?: mutableMapOf()
        // Per-call entries win on duplicate keys, null values included: provider {a=1, b=2} with
        // headers {a=null} yields {a=null, b=2}.
        if (headers != null) {
            base.putAll(headers)
        }
        return base
    }

    /**
     * Must be called before any RPC method; calling it again replaces the transport for later
     * requests only.
     */
    override fun initSender(sender: IProtocolSender) {
        this.sender = sender
    }

    /**
     * The provider is not cached; resolveContextId calls it anew for every request.
     */
    override fun setContextId(provider: () -> String) {
        this.contextIdProvider = provider
    }

    /**
     * Passing null clears the provider, so later requests start from an empty header map.
     */
    override fun setHeader(provider: (() -> MutableMap<String, String?>)?) {
        this.headerProvider = provider
    }

    /**
     * T is inferred only from the callback and message accepts any MessageNano, so nothing here
     * ties the request type to the response type.
     */
    fun <T : MessageNano> sendTraced(
        contextId: String,
        traceId: String?,
        serviceName: String,
        methodName: String,
        message: MessageNano,
        headers: Map<String, String?>?,
        callback: IProtocolCallback<T>
    ) {
        // With a null sender the safe call skips the send entirely and the callback is never
        // invoked.
        sender?.send(contextId, traceId, serviceName, methodName, message, headers, callback)
    }

    // Falls back to the current time when no context id provider is set
    fun resolveContextId(): String {
        // The fallback is the epoch time in milliseconds as decimal text, so two requests made
        // within the same millisecond get the same id.
        return contextIdProvider?.invoke() ?: System.currentTimeMillis().toString()
    }

    /**
     * Equivalent to sendTraced with a null trace id; every RPC method without a traceId parameter
     * goes through here.
     */
    fun <T : MessageNano> sendRequest(
        contextId: String,
        serviceName: String,
        methodName: String,
        message: MessageNano,
        headers: Map<String, String?>?,
        callback: IProtocolCallback<T>
    ) {
        // Same null-sender rule as sendTraced: no send happens and no listener is called.
        sender?.send(contextId, null, serviceName, methodName, message, headers, callback)
    }

}
