package com.duowan.voice.room.roomuserinfo

import com.duowan.voice.videochat.base.IDataSource

/**
 * Overrides cannot change showUserCard's default, so omitted hiidoType is always 0.
 */
interface IRoomUserInfoDS: IDataSource {

    /**
     * 上下麦状态更改
     */
    fun onMicLiveStatusChange()

    /**
     * 根据uid展示用户信息弹窗。
     * @param targetUid 目标用户uid
     * @param hiidoType 打点类型（默认0）
     */
    fun showUserCard(targetUid: Long, hiidoType: Int = 0)
}
