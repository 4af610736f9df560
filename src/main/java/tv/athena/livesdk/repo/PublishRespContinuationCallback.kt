/*
 * Bridges a publish RPC reply to a waiting coroutine and to an optional listener. The body is
 * decoded into a PublishResp and normalized, then successContinuation is resumed with (rsp, null)
 * and the listener receives the reply. On any exception, failureContinuation is resumed with
 * (null, Code) carrying -8888, and the same text goes to onDataNotAvailable.
 */
package tv.athena.livesdk.repo

import com.irpcservice.Code
import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

internal class PublishRespContinuationCallback(
        private val tag: String,
        private val method: String,
        private val param: String,
        private val seq: Long,
        private val listener: ILiveCallback<Any>?,
        private val successContinuation: CancellableContinuation<Pair<Lpfm2ClientLivepublish.PublishResp?, Code?>>,
        private val failureContinuation: CancellableContinuation<Pair<Lpfm2ClientLivepublish.PublishResp?, Code?>>
) : IRPCService.IRPCSuccess {

    override fun onCallback(slot: Long,
                            serviceId: ServiceId,
                            body: Message) {

        try {
            val rsp = Lpfm2ClientLivepublish.PublishResp().parseMessage(body).also {
                it.baseResp.apply {
                    // Prefer the display message; code 100 is replaced by the nested code and message
                    if (!showMessage.isBlank()) {
                        message = showMessage
                    }
                    if (code == 100 && subCode != 0) {
                        code = subCode
                        message = subMessage
                    }
                }
            }
            LiveSdk.logger.info(tag, "rsp $method $param $seq $rsp")
            // The continuation is resumed before the listener is called. If the listener then
            // throws, control falls into the catch, which also resumes failureContinuation.
            successContinuation.resumeWith(Result.success(Pair(rsp, null)))
            listener?.onDataLoaded(rsp as Any)
        } catch (e: Exception) {
            LiveSdk.logger.info(tag, "rsp parse fail $method $param $seq $e")
            val errorStr = "parse fai ${e.toString()}"
            // Result.success is used here as well, so the awaiting coroutine sees the failure as a
            // null response paired with a Code, not as a thrown exception.
            failureContinuation.resumeWith(Result.success(Pair(null, Code(errorStr, -8888))))
            listener?.onDataNotAvailable(-8888, errorStr)
        }


    }
}
