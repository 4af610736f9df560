package com.dorvarex.girgir.im.data.db.relation

import androidx.room.Embedded
import androidx.room.Ignore
import androidx.room.Relation
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.User

/**
 * 消息及其会话对方的资料
 */
data class MsgWithUser(
    @Embedded
    var msg: Msg,
    @Relation(parentColumn = "sessionUid", entityColumn = "uid")
    var user: User? = null
) {
    /** The local file of a photo being sent (before it is uploaded). */
    @Ignore
    var msgExtraWithLocalImage: MsgExtraWithLocalImage? = null

    class MsgExtraWithLocalImage(val localImageItem: com.yy.imagepicker.image.bean.ImageItem?)
}
