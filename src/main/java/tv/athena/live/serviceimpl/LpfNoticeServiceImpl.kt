/*
 * Relays feed-log unicasts from the lpfNotice server to one listener and sends feed-log report
 * requests. Creating the service registers it with SlyBus, which lets the binder deliver
 * ServiceUnicastEvent to registerUnicast. That method filters events by server and function name,
 * parses the payload as FeedLogUnicastInfo and passes it on. feedLogReportReq builds a request
 * proto, sends it once through ServiceUtils and maps the outcome onto the IDataCallback.
 */
package tv.athena.live.serviceimpl

import com.yy.liveplatform.proto.nano.LpfNotice
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.sly.SlyBus
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.ILpfNoticeService
import tv.athena.live.utils.ALog
import tv.athena.live.utils.ServiceUtils
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.event.ServiceUnicastEvent

@ServiceRegister(serviceInterface = ILpfNoticeService::class)
class LpfNoticeServiceImpl : ILpfNoticeService {

    companion object {
        const val TAG = "LpfNoticeServiceImpl"

        const val FUNC_SERVER_NAME = "lpfNotice"

        const val FUNC_FEED_LOG_REPORT = "feedLogReport"
        const val FUNC_FEED_LOG_FEEDLOG_UNICAST = "feedLogUnicast"
    }

    /**
     * Only one listener is kept. It stays null until one is added, and a unicast arriving before
     * then is still parsed and logged but goes nowhere.
     */
    private var mFeedLogUnicastInfoListener: ILpfNoticeService.FeedLogUnicastInfoListener? = null

    init {
        SlyBus.register(this)
        ALog.i(TAG, "init")
    }

    @MessageBinding
    fun registerUnicast(event: ServiceUnicastEvent) {
        // Events from other servers, or other lpfNotice functions, are ignored.
        if (event.serverName == FUNC_SERVER_NAME
            && event.functionName == FUNC_FEED_LOG_FEEDLOG_UNICAST) {
            LpfNotice.FeedLogUnicastInfo.parseFrom(event.data).let {
                ALog.i(TAG, "onFeedLogUnicastInfo type = ${it.type}")
                mFeedLogUnicastInfoListener?.onFeedLogUnicastInfo(it)
            }
        }
    }

    /**
     * A second call replaces the earlier listener rather than adding to it.
     */
    override fun addFeedLogUnicastInfoListener(listener: ILpfNoticeService.FeedLogUnicastInfoListener) {
        mFeedLogUnicastInfoListener = listener
    }

    override fun feedLogReportReq(id: Long, type: Int, reportMessage: String?, contacts: String?,
                                  logUrl: String?, callback: IDataCallback<LpfNotice.FeedLogReportResp>) {
        val req = LpfNotice.FeedLogReportReq().also {
            it.id = id
            it.type = type
            it.reportMessage = reportMessage
            it.contacts = contacts
            it.logUrl = logUrl
        }
        ServiceUtils.ServiceReq().also {
            it.mServerName = FUNC_SERVER_NAME
            it.mFunctionName = FUNC_FEED_LOG_REPORT
            it.mReqParam = req
        }.also {
            // The request is sent once with no retry. get() supplies a new empty FeedLogReportResp
            // for each use.
            ServiceUtils.sendNoRetry(it, object :
                ServiceUtils.SvcResultCusRetryCallBack<LpfNotice.FeedLogReportResp>() {
                override fun get(): LpfNotice.FeedLogReportResp {
                    return LpfNotice.FeedLogReportResp()
                }

                // Transport-level failures pass the ServiceFailResult's code and message straight
                // to the caller.
                override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                    ALog.i(TAG, "feedLogReportReq onMessageFail $errorCode , ${ex?.message}")
                    callback.onDataNotAvailable(errorCode.code, errorCode.message)
                }

                override fun onMessageSuccess(response: MessageResponse<LpfNotice.FeedLogReportResp>) {
                    ALog.i(TAG, "feedLogReportReq ${response.data.code}")
                    // A body code of 0 counts as success. Any other code, for example 3, becomes
                    // onDataNotAvailable(3, "get not report"), so callers get the server's code
                    // but always the same fixed text.
                    if (response.data.code == 0) {
                        callback.onDataLoaded(response.data)
                    } else {
                        callback.onDataNotAvailable(response.data.code, "get not report")
                    }
                }
            })
        }
    }
}
