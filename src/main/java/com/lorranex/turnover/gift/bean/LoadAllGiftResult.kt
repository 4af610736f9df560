package com.lorranex.turnover.gift.bean

/**
 * The gifts of one gift channel: the list, its tab names by tab id, and whether it came from the
 * server ([isUpdate]) rather than the local cache.
 */
class LoadAllGiftResult {
    var channelId: Int = 0
    var giftList: List<GiftInfo>? = null
    var isUpdate: Boolean = false
    var tabInfoMap: Map<Int, String>? = null

    /** [isUpdate] under the name some callers use. */
    var update: Boolean
        @JvmName("updateValue") get() = isUpdate
        @JvmName("setUpdateValue") set(value) { isUpdate = value }
}
