/*
 * Declares the calls a seat widget accepts: user data with a lifecycle owner and game flag, seat
 * type, host check and mute-based volume display.
 */
package com.duowan.voice.room.roomlink.seat

import androidx.lifecycle.LifecycleOwner
import com.girgir.proto.nano.GirgirUser

interface ISeatView {
    /**
     * 更新座位数据
     */
    fun updateData(userInfo: GirgirUser.UserInfo?, owner: LifecycleOwner?, isGamePlaying: Boolean?)

    /**
     * 更新座位类型
     */
    fun updateSeatType(type: Int)

    /**
     * 是否为主持人的麦位
     */
    fun isHostSeat(): Boolean

    /**
     * 更新麦位音效
     * @param isNotMute 是否未静音
     */
    fun updateVolumeStatus(isNotMute: Boolean)

}
