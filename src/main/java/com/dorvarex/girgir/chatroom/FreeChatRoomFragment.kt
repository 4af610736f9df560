/*
 * Hosts a chat room screen inside a shared activity, entering a live channel and then wiring the
 * public screen, header, bottom bar and an activity banner web page to it. onViewCreated fixes the
 * order: initViewModel sets viewModel and watchApi and starts the join, and the later steps only
 * read them. When a linked-mic session is already in the same sid, the join is skipped and
 * onJoinRoomSuccess runs at once. Otherwise it runs from the channel callback and sets up the
 * banner and the watchApi room listeners. onDestroyView clears the listeners, cancels the
 * broadcast request and unregisters from SlyBus.
 */
package com.dorvarex.girgir.chatroom

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.athena.live.publicscreen.IPublicScreenUIService
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.activitybanner.IActivityBanner
import com.dorvarex.girgir.activitybanner.ui.ActivityBannerDialog
import com.dorvarex.girgir.activitybanner.ui.ActivityBannerView
import com.dorvarex.girgir.blinddate.BroadcastGroupType
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.blinddate.MinimizeRoomEvent
import com.dorvarex.girgir.blinddate.RoomInfoHolder
import com.dorvarex.girgir.blinddate.UserInfoConverter
import com.dorvarex.girgir.chatinput.IChatInput
import com.dorvarex.girgir.commonresource.bean.CommonResourceBean
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.framework.bean.AppBackgroundForegroundEvent
import com.dorvarex.girgir.framework.crash.CrashGuard
import com.dorvarex.girgir.framework.platform.BaseFragment
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.EnvSetting
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.GsonUtils
import com.dorvarex.girgir.framework.util.LayoutUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.game.micseatgame.IMicSeatGameManager
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.pcureport.IPcuReport
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.publicscreen.ui.PublicScreenView
import com.dorvarex.girgir.revenui.IRevenue
import com.dorvarex.girgir.service.request.BroadcastRequest
import com.dorvarex.girgir.usercard.IUserCard
import com.dorvarex.girgir.usercard.ui.UserCardBuilder
import com.dorvarex.girgir.usercard.ui.UserCardDialog
import com.dorvarex.girgir.utils.ChannelUtils
import com.dorvarex.girgir.video.VideoReporter
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.dorvarex.girgir.video.living.views.LivingRoomHeaderView
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.IWebViewService
import com.dorvarex.girgir.webview.api.JsSupportWebApiAdapter
import com.jxinsurance.tcqianshou.R
import com.yy.liveplatform.proto.nano.GirgirLpfActivity
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import org.json.JSONObject
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthManager
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.channel.ChatRoomCallback
import tv.athena.live.api.channel.IChannelService
import tv.athena.live.api.chatroom.ChatExtendInfo
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.live.base.manager.LiveRoomComponentManager
import tv.athena.live.component.business.activitybar.webview.model.ResultData

/**
 * Implements ILivingRoomMainView so the header, bottom bar and other room parts can call back into
 * this screen. Many of its members are empty or return null or false.
 */
class FreeChatRoomFragment : BaseFragment(), ILivingRoomMainView {

    companion object {
        private const val TAG = "FreeChatRoomFragment"
    }

