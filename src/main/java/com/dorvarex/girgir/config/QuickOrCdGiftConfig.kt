package com.dorvarex.girgir.config

/**
 * The room bottom bar's gift button, from the app config (QUICK_AND_CD_GIFT_CONFIG): the gift type it
 * offers (18: the quick gift, 19: the free gift with a cooldown) and the cooldown in seconds.
 */
class QuickOrCdGiftConfig(
    var bottomBarGiftType: Int = 0,
    var cdGiftIntervalTime: Long = 0L
)
