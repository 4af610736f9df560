/*
 * Copies a nullable protobuf RoomInfoV2 into mutable room fields; when the argument is null, every
 * field keeps its default, such as sid 1 and empty strings.
 */
package app.live

import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser

class RoomDetail(roomInfoV2: GirgirLiveplay.RoomInfoV2?) {
    var sid: Long = 1

    var title: String = ""

    var coverUrl: String = ""

    var roomLabelUrl: String = ""

    var roomLabel: String = ""

    var liveBzType: Int = 1

    var channelType: Int = 1

    var hostUser: GirgirUser.UserInfo? = null

    var isLock: Boolean = false

    /**
     * Derived on each read from hostUser, giving 0 when no host user is set.
     */
    val hostUid: Long
        get() = hostUser?.uid ?: 0

    var guestAvatarUrls = mutableListOf<String>()

    init {
        roomInfoV2?.let { room ->
            this.sid = room.sid
            this.title = room.title
            this.coverUrl = room.coverUrl
            this.hostUser = room.hostUser
            this.liveBzType = room.liveBzType
            this.channelType = room.channelType
            this.roomLabelUrl = room.roomLableUrl
            this.roomLabel = room.roomLable
            this.isLock = room.isLock
            // The URLs are added to this object's own list, so later edits to guestAvatarUrls do
            // not change the protobuf's list.
            if (room.guestAvatarUrls.isNotEmpty()) {
                guestAvatarUrls.addAll(room.guestAvatarUrls.toList())
            }
        }
    }
}
