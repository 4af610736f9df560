package com.dorvarex.girgir.home.api

import com.girgir.proto.nano.GirgirNotice

/** Decides which confession-gift messages the home notice bar rolls. */
interface ConfessionGiftDataFilter {
    fun accept(message: GirgirNotice.ConfessionGiftMessage): Boolean
}
