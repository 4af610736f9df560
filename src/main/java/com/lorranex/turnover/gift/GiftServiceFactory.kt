package com.lorranex.turnover.gift

/** Makes the gift service Turnover hands out. */
class GiftServiceFactory private constructor() {
    fun create(): IGiftService = object : IGiftService {}

    companion object {
        @JvmStatic
        val instance: GiftServiceFactory by lazy { GiftServiceFactory() }
    }
}
