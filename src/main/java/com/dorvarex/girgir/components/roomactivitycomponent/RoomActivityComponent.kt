/*
 * Hosts a room's activity area: an activity banner web view and a button that sends one gift to
 * every mic seat. A view model obtained from the hosting activity supplies the banner URL,
 * activity data, window notices and the send-to-all-mics info, and this component observes it.
 * JavaScript calls from the banner page reach the view model through an adapter installed on the
 * banner view. Registration with the manager and the event bus happens in attachToManager and is
 * undone in detachFromManager.
 */
package com.dorvarex.girgir.components.roomactivitycomponent

import android.app.Activity
import android.content.Context
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.girgir.proto.nano.FindYouMission
import com.dorvarex.girgir.activitybanner.ui.ActivityBannerDialog
import com.dorvarex.girgir.activitybanner.ui.ActivityBannerView
import com.dorvarex.girgir.blinddate.UserInfoConverter
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.components.AbsRoomComponent
import com.dorvarex.girgir.components.contracts.IRoomContextProxy
import com.dorvarex.girgir.framework.crash.CrashHandler
import com.dorvarex.girgir.framework.util.GsonUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentHelper
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentManager
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenui.IRevenue
import com.dorvarex.girgir.video.VideoReporter
import com.dorvarex.girgir.video.events.JoinRoomEvent
import com.dorvarex.girgir.video.events.StartLiveEvent
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.JsSupportWebApiAdapter
import com.jxinsurance.tcqianshou.R
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult

import org.json.JSONObject

import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger
import com.dorvarex.girgir.jsmodule.ResultData
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Room component that binds the activity view model to the banner and the send-all-mics button,
 * and keeps the view model's sid in step with join-room and start-live events.
 */
