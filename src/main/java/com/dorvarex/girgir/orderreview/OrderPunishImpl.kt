/*
 * Turns report requests from several screens into GirgirRcs.UserReportReq messages for the
 * userReport function, sent either after a reason is picked in a bottom sheet or directly through
 * reportUser. Ban queries and sensitive-word checks go through the same request helper, which
 * treats code 0 as success and any other code as failure. Ban answers are remembered per type, so
 * canSendPubScreenMsg answers without a request. init must run for the first public-screen query
 * and for punish notices to reach the dialog.
 */
package com.dorvarex.girgir.orderreview

import android.app.Activity
import android.content.Context
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.girgir.proto.nano.GirgirRcs
import com.google.protobuf.nano.MessageNano
import com.jxinsurance.tcqianshou.R
import java.util.concurrent.ConcurrentHashMap
import rpc.ServiceResponse
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger
import tv.athena.service.api.ServiceFailResult

/**
 * Reports, bans and notices of the order review (girgirRcs): a report picks its reason in a
 * bottom sheet and goes to userReport; ban states come from queryBannedStatus; the punish notices
 * the room posts are shown as a dialog once [init] ran.
 */
@ServiceRegister(serviceInterface = IOrderPunish::class)
class OrderPunishImpl : IOrderPunish {

    /** The last answer of queryBannedStatus per ban type. */
    private val banned = ConcurrentHashMap<Int, Boolean>()

    /**
     * Subscribing lets the Sly binder deliver PunishNoticeEvent to onPunishNotice; the query then
     * fills banned for the public screen.
     */
    override fun init() {
        Sly.subscribe(this)
        queryBannedStatus(BAN_TYPE_PUB_SCREEN, null)
    }

    @MessageBinding
    fun onPunishNotice(event: PunishNoticeEvent) {
        // Shown on whatever activity AppManager reports as the top one not yet destroyed.
        showNoticeDialog(event.title, event.content, AppManager.getNotDestroyedTopActivity())
    }

    /**
     * True until a successful query answers banned; a failed query keeps the last answer, and
     * having no answer yet counts as allowed.
     */
    override fun canSendPubScreenMsg(): Boolean = banned[BAN_TYPE_PUB_SCREEN] != true

    override fun show1V1ReportDialog(context: Context?, reportUid: Long?, mediaType: Int, sid: Long) {
        showReasons(context) { GirgirRcs.UserReportReq().apply { this.reportUid = reportUid ?: 0; this.mediaType = mediaType; this.sid = sid } }
    }

    override fun showLiveReportDialog(context: Context?, reportUid: Long?, mediaType: Int, sid: Long) {
        // Live reports send the same request as 1v1 ones.
        show1V1ReportDialog(context, reportUid, mediaType, sid)
    }

    override fun showPublicScreenReportDialog(context: Context?, reportUid: Long?, sid: Long) {
        showReasons(context) { GirgirRcs.UserReportReq().apply { this.reportUid = reportUid ?: 0; this.sid = sid } }
    }

    override fun showNewReportDialog(context: Context?, reportUid: Long?, scheme: Int, sid: Long, timestamp: Long, resourceId: Long, msgUuid: String, msgTimestamp: Long) {
        showReasons(context) {
            GirgirRcs.UserReportReq().apply {
                this.reportUid = reportUid ?: 0
                this.scheme = scheme
                this.sid = sid
                this.timestamp = timestamp
                this.resourceId = resourceId
                this.msgUuid = msgUuid
                this.msgTimestamp = msgTimestamp
            }
        }
    }

    override fun showDynamicReportDialog(context: Context?, appId: Long, scheme: Int, dynamicId: Long?, commentId: Long?, reason: String?) {
        showReasons(context) {
            GirgirRcs.UserReportReq().apply {
                this.appId = appId
                this.scheme = scheme
                this.dynamicId = dynamicId ?: 0
                this.commentId = commentId ?: 0
                this.reason = reason ?: ""
            }
        }
    }

    /** The reasons as the room's user card offers them (codes 0 to 4); a choice sends the report. */
    private fun showReasons(context: Context?, req: () -> GirgirRcs.UserReportReq) {
        // Without a context no sheet is shown and nothing is sent.
        context ?: return
        val builder = CommonBottomDialog.Builder(context)
        // A reason's index in REASONS is the report type, so the fourth entry sends type 3.
        REASONS.forEachIndexed { type, reason ->
            builder.addItem(context.getString(reason), ButtonItem.OnClickListener {
                // req runs on each tap, so every choice sends a newly built request.
                send(req().apply { this.type = type }, null)
            })
        }
        builder.build().show()
    }

