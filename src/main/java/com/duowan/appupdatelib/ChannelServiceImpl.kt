package com.duowan.appupdatelib

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent

/** Sends the update library's step reports to the statistics SDK. */
class ChannelServiceImpl private constructor() {
    companion object {
        @JvmField
        val instance = ChannelServiceImpl()
    }

    fun report(content: StatisContent) {
        HiidoSDK.instance().reportStatisticContent("appupdate", content)
    }
}
