/*
 * Wraps five identity-verification calls to the girgirUser server behind one callback style. Each
 * public method fills an RpcRequest with a function name, the server name and a request message,
 * logs it, and hands it to GirGirRpcService.instance along with an anonymous CallBack. That
 * CallBack turns a reply with code 0 into onDataLoaded, and turns any other code, or a transport
 * failure, into onDataNotAvailable. deleteIdentification instead reports a Boolean through a
 * lambda and, on success, posts CaldeTorStatusChangedEvent through Sly. The object keeps no
 * fields, so no state is shared between calls and they can be made in any order.
 */
package caldetor

import applog.AppLog
import auth.IdGenerator
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.caldetor.api.CaldeTorStatusChangedEvent
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import rpc.ServiceResponse
import tv.athena.core.sly.Sly
import tv.athena.service.api.ServiceFailResult

/**
 * A stateless singleton: every call builds its own request and its own callback object, so two
 * calls in flight hold nothing in common here.
 */
object CaldeTorRepository {
    /**
     * Hands the caller only the Int status field of the reply, not the reply itself. The callback
     * may be null; the request is still sent and the outcome is only logged.
     */
    fun getIdentificationStatus(callback: IDataCallback<Int>?) {
        // A uid of zero or below stops the call before any request is built. For uid 0, the caller
        // receives onDataNotAvailable(-1, "empty uid"), and nothing is sent or logged.
        if (IdGenerator.getUid() <= 0) {
            callback?.onDataNotAvailable(-1, "empty uid")
            return
        }
        // The request message is left empty. In these four calls, what is asked for differs only
        // by functionName, since serverName is "girgirUser" in every method.
        val req = GirgirUser.GetIdentificationStatusReq()
        val request = RpcRequest()
        request.functionName = "getIdentificationStatus"
        request.serverName = "girgirUser"
        request.reqParam = req
        AppLog.info("CaldeTorRepository", "mFunctionName: " + request.functionName + " mServerName: " + request.serverName + " mReqParam: " + request.reqParam)
        // The outcome reaches the caller only through the CallBack below; this method itself
        // returns nothing.
        GirGirRpcService.instance.request(request, object : GirGirRpcService.CallBack<GirgirUser.GetIdentificationStatusResp> {
            override fun onMessageSuccess(response: ServiceResponse<GirgirUser.GetIdentificationStatusResp>) {
                val resp = response.data
                // Success is judged by code 0 alone. For example, a reply with code 3 and message
                // "x" goes to onDataNotAvailable(3, "x"), even though the transport succeeded.
                if (resp.code == 0) {
                    AppLog.info("CaldeTorRepository", "getIdentificationStatus success,message:" + resp)
                    // The whole reply is logged first, and then only its status is passed on.
                    callback?.onDataLoaded(resp.status)
                } else {
                    // Server codes, transport codes and the -1 from the uid guard all arrive
                    // through this one error method, so a caller can tell them apart only by their
                    // values.
                    callback?.onDataNotAvailable(resp.code, resp.message)
                    AppLog.errorMessage("CaldeTorRepository", "getIdentificationStatus fail,errorcode:" + resp.code + ", message:" + resp.message)
                }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                // Transport failures come through the same onDataNotAvailable as server
                // rejections, using the values of code and message. The exception e is neither
                // forwarded nor logged.
                callback?.onDataNotAvailable(errorCode.code, errorCode.message)
                AppLog.errorMessage("CaldeTorRepository", "getIdentificationStatus fail,errorcode:" + errorCode.code + ", message:" + errorCode.message)
            }

            // Supplies a new, empty instance of the response type whenever the service asks for
            // one.
            override fun get(): GirgirUser.GetIdentificationStatusResp {
                return GirgirUser.GetIdentificationStatusResp()
            }
        })
    }

