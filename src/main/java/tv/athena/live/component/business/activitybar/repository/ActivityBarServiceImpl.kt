/*
 * Fills an IfActivityWindowPresentReq and wraps it in a ServiceReq whose server and function names
 * route it. The caller's callback is passed on to ServiceUtils.send as it is.
 */
package tv.athena.live.component.business.activitybar.repository

import com.yy.liveplatform.proto.nano.LpfActivity
import tv.athena.live.utils.ServiceUtils
import tv.athena.live.utils.ServiceUtils.ServiceReq
import tv.athena.service.api.IMessageCallback

/** Sends the activity bar's requests through ServiceUtils to the lpfActivity server. */
class ActivityBarServiceImpl : IActivityBarService {

    override fun queryActWindow(
        sid: Long?,
        anchorFlag: Boolean,
        callback: IMessageCallback<LpfActivity.IfActivityWindowPresentResp>
    ) {
        val req = LpfActivity.IfActivityWindowPresentReq()
        // A null sid is sent as 0, because the request field cannot be null.
        req.sid = sid ?: 0L
        req.anchorFlag = anchorFlag
        val serviceReq = ServiceReq()
        serviceReq.mReqParam = req
        serviceReq.mServerName = SERVER_NAME
        serviceReq.mFunctionName = FUNC_IF_ACTIVITY_WINDOW_PRESENT
        ServiceUtils.send(serviceReq, callback)
    }

    companion object {
        const val SERVER_NAME = "lpfActivity"
        const val FUNC_IF_ACTIVITY_WINDOW_PRESENT = "ifActivityWindowPresent"
    }
}
