package com.dorvarex.girgir.im.data.entity

import androidx.room.Ignore
import com.lorranex.turnover.gift.bean.GiftInfo
import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

/**
 * 私聊里的礼物
 */
data class IMGiftInfo(
    var giftId: Int = 0,
    var giftNum: Int = 0,
    var price: Int = 0,
    var iconUrl: String = "",
    var giftStatus: Int = 0,
    /** For a gift that a surprise box (a prop gift) turned into: the box's gift id. */
    var srcGiftId: Int = 0
) : Serializable {

    /** The gift's id under the turnover gift list's name. */
    var propsId: Int
        get() = giftId
        set(value) {
            giftId = value
        }

    /** The gift's icon under the name the chat's rows use. */
    var icon: String
        get() = iconUrl
        set(value) {
            iconUrl = value
        }

    /** The gift's channel (e.g. 2015, the chat's gifts); not stored. */
    @Ignore
    var type: Int = 0

    /** Until when a received gift can be taken (ms); a gift past it shows as expired. */
    var expireTime: Long = 0L

    /** The count of a gift given in the chat, under the gift panel's name. */
    var awardNum: Int
        get() = giftNum
        set(value) {
            giftNum = value
        }

    /** Whether the gift was given automatically, and bought from the panel on the way (not stored). */
    @Ignore
    var isAutoAward: Boolean = false
    @Ignore
    var isAutoBuy: Boolean = false

    /** [isAutoAward] under the name the chat's rows use. */
    var autoAward: Boolean
        @JvmName("getAutoAwardAlias")
        get() = isAutoAward
        @JvmName("setAutoAwardAlias")
        set(value) {
            isAutoAward = value
        }

    /** The turnover gift list's gift as a chat gift: its id, icon and price. */
    fun covertFromGiftInfo(info: GiftInfo?): IMGiftInfo {
        info ?: return this
        giftId = info.propsId
        iconUrl = info.staticIcon ?: ""
        price = info.currencyAmount.toInt()
        srcGiftId = info.srcGiftId
        return this
    }

    /** The chat gift as a turnover gift list's gift (id, icon, channel), to give it again. */
    fun convertToGiftInfo(): GiftInfo? {
        if (giftId == 0) return null
        return GiftInfo().also {
            it.propsId = giftId
            it.staticIcon = iconUrl
            it.usedChannel = type
            it.srcGiftId = srcGiftId
        }
    }

    fun convertFromPb(pb: SpfImcustom.GiftInfo?): IMGiftInfo {
        pb ?: return this
        giftId = pb.giftId
        giftNum = pb.giftNum
        price = pb.price
        iconUrl = pb.iconUrl ?: ""
        return this
    }

    fun convertFromPb(pb: SpfImcustom.ImGiftMsg?): IMGiftInfo = convertFromPb(pb?.giftInfo).also {
        giftStatus = pb?.giftStatus ?: 0
        expireTime = pb?.expireTime ?: 0L
    }

    fun convertToPb(): SpfImcustom.GiftInfo {
        val pb = SpfImcustom.GiftInfo()
        pb.giftId = giftId
        pb.giftNum = giftNum
        pb.price = price
        pb.iconUrl = iconUrl
        return pb
    }
}