    /**
     * Follows the same flow as getIdentificationStatus, including the uid guard, but a zero code
     * hands the complete GetIdentificationPageResp to the caller.
     */
    fun getIdentificationPage(callback: IDataCallback<GirgirUser.GetIdentificationPageResp>?) {
        if (IdGenerator.getUid() <= 0) {
            callback?.onDataNotAvailable(-1, "empty uid")
            return
        }
        val req = GirgirUser.GetIdentificationPageReq()
        val request = RpcRequest()
        request.functionName = "getIdentificationPage"
        request.serverName = "girgirUser"
        request.reqParam = req
        AppLog.info("CaldeTorRepository", "mFunctionName: " + request.functionName + " mServerName: " + request.serverName + " mReqParam: " + request.reqParam)
        GirGirRpcService.instance.request(request, object : GirGirRpcService.CallBack<GirgirUser.GetIdentificationPageResp> {
            override fun onMessageSuccess(response: ServiceResponse<GirgirUser.GetIdentificationPageResp>) {
                val resp = response.data
                if (resp.code == 0) {
                    AppLog.info("CaldeTorRepository", "getIdentificationPage success,message:" + resp)
                    // The object from response.data is passed on as is, so the caller also sees
                    // its code and message fields.
                    callback?.onDataLoaded(resp)
                } else {
                    callback?.onDataNotAvailable(resp.code, resp.message)
                    AppLog.errorMessage("CaldeTorRepository", "getIdentificationPage fail,errorcode:" + resp.code + ", message:" + resp.message)
                }
            }

            // As in getIdentificationStatus, a transport failure reports errorCode's code and
            // message, and e is dropped.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                callback?.onDataNotAvailable(errorCode.code, errorCode.message)
                AppLog.errorMessage("CaldeTorRepository", "getIdentificationPage fail,errorcode:" + errorCode.code + ", message:" + errorCode.message)
            }

            // Supplies a new, empty GetIdentificationPageResp, matching the CallBack's type
            // argument.
            override fun get(): GirgirUser.GetIdentificationPageResp {
                return GirgirUser.GetIdentificationPageResp()
            }
        })
    }

    /**
     * Follows the same flow again, with the uid guard first, and returns the full
     * GetIdentificationResultResp when the code is zero.
     */
    fun getIdentificationResult(callback: IDataCallback<GirgirUser.GetIdentificationResultResp>?) {
        if (IdGenerator.getUid() <= 0) {
            callback?.onDataNotAvailable(-1, "empty uid")
            return
        }
        val req = GirgirUser.GetIdentificationResultReq()
        val request = RpcRequest()
        request.functionName = "getIdentificationResult"
        request.serverName = "girgirUser"
        request.reqParam = req
        AppLog.info("CaldeTorRepository", "mFunctionName: " + request.functionName + " mServerName: " + request.serverName + " mReqParam: " + request.reqParam)
        GirGirRpcService.instance.request(request, object : GirGirRpcService.CallBack<GirgirUser.GetIdentificationResultResp> {
            override fun onMessageSuccess(response: ServiceResponse<GirgirUser.GetIdentificationResultResp>) {
                val resp = response.data
                if (resp.code == 0) {
                    AppLog.info("CaldeTorRepository", "getIdentificationResult success,message:" + resp)
                    callback?.onDataLoaded(resp)
                } else {
                    callback?.onDataNotAvailable(resp.code, resp.message)
                    AppLog.errorMessage("CaldeTorRepository", "getIdentificationResult fail,errorcode:" + resp.code + ", message:" + resp.message)
                }
            }

            // Transport failure is reported through the same error method as a non-zero server
            // code.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                callback?.onDataNotAvailable(errorCode.code, errorCode.message)
                AppLog.errorMessage("CaldeTorRepository", "getIdentificationResult fail,errorcode:" + errorCode.code + ", message:" + errorCode.message)
            }

            override fun get(): GirgirUser.GetIdentificationResultResp {
                return GirgirUser.GetIdentificationResultResp()
            }
        })
    }

    /**
     * Sends the given url strings as the photos of an IdentificationPhotoReq. The list itself is
     * not checked, so an empty list goes out as an empty array once the uid guard has passed.
     */
    fun uploadIdentificationPhotos(urls: List<String>, callback: IDataCallback<GirgirUser.IdentificationPhotoResp>?) {
        if (IdGenerator.getUid() <= 0) {
            callback?.onDataNotAvailable(-1, "empty uid")
            return
        }
        val req = GirgirUser.IdentificationPhotoReq()
        // Logs the count and the contents of urls before conversion; an empty list logs size 0.
        AppLog.info("CaldeTorRepository", "identificationPhoto urls " + urls.size + "  " + urls)
        // toTypedArray makes a new array, so changes made to urls after this line do not reach the
        // request.
        req.photos = urls.toTypedArray()

        AppLog.info("CaldeTorRepository", "identificationPhoto photos " + urls.toTypedArray().size + "  " + urls.toTypedArray())
        val request = RpcRequest()
        request.functionName = "identificationPhoto"
        request.serverName = "girgirUser"
        request.reqParam = req
        AppLog.info("CaldeTorRepository", "mFunctionName: " + request.functionName + " mServerName: " + request.serverName + " mReqParam: " + request.reqParam)
        GirGirRpcService.instance.request(request, object : GirGirRpcService.CallBack<GirgirUser.IdentificationPhotoResp> {
            override fun onMessageSuccess(response: ServiceResponse<GirgirUser.IdentificationPhotoResp>) {
                val resp = response.data
                if (resp.code == 0) {
                    AppLog.info("CaldeTorRepository", "identificationPhoto success,message:" + resp)
                    // On a zero code, the caller receives the whole IdentificationPhotoResp.
                    callback?.onDataLoaded(resp)
                } else {
                    callback?.onDataNotAvailable(resp.code, resp.message)
                    AppLog.errorMessage("CaldeTorRepository", "identificationPhoto fail,errorcode:" + resp.code + ", message:" + resp.message)
                }
            }

            // Transport failures reach the caller through onDataNotAvailable with errorCode's
            // values, as in the other methods.
            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                callback?.onDataNotAvailable(errorCode.code, errorCode.message)
                AppLog.errorMessage("CaldeTorRepository", "identificationPhoto fail,errorcode:" + errorCode.code + ", message:" + errorCode.message)
            }

            override fun get(): GirgirUser.IdentificationPhotoResp {
                return GirgirUser.IdentificationPhotoResp()
            }
        })
    }

    /**
     * Unlike the four methods above, this one has no uid check and passes on no error details. The
     * lambda receives true only for a zero code, and false for both a server rejection and a
     * transport failure. The lambda is not nullable, and each branch below invokes it once.
     */
    fun deleteIdentification(callback: (Boolean) -> Unit) {
        val req = GirgirUser.GetIdentificationResultReq()
        val request = RpcRequest()
        request.functionName = "deleteIdentification"
        request.serverName = "girgirUser"
        request.reqParam = req
        AppLog.info("CaldeTorRepository", "mFunctionName: " + request.functionName + " mServerName: " + request.serverName + " mReqParam: " + request.reqParam)
        GirGirRpcService.instance.request(request, object : GirGirRpcService.CallBack<GirgirUser.DeleteIdentificationResp> {
            override fun onMessageSuccess(response: ServiceResponse<GirgirUser.DeleteIdentificationResp>) {
                val resp = response.data
                if (resp.code == 0) {
                    AppLog.info("CaldeTorRepository", "deleteIdentification success,message:" + resp)
                    callback.invoke(true)
                    // CaldeTorStatusChangedEvent is passed to Sly.post only on a zero code, and
                    // only after the callback has run with true.
                    Sly.post(CaldeTorStatusChangedEvent())
                } else {
                    // A non-zero code gives false without the message; the code and message go
                    // only to the error log.
                    callback.invoke(false)
                    AppLog.errorMessage("CaldeTorRepository", "deleteIdentification fail,errorcode:" + resp.code + ", message:" + resp.message)
                }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                // A transport failure also yields false and posts no event, so listeners for
                // CaldeTorStatusChangedEvent hear only of deletions that succeeded.
                callback.invoke(false)
                AppLog.errorMessage("CaldeTorRepository", "deleteIdentification fail,errorcode:" + errorCode.code + ", message:" + errorCode.message)
            }

            // Supplies a new, empty DeleteIdentificationResp, matching the type argument of this
            // CallBack.
            override fun get(): GirgirUser.DeleteIdentificationResp {
                return GirgirUser.DeleteIdentificationResp()
            }
        })
    }
}
