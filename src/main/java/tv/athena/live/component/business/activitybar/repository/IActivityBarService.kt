package tv.athena.live.component.business.activitybar.repository

import com.yy.liveplatform.proto.nano.LpfActivity
import tv.athena.service.api.IMessageCallback

/** The activity bar's requests to the server. */
interface IActivityBarService {

    /** Whether room [sid] has activities to show, and its entry page (lpfActivity ifActivityWindowPresent). */
    fun queryActWindow(sid: Long?, anchorFlag: Boolean, callback: IMessageCallback<LpfActivity.IfActivityWindowPresentResp>)
}