class RoomActivityComponent(
    helper: IComponentHelper<IRoomContextProxy>,
    priority: Int = 0,
    isInitOnRegistry: Boolean = true,
    containerId: Int

) : AbsRoomComponent(helper, priority, isInitOnRegistry, containerId), View.OnClickListener,
    IRoomActivityComponent {

    /**
     * Scoped to the hosting activity, so other holders of the same activity get this same
     * instance; it stays null until onInitView runs.
     */
    private var viewModel: RoomActivityViewModel? = null

    private var sendAllMicView: SendAllMicView? = null

    /**
     * These extensions let the anonymous banner adapter and the callbacks reach the component's
     * view model, wrapper context and context proxy under names that do not clash with the
     * adapter's own members.
     */
    companion object {
        fun RoomActivityComponent.getViewModel() = viewModel
        fun RoomActivityComponent.getHostContext() = getWrapperContext()
        fun RoomActivityComponent.getRoomContextProxy() = contextProxy
    }

    /**
     * The view model must be assigned first, because the later steps observe it; the mic view is
     * created before the observers so their callbacks have a target.
     */
    override fun onInitView() {
        viewModel = ViewModelProviders.of(getActivity()).get(RoomActivityViewModel::class.java)
        setupSendAllMicView()
        bindViewModelObservers()
        inflateContent()
    }

    private fun bindViewModelObservers() {
        viewModel?.getSendAllMikesResult()?.observe(this, Observer {
            sendAllMicView?.onSendAllMikesResult(it)
        })
        viewModel?.getMicCount()?.observe(this, Observer {
            sendAllMicView?.onMicCountChanged(it)
        })
        // The sid is set before loadData so the first load uses the current room; join and
        // start-live events can change it later.
        viewModel?.setSid(getSid())
        viewModel?.loadData()
    }

    private fun setupSendAllMicView() {
        // The non-null assertion throws if the wrapper view has not been created yet.
        sendAllMicView = SendAllMicView(wrapperView!!)
        wrapperView?.findViewById<View>(R.id.send_all_mic_gift_wrapper)?.setOnClickListener(this)

    }

    fun inflateContent() {
        // Holds the callback from the page's last subscribeActEntryData call; notices that arrive
        // before any subscription are dropped.
        var subscribedCallback: IJsApiModule.IJSCallback? = null

        viewModel?.getActivityWindowNotice()?.observe(this, Observer {
            val resultData = ResultData(0)
            resultData.data = it
            // The notice is wrapped in a ResultData with code 0, serialized to JSON and enclosed
            // in single quotes before it is passed to the page.
            subscribedCallback?.invokeCallback("'" + GsonUtils.toJson(resultData) + "'")

        })

        val bannerView = wrapperView?.findViewById<ActivityBannerView>(R.id.activityBannerView)
        bannerView?.apply {
            jsSupportWebApiAdapter = (object : JsSupportWebApiAdapter() {
                override fun fetchActEntryData(param: String?, callback: IJsApiModule.IJSCallback?): String {
                    val resultData = ResultData(0)

                    // Falls back to an empty string when the view model has no activity info yet.
                    resultData.data = getViewModel()?.getActivityInfos()?.value ?: ""

                    Logger.info(
                        clearLifecycleRef(),
                        "getActivityInfos ${getViewModel()?.getActivityInfos()?.value}"
                    )
                    callback?.invokeCallback("'" + GsonUtils.toJson(resultData) + "'")
                    // The adapter methods return an empty string; data goes back to the page only
                    // through the callback.
                    return ""
                }


                override fun subscribeActEntryData(param: String?, callback: IJsApiModule.IJSCallback?): String {
                    subscribedCallback = callback
                    return ""
                }

                override fun getUrl(): String {
                    return activityBannerUrl
                }

                override fun openActDetail(param: String?): String {
                    // The param must be JSON with an integer "activityId"; the dialog opens only
                    // while the room context is running.
                    CrashHandler.safeRun({
                        if (getRoomContextProxy().isContextRunning()) {
                            val activityId = JSONObject(param).getInt("activityId")
                            ActivityBannerDialog.newInstance(activityId).show(getRoomContextProxy().getContext())
                        }
                    })
                    return ""
                }

                override fun closeActWebView(param: String?): String {
                    // The hide is posted to the activity's UI thread, and hasCloseAndNeverShow is
                    // set together with it.
                    getRoomContextProxy().attachedActivity().runOnUiThread {
                        setVisibility(View.GONE)
                        hasCloseAndNeverShow = true
                    }
                    return ""
                }

                override fun getActivity(): Activity {
                    return getRoomContextProxy().attachedActivity()
                }
            })
        }
        viewModel?.getBannerUrl()?.observe(this, Observer {

            // URL updates that arrive after the room context has stopped are ignored.
            if (!getRoomContextProxy().isContextRunning()) {
                return@Observer
            }

            bannerView?.showActivityBanner(it)
        })
    }

    override fun attachToManager(manager: IComponentManager?) {
        // Registering on SlyBus lets the @MessageBinding handlers below receive events.
        SlyBus.register(this)
        manager?.addLoadedComponent(
            IRoomActivityComponent::class.java,
            this
        )
    }

    override fun detachFromManager(manager: IComponentManager?) {
        manager?.removeUnloadedComponent(IRoomActivityComponent::class.java)
        SlyBus.unregister(this)
        // Clearing the adapter stops the banner view from holding a reference back to this
        // component after detach.
        wrapperView?.findViewById<ActivityBannerView>(R.id.activityBannerView)?.apply {
            jsSupportWebApiAdapter = null
        }
    }

    /**
     * Both room-entry events only move the view model to the new sid.
     */
    @MessageBinding
    fun onJoinRoomEvent(event: JoinRoomEvent) {
        Logger.info(clearLifecycleRef(), "onJoinRoomEvent, event = " + event.sid)
        viewModel?.setSid(event.sid)
    }

    @MessageBinding
    fun onStartLiveEvent(event: StartLiveEvent) {
        Logger.info(clearLifecycleRef(), "onStartLiveEvent, event = " + event.sid)
        viewModel?.setSid(event.sid)
    }

    override fun clearLifecycleRef(): String {
        return "RoomActivityComponent"
    }

    override fun onContentReady() {

    }

    /**
     * Supplies the layout resource for this component.
     */
    override fun release(): Int {
        return R.layout.room_activity_component
    }

    override fun onClick(v: View?) {

        if (v?.id == R.id.send_all_mic_gift_wrapper)
            startSendAllMic()
    }

    private fun startSendAllMic() {


        // Acts only when the latest send-all-mics result has baseInfo; inside apply, qrCodeUrl is
        // read from that baseInfo.
        viewModel?.getSendAllMikesResult()?.value?.baseInfo?.apply {

            sendGiftToAllMics(this){
                // The QR-code check and dialog follow only when the send succeeded and the view
                // model still allows sending; every other outcome logs the event with "2".
                if (it && viewModel?.canSendAllMic() == true) {
                    Axis.getService(IHiido::class.java)?.sendEvent(
                        "40400", "0001", "1"
                    )
                    viewModel?.checkWechatStatus(qrCodeUrl) {
                        WechatQrCodeDialog.show(getHostContext(), qrCodeUrl, it)
                    }
                } else {
                    Axis.getService(IHiido::class.java)?.sendEvent(
                        "40400", "0001", "2"
                    )
                }
            }
        }

    }

    /**
     * Returns without calling function when data or the wrapper context is null, so in those cases
     * the caller's callback never runs.
     */
    private fun sendGiftToAllMics(data: FindYouMission.SendAllMikesBaseInfo?, function: ((Boolean) -> Unit)?) {
        if (data == null) {
            Logger.info(clearLifecycleRef(), "sendAllMicGift data is null.")
            return
        }
        val context: Context? = getWrapperContext()
        if (context != null) {
            val sid = getSid()
            val api = LiveExitHelper.getComponentApis().getWatchComponentApi()

            // These flags go to the revenue API's extend map and are also passed directly with the
            // send request.
            val extras = HashMap<String, Long>().apply {
                put("need_combo", 0L)
                put("isSendAllGuest", 1L)
                put("surprisePropCount", 1L)
            }
            (contextProxy.getRoomApi(IRevenue::class.java) as? IRevenue)?.let {
                it.addGiftExtenndMap(extras, 3)
            }

            val giftUiService = Axis.getService(IGiftUIService::class.java)
            // The gift is looked up in the gift cache, off the caller's stack.
            lifecycleScope.launch {
            val giftInfo = giftUiService?.findGift(data.propId, 2012)

            giftInfo?.let {
                giftUiService?.sendGiftToMultiUser(
                    UserInfoConverter.toGirgirUsers(api?.micInfos?.map{
                        return@map it.value?.user
                    }), 2012,
                    it, 1, sid,
                    true, extras, null, object : IDataCallback<SendGiftResult> {
                        // A failure reports "0" and passes false; a success reports "1" and passes
                        // true.
                        override fun onDataNotAvailable(errorCode: Int, desc: String) {
                            VideoReporter.reportSendGiftResult("0", giftInfo.type)
                            function?.invoke(false)
                        }

                        override fun onDataLoaded(result: SendGiftResult) {
                            VideoReporter.reportSendGiftResult("1", giftInfo.type)
                            function?.invoke(true)
                        }
                    }
                )
            }
            }
        }
    }

    /**
     * Delegates to the view model, which holds the banner state.
     */
    override fun queryActivityBannerStatus() {
        viewModel?.queryBannerStatus()
    }
}
