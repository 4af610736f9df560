/*
 * Declares the reporting and punishment operations: report dialogs for 1v1, live, public-screen,
 * dynamic and general cases, banned-status queries, user reports, notice dialogs and
 * sensitive-word checks. Operations that produce data return Unit and deliver their results
 * through an IDataCallback instead. Every callback parameter is nullable, so callers can pass null
 * when they don't need the outcome. canSendPubScreenMsg is the only member that returns a value
 * directly.
 */
package com.dorvarex.girgir.orderreview

import android.app.Activity
import android.content.Context

import com.girgir.proto.nano.GirgirRcs
import com.dorvarex.girgir.commonresource.callback.IDataCallback

interface IOrderPunish {


    fun init()

    fun show1V1ReportDialog(context: Context?, reportUid : Long?, mediaType : Int, sid: Long)

    fun showLiveReportDialog(context: Context?, reportUid : Long?, mediaType : Int, sid: Long)

    fun showPublicScreenReportDialog(context: Context?, reportUid : Long?, sid: Long)


    /**
     * Only context, reportUid and scheme must be given; sid, the timestamps and resourceId default
     * to 0 when the report has no such context.
     */
    fun showNewReportDialog(context: Context?, reportUid : Long?, scheme: Int, sid: Long = 0, timestamp: Long = 0, resourceId: Long = 0, msgUuid: String = "", msgTimestamp: Long = 0)


    fun showQueryDialog(resp : GirgirRcs.QueryBannedStatusResp?)

    fun queryBannedStatus(type : Int, callback: IDataCallback<GirgirRcs.QueryBannedStatusResp>?)

    /**
     * Here timestamp and resourceId default to null, unlike the 0 defaults of showNewReportDialog.
     */
    fun reportUser(reportUid : Long?, type : Int, callback: IDataCallback<GirgirRcs.UserReportResp>?, sid: Long?, timestamp: Long? = null, resourceId: Long? = null)


    fun showNoticeDialog(title: String, content: String, activity: Activity?)

    fun showDynamicReportDialog(context: Context?, appId : Long, scheme: Int, dynamicId : Long?, commentId : Long? ,reason : String?)


    /**
     * 检查敏感词
     * @param content 需要检查的文字
     */
    fun checkSensitive(content: String?, callback: IDataCallback<Boolean>?)

    /** Whether the user may write on the room's public screen (not banned from it). */
    fun canSendPubScreenMsg(): Boolean

}
