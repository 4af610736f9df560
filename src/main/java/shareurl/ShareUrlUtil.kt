package shareurl

import android.net.Uri
import org.json.JSONObject

/** Builds a room's share link and the parameters an in-app share of the room carries. */
class ShareUrlUtil {

    /** [baseUrl] with the room's sid, live business type, cover and title in its query; "" without a base. */
    fun buildShareUrl(baseUrl: String, bizType: Int, sid: Long, coverUrl: String?, title: String?): String {
        if (baseUrl.isEmpty()) return ""
        return Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("sid", sid.toString())
            .appendQueryParameter("bizType", bizType.toString())
            .appendQueryParameter("cover", coverUrl ?: "")
            .appendQueryParameter("title", title ?: "")
            .build().toString()
    }

    /** The room's sid and business type as JSON; [invite] marks a share sent as an invitation. */
    fun buildShareParams(bizType: Int, sid: Long, invite: Boolean): String =
        JSONObject().put("sid", sid).put("bizType", bizType).put("invite", invite).toString()
}
