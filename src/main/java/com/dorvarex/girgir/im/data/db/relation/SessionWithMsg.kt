package com.dorvarex.girgir.im.data.db.relation

import androidx.room.Embedded
import androidx.room.Relation
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.Session
import com.dorvarex.girgir.im.data.entity.User

/**
 * 一条消息与它所在的会话、会话对方
 */
data class SessionWithMsg(
    @Embedded
    var msg: Msg,
    @Relation(parentColumn = "sessionUid", entityColumn = "sessionUid")
    var session: Session? = null,
    @Relation(parentColumn = "sessionUid", entityColumn = "uid")
    var user: User? = null
)
