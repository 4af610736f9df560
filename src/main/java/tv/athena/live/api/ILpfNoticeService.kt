/*
 * Registers listeners for the server's feedback-log requests and sends a feedback-log report,
 * answered through IDataCallback.
 */
package tv.athena.live.api

import com.yy.liveplatform.proto.nano.LpfNotice
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.ILpfNoticeService

interface ILpfNoticeService {
    fun addFeedLogUnicastInfoListener(listener: ILpfNoticeService.FeedLogUnicastInfoListener)

    /**
     * reportMessage, contacts and logUrl may be null; id and type must be given.
     */
    fun feedLogReportReq(id: Long, type: Int, reportMessage: String?, contacts: String?, logUrl: String?, callback: IDataCallback<LpfNotice.FeedLogReportResp>)

    /** Told when the server asks for a feedback log. */
    interface FeedLogUnicastInfoListener {
        fun onFeedLogUnicastInfo(info: LpfNotice.FeedLogUnicastInfo)
    }
}
