package com.dorvarex.girgir.revenue.api.vip

import android.app.Activity

/** The VIP pages: the VIP page and the VIP dialog, each opened from a place FromType names. */
interface IVipUIService {

    fun init()

    fun showVipDialog(activity: Activity, fromType: FromType)

    fun showVipPage(activity: Activity, fromType: FromType, channel: String?)

    fun openVipPage(activity: Activity, fromType: FromType, params: String?)

    /** Where the VIP page or dialog was opened from. */
    enum class FromType(val value: Int) {
        TYPE_PERSONAL(1),
        TYPE_FREE_EXPERIENCE(2)
    }
}
