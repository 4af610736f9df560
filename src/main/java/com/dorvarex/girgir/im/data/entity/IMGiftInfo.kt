package com.dorvarex.girgir.im.data.entity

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
