package com.lorranex.turnover.gift

import org.json.JSONObject

/** Which gift list (channel and live category) a cache file on the device holds, as JSON. */
class GiftCacheInfo(var usedChannel: Int = 0, var liveCategoryId: Int = 0) {

    fun toJsonString(): String =
        JSONObject().put("usedChannel", usedChannel).put("liveCategoryId", liveCategoryId).toString()

    companion object {
        /** Text that is no JSON object gives an empty info. */
        @JvmStatic
        fun parse(text: String): GiftCacheInfo {
            val json = runCatching { JSONObject(text) }.getOrNull() ?: return GiftCacheInfo()
            return GiftCacheInfo(json.optInt("usedChannel"), json.optInt("liveCategoryId"))
        }
    }
}
