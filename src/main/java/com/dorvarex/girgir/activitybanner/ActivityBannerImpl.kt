/*
 * Keeps a room's activity banner state in three LiveData fields, filled from the "lpfActivity"
 * service. onCreate registers with SlyBus and joins the broadcast group for the current
 * environment, and onDestroy stops the timer, unregisters and leaves that group.
 * queryActivityBannerStatus requests once and then polls every 15 seconds. Each response sets the
 * banner URL, signals a change in list size, and republishes the activity list with rewritten
 * URLs. Pushed notices are either published directly or trigger a fresh request, and every path
 * casts viewModel to BlinddateViewModel.
 */
package com.dorvarex.girgir.activitybanner

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.blinddate.BroadcastGroupType
import com.dorvarex.girgir.core.base.BaseComponent
import com.dorvarex.girgir.core.base.BaseViewModel
import com.dorvarex.girgir.framework.crash.CrashGuard
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.EnvSetting
import com.dorvarex.girgir.service.request.BroadcastGroupService
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.yy.liveplatform.proto.nano.GirgirLpfActivity.ActivityInfo
import com.yy.liveplatform.proto.nano.GirgirLpfActivity.ActivityWindowListNotice
import com.yy.liveplatform.proto.nano.GirgirLpfActivity.IfActivityWindowPresentReq
import com.yy.liveplatform.proto.nano.GirgirLpfActivity.IfActivityWindowPresentResp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthManager
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.event.ServiceBroadcastEvent
import tv.athena.service.api.event.ServiceUnicastEvent
import java.util.concurrent.TimeUnit

class ActivityBannerImpl(owner: LifecycleOwner, viewModel: BaseViewModel) : BaseComponent(owner, viewModel), IActivityBanner {

    /**
     * Holds the polling subscription; disposed before replacement and on destroy so at most one
     * timer runs.
     */
    private var timerDisposable: Disposable? = null
    val tag  = "ActivityBannerImpl"

    /**
     * An empty string means no banner, set on failure or when the response does not qualify.
     */
    override val activityBannerUrl: MutableLiveData<String> = MutableLiveData()
    /**
     * Receives pushed notices with updateType 0, plus a locally built updateType 1 notice when the
     * polled list size changes.
     */
    override val activityWindowListNoticeData: MutableLiveData<ActivityWindowListNotice> = MutableLiveData()
    /**
     * Published only after every entry's url has passed through buildBannerUrl.
     */
    override val activityInfos: MutableLiveData<List<ActivityInfo>> = MutableLiveData()

    override fun onCreate() {
        SlyBus.register(this)
        // The same environment-based group type and 0L are passed to leaveGroup in onDestroy.
        BroadcastGroupService.switchGroup(if (EnvSetting.env == Env.PRODUCT) BroadcastGroupType.product else BroadcastGroupType.test, 0L)
    }

    override fun onDestroy() {
        timerDisposable?.dispose()
        SlyBus.unregister(this)
        BroadcastGroupService.leaveGroup(if (EnvSetting.env == Env.PRODUCT) BroadcastGroupType.product else BroadcastGroupType.test, 0L)
    }

