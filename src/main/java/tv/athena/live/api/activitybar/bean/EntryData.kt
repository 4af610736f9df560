package tv.athena.live.api.activitybar.bean

import com.yy.liveplatform.proto.nano.LpfActivity

/** The room's answer to whether it has activities: the entry page's URL and the activities. */
class EntryData {
    var showUrl: String? = null
    var activityInfos: Array<LpfActivity.ActivityInfo>? = null
    var ifPresent: Boolean = false
}