    override fun reportUser(reportUid: Long?, type: Int, callback: IDataCallback<GirgirRcs.UserReportResp>?, sid: Long?, timestamp: Long?, resourceId: Long?) {
        send(GirgirRcs.UserReportReq().apply {
            // Null ids and times are sent as 0.
            this.reportUid = reportUid ?: 0
            this.type = type
            this.sid = sid ?: 0
            this.timestamp = timestamp ?: 0
            this.resourceId = resourceId ?: 0
        }, callback)
    }

    private fun send(req: GirgirRcs.UserReportReq, callback: IDataCallback<GirgirRcs.UserReportResp>?) {
        // Both outcomes show a toast before the optional callback hears of them.
        request("userReport", req, GirgirRcs.UserReportResp(), { it.code }, { it.message }, object : IDataCallback<GirgirRcs.UserReportResp> {
            override fun onDataLoaded(data: GirgirRcs.UserReportResp) {
                ToastUtil2.show(R.string.order_punish_report_sent)
                callback?.onDataLoaded(data)
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                ToastUtil2.show(R.string.order_punish_report_failed)
                callback?.onDataNotAvailable(code, msg)
            }
        })
    }

    override fun queryBannedStatus(type: Int, callback: IDataCallback<GirgirRcs.QueryBannedStatusResp>?) {
        request("queryBannedStatus", GirgirRcs.QueryBannedStatusReq().apply { this.type = type },
                GirgirRcs.QueryBannedStatusResp(), { it.code }, { it.message }, object : IDataCallback<GirgirRcs.QueryBannedStatusResp> {
            override fun onDataLoaded(data: GirgirRcs.QueryBannedStatusResp) {
                // Only successful answers update banned.
                banned[type] = data.banned
                callback?.onDataLoaded(data)
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                callback?.onDataNotAvailable(code, msg)
            }
        })
    }

    override fun showQueryDialog(resp: GirgirRcs.QueryBannedStatusResp?) {
        // A null or not-banned answer shows nothing; the dialog has no title.
        if (resp?.banned == true) showNoticeDialog("", resp.message, AppManager.getNotDestroyedTopActivity())
    }

    override fun showNoticeDialog(title: String, content: String, activity: Activity?) {
        CommonDialog.Builder().title(title).content(content).hideCancel(true).build().show(activity)
    }

    /** Answers true when the text holds sensitive words. */
    override fun checkSensitive(content: String?, callback: IDataCallback<Boolean>?) {
        // A null text is checked as an empty string.
        request("checkSensitive", GirgirRcs.CheckSensitiveReq().apply { this.content = content ?: "" },
                GirgirRcs.CheckSensitiveResp(), { it.code }, { it.message }, object : IDataCallback<GirgirRcs.CheckSensitiveResp> {
            override fun onDataLoaded(data: GirgirRcs.CheckSensitiveResp) {
                callback?.onDataLoaded(data.sensitive)
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                callback?.onDataNotAvailable(code, msg)
            }
        })
    }

    /** One girgirRcs request; a non-zero code in the answer is a failure with that code. */
    private fun <T : MessageNano> request(func: String, req: MessageNano, empty: T, code: (T) -> Int, message: (T) -> String, callback: IDataCallback<T>) {
        GirGirRpcService.send(RpcRequest().apply {
            funcName = func
            setServerName(SERVER)
            this.req = req
        }, object : GirGirRpcService.CallBack<T> {
            // Returns the same empty instance on every get for this request.
            override fun get(): T = empty

            override fun onMessageSuccess(response: ServiceResponse<T>) {
                val resp = response.message
                // A code other than 0 goes to onDataNotAvailable with that code and the answer's
                // message.
                if (code(resp) == 0) callback.onDataLoaded(resp) else callback.onDataNotAvailable(code(resp), message(resp))
            }

            override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                Logger.info(TAG, "$func failed $errorCode $e")
                // Transport failures are reported as code -1, with the failure's string as the
                // message.
                callback.onDataNotAvailable(-1, errorCode.toString())
            }
        })
    }

    companion object {
        private const val TAG = "OrderPunishImpl"
        private const val SERVER = "girgirRcs"

        /** The ban type this service asks for the room's public screen (6 title, 7 cover are the prepare screen's). */
        const val BAN_TYPE_PUB_SCREEN = 1

        private val REASONS = intArrayOf(
                R.string.permission_dialog_report_sexual,
                R.string.permission_dialog_report_political,
                R.string.permission_dialog_report_inadvisable_language,
                R.string.permission_dialog_report_fraud,
                R.string.permission_dialog_report_other)
    }
}