    /**
     * Taken from the mid-platform API in initViewModel. When it is null, setting up and clearing
     * the room listeners are skipped without notice.
     */
    private var watchApi: WatchComponentApi? = null
    /**
     * Set in loadChatHistory when the current linked-mic session is already in this sid. In that
     * case roaming messages are not fetched, and the public screen is asked to scroll to the end
     * through needScrollToEnd.
     */
    private var sameRoomJoined = false
    private var viewModel: BlinddateViewModel? = null
    /**
     * Makes the SHOW_GIFT intent extra open the gift panel at most once per fragment, on the first
     * owner user info callback.
     */
    private var userInfoReceived = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_free_chat_room, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView. Without it, onAppBackgroundForegroundEvent
        // is never delivered.
        SlyBus.register(this)
        // Must run first: it sets viewModel and watchApi, which every later step reads. In the
        // same-room case it also finishes the join before the views below are set up.
        initViewModel()
        observeKickOut()
        loadChatHistory()
        initPublicScreen()
        initHeaderView()
        // Runs after all view setup, so any restored room state finds the views already wired.
        viewModel?.getApi(ILiveMidPlatform::class.java)?.attemptRecoverFromMinimizeRoom()
    }


    private fun loadChatHistory() {
        // Observes user card requests. A null builder is ignored.
        viewModel?.getApi(IUserCard::class.java)?.observeShowCardDialog(Observer {
            showCard(it ?: return@Observer)
        })

        // The same check as in joinRoom. A missing viewModel makes the sid 0, so the comparison is
        // against 0.
        if (LiveExitHelper.instance.isLinkedMic() && LiveExitHelper.instance.getCurrentSid() == (viewModel?.getId() ?: 0L)) {
            sameRoomJoined = true
        } else {
            // Only when entering the room fresh: fetches 100 roaming messages for the public
            // screen.
            viewModel?.getApi(ILiveMidPlatform::class.java)?.chatRoomApi?.fetchRoamingMessages(100)
        }
        // The group is PROD only on the product server and TEST otherwise. onDestroyView cancels
        // with the same expression, so the two must stay in step.
        BroadcastRequest.request(if (EnvSetting.getEnvServer() == Env.PRODUCT) BroadcastGroupType.PROD else BroadcastGroupType.TEST, viewModel?.getId() ?: 0)
    }

    private fun showCard(builder: UserCardBuilder) {
        // Returns early unless the fragment has both a context and an activity, so the dialog is
        // shown only while attached.
        val context = context ?: return
        val activity = activity ?: return

        UserCardDialog.newInstance(builder).showDialog(childFragmentManager)
    }

    private fun initViewModel() {
        // Scoped to the activity, so every fragment of the same activity gets the same
        // BlinddateViewModel.
        viewModel = ViewModelProviders.of(requireActivity()).get(BlinddateViewModel::class.java)
        watchApi = viewModel?.getApi(ILiveMidPlatform::class.java)?.watchApi
        joinRoom()
    }

    /**
     * 加入房间
     */
    private fun joinRoom() {
        // Same-room case: no new channel entry is made. The seat type is switched and the success
        // path runs synchronously.
        if (LiveExitHelper.instance.isLinkedMic() && LiveExitHelper.instance.getCurrentSid() == (viewModel?.getId() ?: 0L)) {
            Logger.i(TAG, "join same room. ignore.")
            viewModel?.getApi(ILink::class.java)?.switchSeatType(SeatListView.defaultSeatType())
            onJoinRoomSuccess()
        } else {
            Logger.i(TAG, "joinRoom ")
            // A uid of 0 counts as not logged in. The login screen is shown and the activity
            // finished, but only while an activity is present.
            if (AuthManager.getUid() == 0L && activity != null) {
                Logger.i(TAG, "joinRoom when not login , go to login ")
                Axis.getService(ILoginService::class.java)?.showLogin(requireActivity())
                activity?.finish()
                return
            }
            // Enters the channel asynchronously. The sid falls back to 0, the nickname may be
            // null, and the result arrives through the callback below.
            Axis.getService(IChannelService::class.java)?.entranceChannel(uid = AuthManager.getUid(), sid = viewModel?.getId()
                    ?: 0, enterKey = ChannelUtils.getEnterKey(), nickName = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.nickName, callback = object : IDataCallback<IChannelService.EnterChannelResult> {
                override fun onDataLoaded(result: IChannelService.EnterChannelResult) {
                    onEnterChannelResult(result)
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    Log.i(TAG, "enter channle failed. errorCode = $errorCode, desc = $desc, isAdd = $isAdded")
                    // Failures are handled only while attached. Error code 1 gets its own toast
                    // and any other code the generic one; both finish the activity.
                    if (isAdded) {
                        when (errorCode) {
                            1 -> {
                                ToastUtil2.showToast(R.string.str_freezing_toast_free_live)
                                activity?.finish()
                            }
                            else -> {
                                ToastUtil2.showToast(R.string.str_toast_enterchannel_failed)
                                activity?.finish()
                            }
                        }
                    }
                }
            })
        }
    }

    private fun onEnterChannelResult(data: IChannelService.EnterChannelResult) {
        val errCode = data.code
        Logger.i(TAG, "joinRoom code: " + errCode)
        // The result is processed only when isAllReady() is false. Otherwise the log reports
        // removal and the current room is left through IBlinddate.
        if (!isAllReady()) {
            // Reads the intent extras FROM_ARG and POSITION_ARG. When they are absent it uses "1"
            // and "0", and liveBzType defaults to 1.
            VideoReporter.report(activity?.intent?.getStringExtra("FROM_ARG") ?: "1",
                    errCode,
                    activity?.intent?.getStringExtra("POSITION_ARG") ?: "0",
                    data.resp?.liveBzType ?: 1)
            // A non-zero code only shows a toast, such as "Enter failed：5" for code 5. The success
            // path is not run.
            if (errCode != 0) {
                val msg = "Enter failed：$errCode"
                ToastUtil2.show(msg)
            } else {
                // Unlike the same-room path, passes false as the second argument.
                viewModel?.getApi(ILink::class.java)?.switchSeatType(SeatListView.defaultSeatType(),
                        false)
                onJoinRoomSuccess()
            }
            // Success is reported as "1000" and any other code as its own string; code 7, for
            // example, becomes "7".
            Axis.getService(IReportCode::class.java)?.report(ReportCodeURI.JOIN_ROOM_AUDIENCE, if (errCode == 0) "1000" else errCode.toString())
        } else {
            Logger.i(TAG, "joinRoom fragment is allReady removed")
            Axis.getService(IBlinddate::class.java)?.leaveCurrentRoom()
        }
    }

    fun onJoinRoomSuccess() {
        Logger.i(TAG, "addRoomInfoListener")
        // Called only once the room has been joined: the user is in it (room state 2), as the date room's page marks it.
        LiveExitHelper.instance.roomState = 2
        // The revenue API is initialized only after a successful join.
        viewModel?.getApi(IRevenue::class.java)?.init(440)
        Axis.getService(IPcuReport::class.java)?.onJoinChannelSuccessReport(viewModel?.getId() ?: 0)


        Axis.getService(IUserService::class.java)?.setUserHeartbeatSid(viewModel?.getId() ?: 0)

        // The banner and listeners are set up only here, so a failed entry leaves them unset.
        initActivityBanner()
        registerRoomInfoListener()
    }

    private fun registerRoomInfoListener() {
        // Registers three handlers on watchApi, and onDestroyView replaces them with an empty
        // listener.
        watchApi?.setRoomInfoListener {
            onChannelInfoChange { channelInfo ->
                Logger.i(TAG, "onChannelInfoChange channelInfo: $channelInfo")
                // Checks isAdded before requireView, which throws once the view is gone.
                if (!isAdded) {
                    Logger.i(TAG, "onChannelInfoChange fragment is destroy")
                    return@onChannelInfoChange
                }
                onRoomInfoRefreshed()
                // Both a null and an empty title fall back to the default name. initHeaderView
                // falls back only on null.
                val title = if (channelInfo.title.isNullOrEmpty()) ResourceUtil.getString(R.string.str_default_live_name) else channelInfo.title
                requireView().findViewById<LivingRoomHeaderView>(R.id.livingRoomHeaderView).updateHostInfoFromChatRoom(title)
            }

            onOwUserInfoChange { userInfo ->
                viewModel?.getApi(IActivityBanner::class.java)?.queryActivityBannerStatus()
                if (!userInfoReceived) {
                    userInfoReceived = true
                    val intent = activity?.intent
                    if (intent != null) {
                        if (intent.getBooleanExtra("SHOW_GIFT", false)) {
                            viewModel?.getApi(IRevenue::class.java)?.showGift(UserInfoConverter.convert(userInfo))
                        }
                    }
                }
            }

            onChannelCloseChange { closed ->
                Logger.i(TAG, "onChannelCloseChange $closed")
                if (!isAdded) {
                    Logger.i(TAG, "onChannelCloseChange fragment is destroy")
                    return@onChannelCloseChange
                }
                // Reads the latest room info from watchApi instead of the event. The activity
                // finishes only when the room is closed and channelType is 3.
                val liveRoomInfo = watchApi?.getLiveRoomInfo()
                val channelInfo = liveRoomInfo?.channelInfo
                if (channelInfo != null && channelInfo.channelType == 3 && closed) {
                    activity?.finish()
                }
            }
        }
    }

    private fun initActivityBanner() {
        val activityBanner = viewModel?.getApi(IActivityBanner::class.java) ?: return
        // Shared by the observer and subscribeActEntryData. It stays null until the page
        // subscribes, so notices that arrive earlier are dropped.
        var jsCallback: IJsApiModule.IJSCallback? = null
        activityBanner.activityWindowListNoticeData.observe(viewLifecycleOwner, androidx.lifecycle.Observer<GirgirLpfActivity.ActivityWindowListNotice> {
            val data = ResultData(0)
            data.data = it
            // Wraps the notice in ResultData(0) and passes its JSON wrapped in single quotes.
            jsCallback?.invokeCallback("'${com.dorvarex.girgir.framework.util.GsonUtils.toJson(data)}'")
        })
        view?.findViewById<ActivityBannerView>(R.id.activityBannerView)?.jsSupportWebApiAdapter = object : JsSupportWebApiAdapter() {
            override fun subscribeActEntryData(param: String?, callback: IJsApiModule.IJSCallback?): String {
                jsCallback = callback
                return ""
            }

            override fun fetchActEntryData(param: String?, callback: IJsApiModule.IJSCallback?): String {
                val resultData = ResultData(0)
                // An empty string is sent when activityInfos has no value yet.
                resultData.data = activityBanner.activityInfos.value ?: ""
                Logger.i(TAG, "getActivityInfos ${activityBanner.activityInfos.value}")
                callback?.invokeCallback("'${GsonUtils.toJson(resultData)}'")
                return ""
            }

            override fun openActDetail(param: String?): String {
                // JSONObject throws on a null or malformed param or on a missing "activityId" int,
                // and CrashGuard.guard wraps that call.
                CrashGuard.guard {
                    if (isAdded) {
                        ActivityBannerDialog.create(JSONObject(param).getInt("activityId")).show(context)
                    }
                }
                return ""
            }

            override fun closeActWebView(param: String?): String {
                (context as Activity).runOnUiThread {
                    this@FreeChatRoomFragment.view?.findViewById<ActivityBannerView>(R.id.activityBannerView)?.visibility = View.GONE
                    this@FreeChatRoomFragment.view?.findViewById<ActivityBannerView>(R.id.activityBannerView)?.hasCloseAndNeverShow = true
                }
                return ""
            }

            override fun getActivity(): Activity {
                return context as Activity
            }

            override fun getUrl(): String {
                // Returns an empty string when the view or the URL is missing.
                return this@FreeChatRoomFragment.view?.findViewById<ActivityBannerView>(R.id.activityBannerView)?.activityBannerUrl.orEmpty()
            }
        }
        // Each URL emitted while attached is passed to the banner view.
        activityBanner.activityBannerUrl.observe(viewLifecycleOwner, Observer {
            if (isAdded) {
                view?.findViewById<ActivityBannerView>(R.id.activityBannerView)?.showActivityBanner(it)
            }
        })
    }

    /**
     * From here to queryRoomNoticeData the interface members do nothing. findViewById always
     * returns null and does not search the view.
     */
    override fun applyLink(applyFrom: String, applyPosition: Int?) {
    }

    override fun showApplyDialog(from: String, applyPosition: Int?) {
    }

    override fun updateOnMicUserRankData() {
    }

    override fun showEnterRoomPwdDialog() {
    }

    override fun showRoomRankDialog() {
    }

    override fun getMicSeatGameManager(): IMicSeatGameManager? {
        return null
    }

    override fun followSomeone(userInfo: GirgirUser.UserInfo?) {
        return
    }

    override fun <T : View> findViewById(id: Int): T? {
        return null
    }

    override fun queryRoomNoticeData() {

    }


    private fun observeKickOut() {
        // Tied to the fragment's lifecycle rather than the view's. Only a true value finishes the
        // activity.
        Axis.getService(ILoginService::class.java)?.observeKickOutLiveData(this, Observer {
            if (it == true) activity?.finish()
        })
    }

    private fun initPublicScreen() {
        // Most calls are forwarded to the ILink and IUserCard APIs from viewModel, while the two
        // pay hooks do nothing.
        requireView().findViewById<PublicScreenView>(R.id.publicScreenView).setCallback(object : PublicScreenView.Callback {
            override fun click1v1PayButton() {
            }

            override fun click1v1PayItem(info: ProductInfo) {
            }

            override fun getComponentManager(): LiveRoomComponentManager? {
                return viewModel?.getApi(ILiveMidPlatform::class.java)?.componentManager
            }

            override fun applyLink() {
                viewModel?.getApi(ILink::class.java)?.applyLink()
            }

            override fun getIsApplyingData(): MutableLiveData<Boolean>? {
                return viewModel?.getApi(ILink::class.java)?.getIsApplyingData()
            }

            override fun jumpToPayLevelPage() {
                // Opens the pay level URL in the web view service using the hosting activity.
                Axis.getService(IWebViewService::class.java)?.openWebView(this@FreeChatRoomFragment.activity as Activity, CommonResourceBean.getPayLevelUrl())
            }

            override fun is1v1VideoMediaType(): Boolean {
                return false
            }

            override fun getIsLinkingData(): MutableLiveData<Boolean>? {
                return viewModel?.getApi(ILink::class.java)?.getIsLinkingData()
            }

            override fun setShowChatInputComponent(info: ChatExtendInfo, show: Boolean) {
                // Goes through LiveExitHelper's API instead of viewModel's.
                LiveExitHelper.instance.getApi(IChatInput::class.java)?.setShowChatInputComponent(info, show)
            }

            override fun setShowCardDialog(uid: Long, hiidoType: Int) {
                viewModel?.getApi(IUserCard::class.java)?.showUserCard(uid, hiidoType)
            }

            override fun needScrollToEnd(): Boolean {
                return sameRoomJoined
            }
        })
        // Called after setCallback, so the screen has its callback when it starts.
        requireView().findViewById<PublicScreenView>(R.id.publicScreenView).initScreenView()
    }

    private fun initHeaderView() = requireView().apply {
        findViewById<LivingRoomHeaderView>(R.id.livingRoomHeaderView).setMainView(this@FreeChatRoomFragment)
        (findViewById<ChatRoomBottomBar>(R.id.bottom_bar_container)
                ?: throw NullPointerException("null cannot be cast to non-null type com.dorvarex.girgir.chatroom.ChatRoomBottomBar")).setMainView(this@FreeChatRoomFragment)
        // Hides the header's notice text in this room.
        findViewById<LivingRoomHeaderView>(R.id.livingRoomHeaderView)?.findViewById<TextView>(R.id.living_room_header_notice)?.visibility = View.GONE
        val chatRoomInfo = RoomInfoHolder.instance.getChatRoomInfo()
        // An initial title from RoomInfoHolder. A channel info change later replaces it with the
        // live title.
        val title = chatRoomInfo?.title ?: ResourceUtil.getString(R.string.str_default_live_name)
        findViewById<LivingRoomHeaderView>(R.id.livingRoomHeaderView).updateHostInfoFromChatRoom(title)
        // Offsets the banner by 44dp and 51dp, converted to pixels.
        LayoutUtil.setMargins(findViewById<ActivityBannerView>(R.id.activityBannerView), DensityUtil.dp2px(44), DensityUtil.dp2px(51))
    }

    override fun sid(): Long {
        // Returns 0 when viewModel is missing.
        return viewModel?.getId() ?: 0L
    }

    /**
     * Marks the room as minimized and finishes the activity. It then posts MinimizeRoomEvent with
     * the cover and title still read from viewModel, because finish does not destroy the activity
     * at once.
     */
    override fun backClick() {
        Axis.getService(IPublicScreenUIService::class.java)?.setMessageFromSourceToRoaming()
        viewModel?.setMinimized(true)
        activity?.finish()
        SlyBus.send(MinimizeRoomEvent(
                roomCoverUrl = viewModel?.getCoverUrl(),
                roomTitle = viewModel?.getChannelTitle()))
    }

    override fun getFragment(): Fragment {
        return this
    }


    /**
     * Ignores both arguments and always finishes the activity.
     */
    override fun closeLink(needTwiceCheck: Boolean?, isFinishActivity: Boolean?) {
        activity?.finish()
    }


    override fun isAdministor(): Boolean? {
        // Answered by viewModel.isInteractive(), or null without a viewModel.
        return viewModel?.isInteractive()
    }

    override fun <T : IBaseApi> getRoomApiService(apiClass: Class<T>): T? {
        return viewModel?.getApi(apiClass)
    }

    override fun getLifecycleOwnerForView(): LifecycleOwner {
        return viewLifecycleOwner
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Replace the listeners with no-op ones so no callback reaches the destroyed view
        watchApi?.setRoomInfoListener {}
        // The mic listener is also reset, although it is not set in this class.
        watchApi?.setMicInfoListener {}
        // Detaches the adapter so the banner web page no longer reaches this fragment's callbacks.
        view?.findViewById<ActivityBannerView>(R.id.activityBannerView)?.jsSupportWebApiAdapter = null
        // Cancels the request made in loadChatHistory, using the same group choice and sid.
        BroadcastRequest.cancelRequest(if (EnvSetting.getEnvServer() == Env.PRODUCT) BroadcastGroupType.PROD else BroadcastGroupType.TEST, viewModel?.getId()
                ?: 0)
        SlyBus.unregister(this)
    }

    /**
     * Delivered through the SlyBus registration made in onViewCreated.
     */
    @MessageBinding
    fun onAppBackgroundForegroundEvent(event: AppBackgroundForegroundEvent) {
        Logger.i(TAG, "onAppBackgroundForegroundEvent $event")
        // Only a return to the foreground rejoins the chat room. Both outcomes are only logged.
        if (!event.isBackground) {
            viewModel?.getApi(ILiveMidPlatform::class.java)?.channelApi?.joinChatRoom(AuthManager.getUid(), viewModel?.getId() ?: 0, object : ChatRoomCallback {
                override fun onFailed(sdkErrCode: Int?, error: String?) {
                    Logger.i(TAG, "onAppBackgroundForegroundEvent sdkErrCode: $sdkErrCode, error: $error")
                }

                override fun onSuccess(resCode: Int?, topSid: Long?) {
                    Logger.i(TAG, "onAppBackgroundForegroundEvent resCode: $resCode, topSid: $topSid")
                }
            })
        }
    }

    /**
     * Called on each channel info change while attached, and currently does nothing.
     */
    private fun onRoomInfoRefreshed() {

    }
}
