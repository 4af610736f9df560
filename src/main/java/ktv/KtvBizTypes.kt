package ktv

import com.duowan.voice.videochat.api.BusinessType

/**
 * The KTV room modes a room can switch between directly: a switch from the seven-seat KTV room to
 * the three-seat one must first find seats 5 and on empty.
 */
object KtvBizTypes {
    fun isSupportedTarget(liveBzType: Int): Boolean = liveBzType == BusinessType.LIVE_ROOM_KTV_1_3.value

    fun isSupportedCurrent(liveBzType: Int): Boolean = liveBzType == BusinessType.LIVE_ROOM_KTV_1_7.value
}
