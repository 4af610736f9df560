package com.dorvarex.girgir.im.data.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 私聊会话，sessionUid 为对方 uid。intimateValue 为 -1 表示亲密度未知。
 */
@Entity(tableName = "Session")
data class Session(
    @PrimaryKey
    var sessionUid: Long = 0L,
    var unReadNum: Int = 0,
    var updateTime: Long = 0L,
    var lastMsgId: Long = 0L,
    var hasReply: Boolean = false,
    var hasRecieveReply: Int = 0,
    var intimateValue: Int = -1,
    var isOfficial: Int = 0,
    var isTop: Int = 0,
    var isSpecialFate: Int = 0,
    var isSpecialFateLast: Long = 0L,
    var isFlipped: Boolean = false,
    var hasMatchMakerMsg: Int = 0,
    var matchMaker: Int = 0,
    var createType: Int = 0,
    var sendMsgNum: Int = 0,
    var recieveMsgNum: Int = 0,
    var recieveMsgNumFromRound: Int = 0,
    var round: Int = 0,
    @Embedded(prefix = "session_matchmaker_")
    var matchMakerToastData: AppExtra.MatchMakerToastData? = null,
    /** Where the other user stands on the signed-in user's intimacy hot list (0: not on it). */
    var intimateHotRank: Int = 0
)
