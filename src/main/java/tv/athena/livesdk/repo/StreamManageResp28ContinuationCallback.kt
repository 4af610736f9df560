/*
 * Handles a successful RPC reply for StreamManageResp28 and delivers the result both to a waiting
 * coroutine and to an optional ILiveCallback. The message is parsed and its baseResp code and msg
 * are rewritten in place. On success, continuation resumes with the pair (rsp, null). On any
 * exception, failureContinuation resumes with (null, Code) carrying -8888. In both paths the
 * coroutine is resumed before the callback is invoked.
 */
package tv.athena.livesdk.repo

import com.irpcservice.Code
import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientStreammanageSimply
import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

class StreamManageResp28ContinuationCallback(
        /**
         * IRPCService.IRPCSuccess 日志打印TAG
         * */
        val logTag :String,
        /**
         * IRPCService.IRPCSuccess 方法名
         */
        val methodName :String,
        /**
         * IRPCService.IRPCSuccess 服务名
         */
        val serviceName :String,
        /**
         * IRPCService.IRPCSuccess 请求ID
         */
        val requestId :Long,
        /**
         * IRPCService.IRPCSuccess 响应回调
         */
        val callback : ILiveCallback<Lpfm2ClientStreammanageSimply.StreamManageResp28>?,
        /**
         * IRPCService.IRPCSuccess 协程回调对象
         */
        val continuation : CancellableContinuation<Pair<Lpfm2ClientStreammanageSimply.StreamManageResp28?, Code?>>,
        /**
         * 响应解析失败时的协程回调对象
         */
        val failureContinuation : CancellableContinuation<Pair<Lpfm2ClientStreammanageSimply.StreamManageResp28?, Code?>>
) :IRPCService.IRPCSuccess {
    override fun onCallback(
            seqId: Long,
            id: ServiceId,
            message: Message
    ) {
        try {
            val rsp = parseMessage(Lpfm2ClientStreammanageSimply.StreamManageResp28(), message)
            // A non-blank showMessage replaces msg. Then, when the original code is 100 and
            // subCode is nonzero, code and msg become subCode and subMsg. Example: code 100 with
            // subCode 2001 yields code 2001 and msg equal to subMsg.
            rsp.baseResp.apply {
                val retCode = code
                val showMsg = showMessage
                if (showMsg.isNotBlank()) {
                    msg = showMsg
                }
                //返回码为100且带有子错误码时，改用子错误码及其信息
                if (retCode == 100) {
                    if (subCode != 0) {
                        code = subCode
                        msg = subMsg
                    }
                }
            }
            LiveSdk.logger.log(logTag, "rsp $methodName $serviceName $requestId $rsp")
            continuation.resumeWith(Result.success(Pair(rsp, null)))
            callback?.onDataLoaded(rsp)
        } catch (e: Exception) {
            LiveSdk.logger.log(logTag, "rsp parse fail $methodName $serviceName $requestId $e")
            // The Code holds the same -8888 and text that the callback receives, so coroutine and
            // callback callers see the same error.
            val code = Code("parse fai $e", -8888)
            failureContinuation.resumeWith(Result.success(Pair(null, code)))
            callback?.onDataNotAvailable(-8888, "parse fai $e")
        }
    }
}
