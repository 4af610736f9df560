package com.lorranex.turnover.gift.bean

/**
 * A request for a channel's gift list: with isUseCache the list comes from the local cache only,
 * otherwise from the server (sending the md5 of the cached list). visible/usable narrow the list.
 */
data class LoadAllGiftReq(
    val uid: Long = 0,
    val usedChannel: Int = 0,
    val isUseCache: Boolean = true,
    val visible: Boolean = false,
    val usable: Boolean = false,
    val header: Map<String, String>? = null
)
