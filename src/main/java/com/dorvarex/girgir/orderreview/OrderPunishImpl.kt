package com.dorvarex.girgir.orderreview

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.girgir.proto.nano.GirgirRcs
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.AppManager
import com.jxinsurance.tcqianshou.R
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.toast.ToastUtil

/**
 * The order review: reports of users (from a chat, a call, a room, its public screen, a dynamic) to
 * the risk-control service after the user confirms, the user's ban state, and the punish notices.
 */
class OrderPunishImpl : IOrderPunish {

    /** Starts hearing punish notices (shown over the top screen). */
    override fun init() {
        Sly.subscribe(this)
    }

    @MessageBinding
    fun onPunishNotice(event: PunishNoticeEvent) {
        showNoticeDialog(event.title, event.content, AppManager.getNotDestroyedTopActivity())
    }

    override fun show1V1ReportDialog(context: Context?, reportUid: Long?, mediaType: Int, sid: Long) =
        showReportDialog(context, reportUid, mediaType, sid)

    override fun showLiveReportDialog(context: Context?, reportUid: Long?, mediaType: Int, sid: Long) =
        showReportDialog(context, reportUid, mediaType, sid)

    override fun showPublicScreenReportDialog(context: Context?, reportUid: Long?, sid: Long) =
        showReportDialog(context, reportUid, PUBLIC_SCREEN, sid)

    override fun showNewReportDialog(context: Context?, reportUid: Long?, scheme: Int, sid: Long, timestamp: Long,
                                     resourceId: Long, msgUuid: String, msgTimestamp: Long) =
        showReportDialog(context, reportUid, scheme, sid, timestamp, resourceId)

    override fun showDynamicReportDialog(context: Context?, appId: Long, scheme: Int, dynamicId: Long?, commentId: Long?,
                                         reason: String?) =
        showReportDialog(context, 0L, scheme, 0L, 0L, commentId?.takeIf { it != 0L } ?: dynamicId ?: 0L)

    /** Asks the user to confirm, then reports and tells the result. */
    private fun showReportDialog(context: Context?, reportUid: Long?, type: Int, sid: Long, timestamp: Long = 0L,
                                 resourceId: Long = 0L) {
        context ?: return
        AlertDialog.Builder(context)
            .setMessage(R.string.order_report_confirm)
            .setPositiveButton(R.string.order_report) { _, _ ->
                reportUser(reportUid, type, object : IDataCallback<GirgirRcs.UserReportResp> {
                    override fun onDataLoaded(data: GirgirRcs.UserReportResp) {
                        ToastUtil.showToast(R.string.order_report_done)
                    }

                    override fun onDataNotAvailable(code: Int, msg: String) {
                        ToastUtil.showToast(R.string.order_report_failed)
                    }
                }, sid, timestamp, resourceId)
            }
            .setNegativeButton(R.string.order_report_cancel, null)
            .show()
    }

    override fun reportUser(reportUid: Long?, type: Int, callback: IDataCallback<GirgirRcs.UserReportResp>?, sid: Long?,
                            timestamp: Long?, resourceId: Long?) {
        OrderRepository.reportUser(GirgirRcs.UserReportReq().apply {
            this.reportUid = reportUid ?: 0L
            this.type = type
            this.sid = sid ?: 0L
            this.timestamp = timestamp ?: 0L
            this.resourceId = resourceId ?: 0L
        }, callback)
    }

    override fun queryBannedStatus(type: Int, callback: IDataCallback<GirgirRcs.QueryBannedStatusResp>?) =
        OrderRepository.queryBannedStatus(type, callback)

    /** Tells a banned user until when. */
    override fun showQueryDialog(resp: GirgirRcs.QueryBannedStatusResp?) {
        if (resp?.banned != true) return
        val activity = AppManager.getNotDestroyedTopActivity() ?: return
        showNoticeDialog("", activity.getString(R.string.order_banned_until,
            java.text.DateFormat.getDateTimeInstance().format(java.util.Date(resp.punishEndTime))), activity)
    }

    override fun showNoticeDialog(title: String, content: String, activity: Activity?) {
        if (activity == null || activity.isFinishing) return
        AlertDialog.Builder(activity).setTitle(title).setMessage(content)
            .setPositiveButton(R.string.order_notice_ok, null).show()
    }

    /** No risk-control function checks words here: the check answers that it could not be made. */
    override fun checkSensitive(content: String?, callback: IDataCallback<Boolean>?) {
        callback?.onDataNotAvailable(-1, "sensitive word check not served")
    }

    companion object {
        /** The report type of a public screen message (as the room's chat rows report one). */
        private const val PUBLIC_SCREEN = 8
    }
}
