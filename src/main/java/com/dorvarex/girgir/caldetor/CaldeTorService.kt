/*
 * Routes callers into the identification flow and handles identification results pushed from the
 * server. toCaldeTorPage opens CaldeTorActivity only when the device reports a connected or
 * connecting network; otherwise it shows a network-error toast. Once init has subscribed the
 * service, onCaldeTorUnicast keeps only girgirUser identifyUnicast pushes and parses each payload
 * into GetIdentificationResultResp. It then rebroadcasts the response as IdentifyResultEvent,
 * updates the user's status, attaches a feedback pack and sends an analytics event.
 */
package com.dorvarex.girgir.caldetor

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import axis.ServiceHub
import app.biz.BizPack
import app.crash.TryCatchUtils
import app.log.LogFacade
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.caldetor.api.ICaldeTorService
import com.dorvarex.girgir.caldetor.widget.CaldeTorTipsDialog
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.profile.api.IUserService
import caldetor.CaldeTorRepository
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.sly.Sly
import push.PushMessage

@ServiceRegister(
    serviceInterface = ICaldeTorService::class
)
/**
 * Registered as the ICaldeTorService implementation. init() must run first, or
 * onCaldeTorUnicast never receives push messages.
 */
internal class CaldeTorService : ICaldeTorService {
    companion object {}

    override fun init() {
        Sly.subscribe(this)
    }

    override fun toCaldeTorPage(context: Context?, from: ICaldeTorService.From, showTips: Boolean) {
        //判断网络
        val isNetworkAvailable = context?.run {
            val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivity.activeNetworkInfo?.isConnectedOrConnecting ?: false
        }

        if(BooleanUtils.isTrue(isNetworkAvailable)) {
            // Passes from.value as the source, not the enum itself.
            CaldeTorActivity.start(context, from.value, showTips)
        } else {
            ToastUtils.showToastRes(R.string.network_error)
        }
    }

    override fun showCaldeTorTipsDialog(
        activity: Activity?,
        from: ICaldeTorService.DialogFrom,
        data: ICaldeTorService.CaldeTorTipsDialogData?
    ) {
        LogFacade.i("CaldeTorService","showCaldeTorTipsDialog,from:$from")
        CaldeTorTipsDialog.show(activity, from, data)
    }

    override fun isCaldeTorActivity(activity: Activity): Boolean {
        return activity is CaldeTorActivity
    }

    @MessageBinding
    fun onCaldeTorUnicast(event : PushMessage) {
        // Both checks must match. Calling equals on the literal means a null bizName or type fails
        // the match instead of throwing.
        if (!"girgirUser".equals(event.bizName) || !"identifyUnicast".equals(event.type)) {
            return
        }
        // An exception thrown in the first lambda skips every later step in it. The second lambda
        // logs the error.
        TryCatchUtils.tryCatch({
            val resp =  GirgirUser.GetIdentificationResultResp.parseFrom(event.payload)
            LogFacade.i("CaldeTorService","onCaldeTorUnicast,resp:$resp")
            // Subscribers get the whole response, while the user and feedback services below get
            // only the status and message.
            Sly.postMessage(IdentifyResultEvent(resp))

            // The ?. call skips the update when ServiceHub returns no IUserService.
            ServiceHub.getService(IUserService::class.java)?.updateCurrentUserIdentifyStatus(resp.status)

            ServiceHub.getService(IFeedbackLogService::class.java)?.addExtendFeedbackPack(
                BizPack(
                    BizPack.caldeTor,
                    resp.status,
                    resp.message
                )
            )

            reportIdentifyResult(resp)
        },{ e->
            LogFacade.e("CaldeTorService","parse onCaldeTorUnicast fail",e)
        })
    }

    /**
     * Maps status 1 to "1" and 2 to "2". Any other value, for example 3, sends an empty string.
     * The event is skipped when no IHiido is registered.
     */
    private fun reportIdentifyResult(resp: GirgirUser.GetIdentificationResultResp) {
        val status = when (resp.status){
            1 -> "1"
            2 -> "2"
            else -> ""
        }

        //gender不为2时附带性别不符的描述
        val desc = if(resp.gender == 2) "" else "真人认证性别与账户所选的性别不符"

        ServiceHub.getService(IHiido::class.java)?.sendEvent("21301","0013",status,desc)
    }

    /**
     * Delegates to the repository and passes the callback through unchanged, null included.
     */
    override fun getIdentificationStatusReq(callback: IDataCallback<Int>?) {
        CaldeTorRepository.getIdentificationStatus(callback)
    }
}
