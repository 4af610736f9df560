package com.dorvarex.girgir.caldetor.api

import android.app.Activity
import android.content.Context
import com.dorvarex.girgir.commonresource.callback.IDataCallback

/**
 * Face check (real-person identification) service; CaldeTorService implements it.
 */
interface ICaldeTorService {

    /** Where the face check page was opened from; value travels to CaldeTorActivity as an Int. */
    enum class From(val value: Int) {
        ME(1),
        REGISTER_USER_INFO_CONFIRM(2),
        REAL_IDENTIFY(3),
        FEMALE_LIVE_PERMISSION(4),
        HOME(5),
        FREE_MSG_IDENTIFY(6)
    }

    /** Page the tips dialog is shown on. */
    enum class DialogFrom(val value: Int) {
        HOME(1),
        PROFILE(2),
        IM(3)
    }

    /** Extra content for the tips dialog. */
    class CaldeTorTipsDialogData

    fun init()

    fun toCaldeTorPage(context: Context?, from: From, showTips: Boolean = false)

    /** Callers name the page opener also startCaldeTor and startIdentify. */
    fun startCaldeTor(context: Context?, from: From) = toCaldeTorPage(context, from)

    fun startIdentify(context: Context?, from: From) = toCaldeTorPage(context, from)

    fun showCaldeTorTipsDialog(activity: Activity?, from: DialogFrom, data: CaldeTorTipsDialogData? = null)

    fun showCaldeTorDialog(activity: Activity?, from: DialogFrom) = showCaldeTorTipsDialog(activity, from, null)

    fun isCaldeTorActivity(activity: Activity): Boolean

    fun getIdentificationStatusReq(callback: IDataCallback<Int>?)
}
