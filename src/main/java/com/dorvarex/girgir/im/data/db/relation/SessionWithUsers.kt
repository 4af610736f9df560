package com.dorvarex.girgir.im.data.db.relation

import androidx.room.Embedded
import androidx.room.Relation
import com.dorvarex.girgir.im.data.entity.InvisibleRecord
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.Session
import com.dorvarex.girgir.im.data.entity.User

/**
 * 会话、对方资料、最后一条消息与隐身关系
 */
data class SessionWithUsers(
    @Embedded
    var session: Session,
    @Relation(parentColumn = "sessionUid", entityColumn = "uid")
    var user: User? = null,
    @Relation(parentColumn = "lastMsgId", entityColumn = "msgId")
    var lastMsg: Msg? = null,
    @Relation(parentColumn = "sessionUid", entityColumn = "relativeUid")
    var invisibleRecord: InvisibleRecord? = null
)
