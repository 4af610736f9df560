package com.dorvarex.girgir.im.ui.chat

/** The signed-in user's IM settings. */
object MeInfoModel {
    class ImInfo(var isGiftReceivable: Boolean = false)

    var imInfo: ImInfo? = null
}
