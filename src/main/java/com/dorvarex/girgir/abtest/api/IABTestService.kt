package com.dorvarex.girgir.abtest.api

/** The app's A/B test switches; a caller without the service takes its own default (off). */
interface IABTestService {
    fun init()

    fun showRecomHeartBeatStyle(): Boolean

    fun isRecomDirectChat(): Boolean

    fun videoMatchChargeTipChatConfirm(): Boolean?

    fun isBirthdayShowDefault(): Boolean?
}
