/*
 * Sends the task center's three RPCs to the spfMission server. Each public method builds its
 * request proto and hands it to call, which wraps it in an RpcRequest, sends it in a coroutine on
 * the main dispatcher and reports the answer through an IDataCallback.
 */
package mission

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.RequestResult
import com.dorvarex.girgir.service.request.RpcRequest
import com.dorvarex.girgir.service.request.send
import com.google.protobuf.nano.MessageNano
import com.yy.spf.proto.nano.SpfMission
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** The task center's requests to the mission service (spfMission); answers arrive on the main thread. */
object CivilizationHolder {
    private const val SERVER = "spfMission"

    fun reportTaskComplete(missionType: Int, secondTarget: Long, delta: Int, callback: IDataCallback<SpfMission.TouchMissionReportResp>?) {
        val req = SpfMission.TouchMissionReportReq().also {
            it.missionType = missionType
            it.secondTarget = secondTarget
            it.delta = delta
        }
        // This request and the next pass a constant 0 as codeOf, while getUserMissionExist reads
        // the answer's own code field instead.
        call("touchMissionReport", req, { SpfMission.TouchMissionReportResp() }, { 0 }, callback)
    }

    fun requestUserInformationMissionInfo(callback: IDataCallback<SpfMission.GetUserInformationMissionInfoResp>?) {
        call("getUserInformationMissionInfo", SpfMission.GetUserInformationMissionInfoReq(),
            { SpfMission.GetUserInformationMissionInfoResp() }, { 0 }, callback)
    }

    /** Whether daily missions are left, and which; null when the request fails. */
    fun getUserMissionExist(callback: (SpfMission.GetUserMissionExistResp?) -> Unit) {
        // Wraps the lambda in an IDataCallback, so a failure of any kind reaches the caller as
        // null.
        call("getUserMissionExist", SpfMission.GetUserMissionExistReq(), { SpfMission.GetUserMissionExistResp() }, { code },
            object : IDataCallback<SpfMission.GetUserMissionExistResp> {
                override fun onDataLoaded(data: SpfMission.GetUserMissionExistResp) = callback(data)
                override fun onDataNotAvailable(errorCode: Int, desc: String) = callback(null)
            })
    }

    private fun <R : MessageNano> call(function: String, req: MessageNano, factory: () -> R, codeOf: R.() -> Int, callback: IDataCallback<R>?) {
        val request = RpcRequest<MessageNano>().apply {
            setServerName(SERVER)
            setFunctionName(function)
            setReqParam(req)
        }
        // GlobalScope ties the request to no lifecycle, and Dispatchers.Main makes the callback
        // run on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            // A success whose data is null becomes onDataNotAvailable(-1, "empty answer"). An
            // error passes on its code and message, with an empty string for a null message. With
            // a null callback the answer goes nowhere.
            when (val result = request.send(factory, codeOf, { null })) {
                is RequestResult.SuccessResult -> result.data?.let { callback?.onDataLoaded(it) }
                    ?: callback?.onDataNotAvailable(-1, "empty answer")
                is RequestResult.ErrorResult -> callback?.onDataNotAvailable(result.code, result.message ?: "")
            }
        }
    }
}
