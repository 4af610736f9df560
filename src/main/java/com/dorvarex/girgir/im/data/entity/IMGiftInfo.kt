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
    val propsId: Int
        get() = giftId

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

    /** The turnover gift list's gift as a chat gift: its id, icon and price. */
    fun covertFromGiftInfo(info: GiftInfo?): IMGiftInfo {
        info ?: return this
        giftId = info.propsId
        iconUrl = info.staticIcon ?: ""
        price = info.currencyAmount.toInt()
        srcGiftId = info.srcGiftId
        return this
    }

    fun convertFromPb(pb: SpfImcustom.GiftInfo?): IMGiftInfo {
        pb ?: return this
        giftId = pb.giftId
        giftNum = pb.giftNum
        price = pb.price
        iconUrl = pb.iconUrl ?: ""
        return this
    }

    fun convertFromPb(pb: SpfImcustom.ImGiftMsg?): IMGiftInfo = this

    fun convertToPb(): SpfImcustom.GiftInfo {
        val pb = SpfImcustom.GiftInfo()
        pb.giftId = giftId
        pb.giftNum = giftNum
        pb.price = price
        pb.iconUrl = iconUrl
        return pb
    }
}
