/*
 * Holds the voice room's common settings, with defaults that apply until other values are
 * assigned.
 */
package com.duowan.voice.room.roomuserinfo.entities

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
class ChatRoomCommonConfig {
    companion object {
        /**
         * Default for chatRoomUsersMaxSize, so the room cap is 1000 users unless it is set
         * otherwise.
         */
        const val MAX_SIZE_CHAT_ROOM_USERS = 1000
        /**
         * Key names for the mic and follow guide intervals, matching guideOnMicInterval and
         * guideFocusInterval.
         */
        const val KEY_GUIDE_ON_MIC_INTERVAL = "guide_on_mic_interval"
        const val KEY_GUIDE_FOCUS_INTERVAL = "guide_focus_interval"
    }

    /**
     * 语音房最大人数
     */
    var chatRoomUsersMaxSize = MAX_SIZE_CHAT_ROOM_USERS

    /**
     * 语音房是否显示照片功能
     */
    var chatRoomShowPhotoFunction: Boolean = true

    /**
     * 语音房顶部消息提示描述
     */
    var chatRoomTopMsgDesc: String = ""

    /**
     * 语音房顶部消息提示停留时长，单位(s)
     */
    var chatRoomTopMsgStaySecond: Int = 0

    /**
     * 踢人时间间隔
     */
    var kickUserTimeIntervals: IntArray = intArrayOf()

    /**
     *是否开启惊喜礼物连击
     */
    var surpriseGiftComboEnable: Int = 1

    /**
     * 引导上麦间隔时间
     */
    var guideOnMicInterval: Int = 0

    /**
     * 引导关注间隔时间
     */
    var guideFocusInterval: Int = 0
}
