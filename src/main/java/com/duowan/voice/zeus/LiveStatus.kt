/*
 * A closed set of three singleton room states (idle, joining, in room), so a when over them can be
 * exhaustive.
 */
package com.duowan.voice.zeus

import com.dorvarex.girgir.framework.util.DontProguardClass

/**
 * @description 直播间状态
 */
sealed class LiveStatus {

    @DontProguardClass
    object IdleStatus : LiveStatus()

    @DontProguardClass
    object JoinRoomStatus : LiveStatus()

    @DontProguardClass
    object InRoomStatus : LiveStatus()
}
