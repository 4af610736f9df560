package tv.athena.live.api.activitybar.bean

import tv.athena.core.sly.SlyMessage

/** Activity data the room broadcast ([data], a JSON string) and the page URL that came with it. */
class BroadcastData : SlyMessage {
    var url: String? = null
    var data: String? = null
}
