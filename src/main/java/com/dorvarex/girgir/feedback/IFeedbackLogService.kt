/*
 * Declares the feedback and log-report service: registering extra BizPack data, initialising with
 * the Application, submitting FeedbackData, requesting a log report, and opening feedback or kefu
 * screens from an Activity.
 */
package com.dorvarex.girgir.feedback

import android.app.Activity
import android.app.Application
import app.biz.BizPack
import tv.athena.feedback.api.FeedbackData

interface IFeedbackLogService {

    fun addExtendFeedbackPack(bizPack: BizPack)

    fun init(app: Application)

    fun feedback(type: Int, data: FeedbackData, title: String?, content: String?)

    fun feedback(type: Int, data: FeedbackData)

    /**
     * The outcome arrives through callBack, which may be null when the caller does not need it.
     */
    fun feedLogReportReq(uid: Long, type: Int, title: String, content: String, extra: String, callBack: CallBack<Any>?)

    fun toFeedback(activity: Activity, type: Int)

    fun toKefu(activity: Activity, tag: String = "", type: Int = 0, isFaq: Boolean = false)

    /** Opens customer service about a failure, tagged with its error code (what the IM send errors call). */
    fun toKefu2(activity: Activity, errCode: Int) = toKefu(activity, tag = errCode.toString())

    interface CallBack<T> {
        fun onSuccess(data: T)

        fun onFail()
    }
}
