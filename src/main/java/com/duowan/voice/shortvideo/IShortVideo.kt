package com.duowan.voice.shortvideo

import tv.athena.http.api.IDns

/** The short video module: its player's DNS, whether the short video tab is shown, its test entry. */
interface IShortVideo {
    fun setDns(dns: IDns)

    fun isShortVideoPlayTab(): Boolean?

    fun toTest()
}
