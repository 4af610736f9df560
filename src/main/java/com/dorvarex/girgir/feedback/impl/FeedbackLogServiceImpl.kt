/*
 * Implements the Axis-registered feedback service. init must run first: it initialises
 * IFeedbackService and makes each server feed-log unicast start an upload. Unicasts and direct
 * calls both pass through feedback, which folds the title, the content and the recorded business
 * packs into the report's extraInfo as JSON, then starts CustomLogFlushTask. feedLogReportReq
 * forwards to ILpfNoticeService, and toFeedback and toKefu open the configured customer service
 * page in a web view.
 */
package com.dorvarex.girgir.feedback.impl

import android.app.Activity
import android.app.Application
import android.net.Uri
import app.biz.BizPack
import app.log.LogFacade
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.VersionInfo
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.launchtasks.tasks.AsyncLaunchTaskFour
import com.dorvarex.girgir.webview.api.IWebViewService
import com.yy.liveplatform.proto.nano.LpfNotice
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.ILpfNoticeService
import java.util.UUID

/**
 * Log feedback: a report (or the server's request for logs, lpfNotice feedLogUnicast) flushes and
 * uploads the app's logs (CustomLogFlushTask), with the business packs added since; the customer
 * service and feedback pages open the configured customer service web page.
 */
@ServiceRegister(serviceInterface = IFeedbackLogService::class)
class FeedbackLogServiceImpl : IFeedbackLogService {

    /**
     * Insertion-ordered and guarded by synchronizing on the set itself, since packs may be added
     * and read on different threads. Nothing in this class clears it, so every report carries all
     * packs added so far.
     */
    private val packs = LinkedHashSet<BizPack>()

    override fun addExtendFeedbackPack(bizPack: BizPack) {
        synchronized(packs) {
            // Removing before adding moves an equal pack to the end, so the JSON lists packs in
            // the order they were last added.
            packs.remove(bizPack)
            packs.add(bizPack)
        }
    }

    override fun init(app: Application) {
        Axis.getService(IFeedbackService::class.java)?.init(app)
        Axis.getService(ILpfNoticeService::class.java)?.addFeedLogUnicastInfoListener(
            object : ILpfNoticeService.FeedLogUnicastInfoListener {
                override fun onFeedLogUnicastInfo(info: LpfNotice.FeedLogUnicastInfo) {
                    // Each unicast gets a fresh GUID and an empty message. The appId comes from a
                    // new AsyncLaunchTaskFour.
                    val data = FeedbackData.Builder(UUID.randomUUID().toString(), AsyncLaunchTaskFour().getAppId(), "")
                        .hdid(Axis.getService(IHiido::class.java)?.hdid)
                        .version(VersionInfo.versionName)
                        .build()
                    // The unicast's type becomes the upload type.
                    feedback(info.type, data)
                }
            })
    }

    override fun feedback(type: Int, data: FeedbackData, title: String?, content: String?) {
        val extra = JSONObject().apply {
            title?.let { put("title", it) }
            content?.let { put("content", it) }
            synchronized(packs) {
                if (packs.isNotEmpty()) put("packs", JSONArray(packs.map {
                    JSONObject().put("bizName", it.bizName).put("code", it.code).put("description", it.description)
                }))
            }
        }
        // Any existing extraInfo is kept and the JSON is appended after a space. For example, "a"
        // with title "t" becomes a {"title":"t"}. When there is no title, no content and no pack,
        // extraInfo is left as it is.
        if (extra.length() > 0) data.extraInfo = listOfNotNull(data.extraInfo, extra.toString()).joinToString(" ")
        LogFacade.info(TAG, "feedback type $type")
        // No date range is passed.
        CustomLogFlushTask(type, data, null, null).execute()
    }

    override fun feedback(type: Int, data: FeedbackData) = feedback(type, data, null, null)

    override fun feedLogReportReq(uid: Long, type: Int, title: String, content: String, extra: String,
                                  callBack: IFeedbackLogService.CallBack<Any>?) {
        // The downstream call takes content before title, the reverse of this method's parameter
        // order.
        Axis.getService(ILpfNoticeService::class.java)?.feedLogReportReq(uid, type, content, title, extra,
            object : IDataCallback<LpfNotice.FeedLogReportResp> {
                override fun onDataLoaded(data: LpfNotice.FeedLogReportResp) {
                    // The raw FeedLogReportResp is handed on, typed as Any.
                    callBack?.onSuccess(data)
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    LogFacade.errorMessage(TAG, "feedLogReportReq failed $errorCode $desc")
                    callBack?.onFail()
                }
            })
    }

    /**
     * Uses the interface's defaults for tag and isFaq.
     */
    override fun toFeedback(activity: Activity, type: Int) = toKefu(activity, type = type)

    override fun toKefu(activity: Activity, tag: String, type: Int, isFaq: Boolean) {
        val url = AppConfigV2.getString2(AppConfigKey.CUSTOMER_SERVISE_CENTER_URL)
        // An empty config entry means nothing opens, and only an error is logged.
        if (url.isEmpty()) {
            LogFacade.errorMessage(TAG, "no customer service page configured")
            return
        }
        // The parameters are appended to any query the page already has. For example, tag "a",
        // type 2 and isFaq true add tag=a&type=2&faq=1.
        val page = Uri.parse(url).buildUpon()
            .appendQueryParameter("tag", tag)
            .appendQueryParameter("type", type.toString())
            .appendQueryParameter("faq", if (isFaq) "1" else "0")
            .build().toString()
        Axis.getService(IWebViewService::class.java)?.openWebView(activity, page)
    }

    companion object {
        private const val TAG = "FeedbackLogService"
    }
}