    override fun queryActivityBannerStatus() {
        // Requested immediately because interval emits its first tick only after 15 seconds.
        requestActivityWindow()

        // Calling this again restarts the timer instead of adding a second one.
        timerDisposable?.dispose()

        // Re-query the banner state every 15 seconds on the main thread
        timerDisposable = Observable.interval(15, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    requestActivityWindow()
                }, ActivityBannerErrorLogger)
    }

    fun requestActivityWindow() {
        val req = IfActivityWindowPresentReq()
        // Requires viewModel to be a BlinddateViewModel; anchorFlag comes from isLinkedMic().
        req.anchorFlag = (viewModel as BlinddateViewModel).isLinkedMic()
        req.sid = viewModel.id

        ProtocolRequest().run {
            serverName = "lpfActivity"
            functionName = "ifActivityWindowPresent"
            reqParam = req
            Logger.info(tag, "mFunctionName: $functionName mServerName: $serverName mReqParam: $reqParam")
            ProtocolService.send(this, object : ProtocolService.CallBack<IfActivityWindowPresentResp> {
                override fun get(): IfActivityWindowPresentResp {
                    return IfActivityWindowPresentResp()
                }

                override fun onMessageSuccess(result: MessageResponse<IfActivityWindowPresentResp>) {
                    Logger.info(tag, "ifActivityWindowPresent " + (if (result.message.code ==0) "Success " else "onError") + "code : ${result.message.code} -  ${(result.message)}]")
                    (result.message as IfActivityWindowPresentResp?)?.let { resp ->
                        resp.run {
                            // A URL is built only if showUrl is non-empty, code is 0 and ifPresent
                            // is true; for example code 0 with ifPresent false yields "".
                            activityBannerUrl.value =
                                    if (!TextUtils.isEmpty(resp.showUrl) && resp.code == 0 && resp.ifPresent) buildBannerUrl(resp.showUrl)
                                    else ""
                        }

                        // Skipped until a first list has been published; a null new list counts as
                        // size 0, so 2 old entries versus 3 new emits an updateType 1 notice.
                        activityInfos.value?.let {
                            if (it.size != (resp.activityInfos?.size ?: 0)){
                                val noticeData = ActivityWindowListNotice()
                                noticeData.updateType = 1
                                activityWindowListNoticeData.value = noticeData
                            }
                        }

                        // Mutates the response's own entries, so each freshly fetched url gets the
                        // query parameters appended exactly once.
                        for (idx in 0 until (resp.activityInfos?.size ?: 0)) {
                            val info = resp.activityInfos[idx]
                            info.url = buildBannerUrl(info.url)
                        }

                        // A null list becomes an empty list, so later responses always have a
                        // previous value to compare sizes against.
                        activityInfos.value = (resp.activityInfos?.toList() ?: ArrayList())
                    }
                }

                override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                    Logger.info(tag, "ifActivityWindowPresent [errorCode : ${errorCode.resultCode} - ${errorCode.description}]$ex")
                    // A failed request hides the banner but leaves activityInfos and the notice
                    // data untouched.
                    activityBannerUrl.value = ""
                }

            })
        }
    }


    @MessageBinding
    fun activityWindowListBroadcast(event: ServiceBroadcastEvent) {
        // Only this server and function name are handled; parsing runs inside CrashGuard.tryCatch
        // so a malformed payload does not propagate.
        if ("lpfActivity".equals(event.serverName) && "activityWindowListBroadcast".equals(event.funcName)) {
            CrashGuard.tryCatch({

                val bc = ActivityWindowListNotice.parseFrom(event.data)
                Logger.info("TryCatchUtils", "此为tryCatch后的崩溃，请务必处理 $bc")

                // updateType 0 notices are published as received; any other value triggers a full
                // re-query instead.
                if (bc.updateType == 0){
                    activityWindowListNoticeData.value = bc
                }else {
                    requestActivityWindow()
                }

            })
        }
    }

    @MessageBinding
    fun activityWindowListUnicast(event: ServiceUnicastEvent) {
        // Mirrors the broadcast handler for the unicast function name, without the extra log line.
        if ("lpfActivity".equals(event.serverName) && "activityWindowListUnicast".equals(event.funcName)) {
            CrashGuard.tryCatch({
                val uc = ActivityWindowListNotice.parseFrom(event.data)

                if (uc.updateType == 0){
                    activityWindowListNoticeData.value = uc
                }else {
                    requestActivityWindow()
                }
            })
        }
    }

    /**
     * Appends "?" or "&" depending on whether url already has a query, then sid, ownerId,
     * isLivingAnchor=0 and userId; "page" becomes
     * "page?sid=5&ownerId=7&isLivingAnchor=0&userId=9".
     */
    private fun buildBannerUrl(url: String): String {

        return StringBuilder(url).apply {
            append(if (url.contains("?")) "&" else "?")
            append("sid=").apply { append((viewModel as BlinddateViewModel).id) }
            append("&").append("ownerId=").apply {
                // Falls back to 0 when any link from the view model to the room owner is null.
                val ownerId = viewModel?.getApi(ILiveMidPlatform::class.java)?.watchApi?.liveRoomInfo?.owUser?.uid ?: 0L
                append(ownerId)
            }
            append("&").append("isLivingAnchor=0")
            append("&").append("userId=").apply { append(AuthManager.getUid()) }
        }.toString()
    }
}
