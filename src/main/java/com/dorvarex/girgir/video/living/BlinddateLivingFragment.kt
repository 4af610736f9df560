/*
 * Runs one live video room screen. When the view is created it sets up the activity-scoped view
 * model and the live APIs. It then either starts a broadcast, when the NEED_START_LIVE argument is
 * true, or enters the channel. In parallel it inflates the room content off the main thread and
 * registers the room components inside it. Whichever of the enter or start result and the
 * component attachment finishes second is covered by keeping the result event in joinEvent and
 * sending it again after attachment. After entry, addRoomInfoListener registers the stream and
 * kick-out listeners; their mic callbacks redraw the seats in SeatListView, open or close the
 * local preview and remote video, and switch local audio. onDestroyView removes what onViewCreated
 * and addRoomInfoListener added.
 */
package com.dorvarex.girgir.video.living

import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.RoleType
import com.dorvarex.girgir.beautypreview.BeautyPreviewFragment
import com.dorvarex.girgir.blinddate.FirstFrameRenderEvent
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.blinddate.OnBlinddateLivingDestroyEvent
import com.dorvarex.girgir.blinddate.RoomConstant
import com.dorvarex.girgir.blinddate.UserInfoConverter
import com.dorvarex.girgir.blinddate.music.api.IRoomMusicPlayApi
import com.dorvarex.girgir.commonbroadcast.ICommonBroadcast
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.TimeCatchType
import com.dorvarex.girgir.commonresource.util.TimeCatcher
import com.dorvarex.girgir.components.contracts.IRoomContextProxy
import com.dorvarex.girgir.components.messageremind.RemindComponent
import com.dorvarex.girgir.components.music.MusicComponent
import com.dorvarex.girgir.components.publicscreen.RoomPublicScreenComponent
import com.dorvarex.girgir.components.quickreply.QuickReplyComponent
import com.dorvarex.girgir.components.redenvelope.RedEnvelopeComponent
import com.dorvarex.girgir.components.roomactivitycomponent.RoomActivityComponent
import com.dorvarex.girgir.components.roombottompanel.IRoomBottomPanelComponent
import com.dorvarex.girgir.components.roombottompanel.RoomBottomPanelComponent
import com.dorvarex.girgir.components.roomheadercomponent.IRoomHeaderComponent
import com.dorvarex.girgir.components.roomheadercomponent.RoomHeaderComponent
import com.dorvarex.girgir.components.updownlink.IUpDownLinkComponent
import com.dorvarex.girgir.components.updownlink.UpDownLinkComponent
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.core.IRoomServiceApi
import com.dorvarex.girgir.framework.bean.AppBackgroundForegroundEvent
import com.dorvarex.girgir.framework.messages.NetworkConnectEvent
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.EnvSetting
import com.dorvarex.girgir.framework.util.ActivityTracker
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.NullSafeUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.dialog.BaseBottomSheetDialog
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.game.IRoomMicSeatGame
import com.dorvarex.girgir.game.micseatgame.IMicSeatGameManager
import com.dorvarex.girgir.game.micseatgame.MicSeatGameData
import com.dorvarex.girgir.game.micseatgame.MicSeatGameManager
import com.dorvarex.girgir.game.micseatgame.MicSeatHatGamingView
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.ktv.components.player.lrc.LyricsReader
import com.dorvarex.girgir.ktv.components.player.lrc.widget.LyricsView
import com.dorvarex.girgir.lifecyclecomponent.LifecycleBaseFragment
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentContextProxy
import com.dorvarex.girgir.listener.KickOutListener
import com.dorvarex.girgir.listener.StreamChangeListener
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.pcureport.IPcuReport
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.publicscreen.IPublicScreen
import com.dorvarex.girgir.revenue.api.gift.ComboVisibleEvent
import com.dorvarex.girgir.revenui.IRevenue
import com.dorvarex.girgir.components.roomheadercomponent.roomnotice.IRoomNotice
import com.dorvarex.girgir.roomnotice.RoomNoticeDialog
import com.dorvarex.girgir.service.request.BroadcastGroupRequester
import com.dorvarex.girgir.thunderlistener.IThunderListener
import com.dorvarex.girgir.txmusic.service.LyricsDownloader
import com.dorvarex.girgir.usercard.IUserCard
import com.dorvarex.girgir.usercard.ui.UserCardDialog
import com.dorvarex.girgir.utils.OpenIdUtil
import com.dorvarex.girgir.video.VideoPermissionHelper
import com.dorvarex.girgir.video.VideoReporter
import com.dorvarex.girgir.video.events.JoinRoomEvent
import com.dorvarex.girgir.video.events.StartLiveEvent
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView
import com.dorvarex.girgir.video.living.dialog.RoomLockToggleDialog
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.living.link.LinkRecieveInviteDialog
import com.dorvarex.girgir.video.living.link.LinkUserListAdapter
import com.dorvarex.girgir.video.living.link.LinkUserListDialog
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.dorvarex.girgir.video.living.seat.SeatView
import com.dorvarex.girgir.video.living.seat.VideoSeatView
import com.jxinsurance.tcqianshou.R
import com.thunder.livesdk.IThunderMediaExtraInfoCallback
import com.thunder.livesdk.ThunderEventHandler
import com.yy.liveplatform.proto.nano.LpfChannel
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import com.yy.liveplatform.proto.nano.LpfUser
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthManager
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.core.sly.SlyMessage
import tv.athena.klog.api.Logger
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.admin.AdminApi
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.broadcast.bean.StartLiveParams
import tv.athena.live.api.channel.IChannelService
import tv.athena.live.api.videoarea.VideoAreaComponentApi
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.api.wath.LiveStatus
import tv.athena.live.api.wath.MicInfoV2
import tv.athena.live.api.wath.MicStatusV2
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandleManager
import tv.athena.util.crypto.MD5Utils
import tv.athena.util.toast.ToastUtil
import java.io.File
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays

/**
 * The fragment is its own IRoomContextProxy and ILivingRoomMainView, so each component gets this
 * same object both as its context and as its main view. It also implements
 * IThunderMediaExtraInfoCallback, whose onRecvMediaExtraInfo drives the lyrics view.
 */
class BlinddateLivingFragment : LifecycleBaseFragment<IRoomContextProxy>(), IRoomContextProxy, ILivingRoomMainView, IThunderMediaExtraInfoCallback {

    /**
     * Holds the visible flag of the most recent ComboVisibleEvent; it is set only by
     * onComboVisibleChange.
     */
    private var isComboVisible = false
    /**
     * Comes from ViewModelProvider(requireActivity()), so it is the same instance other fragments
     * of the same activity get. It stays null until initViewModelAndApis runs in onViewCreated,
     * which is why every use goes through a null-safe call and why room ids fall back to 0.
     */
    private var viewModel: BlinddateViewModel? = null
    private var viewModelProvider: ViewModelProvider? = null
    /**
     * broadCastApi, adminApi and watchApi are all read from the view model's ILiveMidPlatform in
     * initViewModelAndApis. watchApi supplies the per-position mic info that the seat callbacks
     * below read.
     */
    private var broadCastApi: IBroadcastComponentApi? = null
    private var adminApi: AdminApi? = null
    private var watchApi: WatchComponentApi? = null
    private var lockDialog: RoomLockToggleDialog? = null
    /**
     * Looked up through apiService, which goes to LiveExitHelper and not to the view model. It
     * owns link state: applying, linking, seat type and invites.
     */
    private var linkPresenter: ILink? = null
    /**
     * Assigned at the end of initViewModelAndApis, after startLive or joinRoom has been called.
     * Seat layout and remote video subscription go through it.
     */
    private var videoAreaApi: VideoAreaComponentApi? = null

    /**
     * Created on the first call to getMicSeatGameManager. updateSeatMicInfo reads this field
     * directly, so mic info reaches the game manager only after something has called the getter.
     */
    private var micSeatGameManager: MicSeatGameManager? = null
    /**
     * Set to true when joinRoom finds the user already inside this same room and skips entering
     * the channel again.
     */
    private var isSameRoomJoined = false
    /** The join (or the host's start) told before the components were attached (the room content is inflated off the main thread). */
    private var joinEvent: SlyMessage? = null
    /**
     * Kept in a field so that the listener can remove itself from cl_root's ViewTreeObserver the
     * first time it fires.
     */
    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null
    private var isKickedOut = false
    private var isFragmentPaused = false

    /** onResume 时是否需要重新开启视频预览 */
    private var previewPending = false

    /**
     * Registered in onViewCreated and unregistered in onDestroyView. A capture status of 3 only
     * sets previewPending, and the preview is restarted later in onResume rather than inside this
     * callback.
     */
    private val thunderEventListener = object : AbscThunderEventListener() {
        override fun onVideoCaptureStatus(status: Int) {
            Logger.i("BlinddateLivingFragment", "camera status = $status.")
            if (status == 3) {
                previewPending = true
            }
        }
    }

    companion object {
    }

    /**
     * The outer layout the base fragment inflates into rootView. The room content layout is added
     * into it later by the async inflater in onCreateView.
     */
    override val layoutId: Int
        get() = R.layout.layout_live_room_pager

    override fun getContextProxy(): IRoomContextProxy {
        return roomContextProxy()
    }

    /**
     * Returns the fragment itself, so getContextProxy hands components this same object.
     */
    fun roomContextProxy(): IRoomContextProxy {
        return this
    }

    /**
     * The base call creates rootView from layoutId, and rootView is returned at once.
     * layout_live_room_content is inflated in the background and added afterwards, so
     * onViewCreated and the channel entry can run before any room component exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val asyncLayoutInflater = context?.let { AsyncLayoutInflater(it) }
        asyncLayoutInflater?.inflate(R.layout.layout_live_room_content, container, AsyncLayoutInflater.OnInflateFinishedListener { view, _, _ ->
            if (fragmentAllReadyRemoved()) {
                Logger.i("BlinddateLivingFragment", "asyncLayoutInflater() fragment allReadyRemoved")
                return@OnInflateFinishedListener
            }
            (rootView as ViewGroup).addView(view)
            attachRoomComponents()
        })
        return rootView
    }

    /**
     * The order matters. SlyBus registration comes before initViewModelAndApis, which may start
     * the live or enter the channel. initViewModelAndApis must run before observeKickOut and
     * initLinkAndObservers, because both read viewModel and linkPresenter. The capture listener is
     * registered before any preview can start.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.i("BlinddateLivingFragment", "onCreate")
        // Installed while the view exists. The listener runs once on the next draw pass and
        // records the room show time.
        addPreDrawListener()
        SlyBus.register(this)
        initViewModelAndApis()
        observeKickOut()
        initLinkAndObservers()
        registerThunderListener()
        LiveExitHelper.instance().roomState = 2
    }

    override fun onResume() {
        super.onResume()

        // Restarts the local preview only if the capture listener flagged it while the fragment
        // was away.
        resumeVideoPreview()
    }

    private fun registerThunderListener() {
        ThunderHandleManager.mAthLiveThunderEventCallback.registerThunderEventListener(thunderEventListener)
    }

    /**
     * bindListeners runs first so that the seat type observer and the network quality observer
     * exist before the components attach and react to the join event replayed in
     * attachAllComponents.
     */
    private fun attachRoomComponents() {
        bindListeners()
        attachAllComponents()
    }

    /**
     * Registers nine components, each bound to a container id inside the async-inflated content,
     * and then runs the base attachment. Afterwards it replays any stored join or start event and
     * gives the link and bottom-panel components this fragment as their main view.
     */
    override fun attachAllComponents() {
        componentManager.registerComponent(*Arrays.asList(
                RoomHeaderComponent(this, 0, containerId = R.id.header_view_container),
                RoomPublicScreenComponent(this, 0, containerId = R.id.public_screen_container),
                UpDownLinkComponent(this, 0, containerId = R.id.fl_up_mic_container),
                RoomBottomPanelComponent(this, 0, containerId = R.id.bottom_bar_container),
                RedEnvelopeComponent(this, 0, containerId = R.id.red_envelope_container),
                RoomActivityComponent(this, 0, containerId = R.id.room_activity_container),
                RemindComponent(this, 0, containerId = R.id.cl_message_remind_wrapper),
                MusicComponent(this, 0, containerId = R.id.fl_music_player_container),
                QuickReplyComponent(this, 0, containerId = R.id.fl_quick_reply_container)
        ).toTypedArray())
        // Runs after registration so that the base attachment works on the full list passed in
        // just above.
        super.attachAllComponents()
        // Components attached after the room was entered (or the live started) hear of it now.
        joinEvent?.let { SlyBus.sendMessage(it) }
        // findLoadedComponent returns a component only once it is loaded, so this has to come
        // after the base attachment. A component that is not found just does not get the main
        // view.
        componentManager.findLoadedComponent(IUpDownLinkComponent::class.java)?.setLivingMainView(this)
        componentManager.findLoadedComponent(IRoomBottomPanelComponent::class.java)?.setLivingMainView(this)
    }

    /**
     * Queries link room data, joins the broadcast group, handles the two entry intent flags, and
     * installs observers for link invites, speaker volume, the user card dialog and guardian
     * changes. All of them redraw seats looked up in seatListView.
     */
    private fun initLinkAndObservers() {
        linkPresenter?.queryRoomData()

        // The same choice between the product and test group type is made again in startLiveResult
        // and onDestroyView, so the group that is joined is the group that is later left.
        val guideId = if (EnvSetting.getEnv() == Env.PRODUCT) RoomConstant.broadcast_group_type_prod else RoomConstant.broadcast_group_type_test
        BroadcastGroupRequester.joinGroup(guideId, viewModel?.id ?: 0L)
        // When the live_room_requset_seat extra is true, the apply flow opens straight away with
        // from "4" and no position.
        activity?.intent?.getBooleanExtra("live_room_requset_seat", false)?.let { requestSeat ->
            if (!requestSeat) return@let
            showApplyDialog("4", null)
        }

        // When show_beauty_prepare is true, the beauty preview is shown 500 ms later, posted on
        // the seat list view. isAdded and activity are checked again because the fragment may be
        // gone by then.
        activity?.intent?.getBooleanExtra("show_beauty_prepare", false)?.let { showPrepare ->
            if (!showPrepare) return@let
            view!!.findViewById<SeatListView>(R.id.seatListView).postDelayed({
                if (isAdded && activity != null) {
                    checkPermissionsAndShowBeautyPreview()
                }
            }, 500)
        }

        // 主播发来的连麦邀请
        linkPresenter?.recieveLinkInviteUnicastData?.observe(viewLifecycleOwner, Observer { invite ->
            if (invite == null) return@Observer
            // A cancelled invite, or an invite that arrives after the fragment was detached, is
            // only logged.
            if (invite.isCancelInvite || !isAdded) {
                Logger.i("BlinddateLivingFragment", "收到主播取消邀请的广播")
                return@Observer
            }
            // 正在申请中，就同意
            if (true == linkPresenter?.getIsApplyingData()?.value) {
                // The user is already applying, so the invite is accepted at once instead of
                // showing the invite dialog.
                linkPresenter?.acceptInvite(activity, invite, false)
                return@Observer
            }
            LinkRecieveInviteDialog().setInvite(invite).show(this)
        })

        // For each volume entry, the first seat whose uid matches the entry's uid string is
        // updated, and only when the volume is above 0. Entries at 0 leave seats untouched.
        // Example: entry uid "123" with volume 40 and a seat with uid 123 whose mic mediaType is 1
        // gives updateVolumeStatus(true); with mediaType 2 it gives false.
        viewModel?.getApi(IThunderListener::class.java)?.obseveVolume(this, Observer { volumes ->
            for (volume in volumes) {
                view?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.apply {
                    for (seatView in this) {
                        val uid = seatView.userInfo?.uid
                        if (volume.uid == "$uid" && volume.volume > 0) {
                            val isSpeaking = watchApi?.getMicInfo(seatView.index)?.mediaType == 0
                                    || watchApi?.getMicInfo(seatView.index)?.mediaType == 1
                            seatView.updateVolumeStatus(isSpeaking)
                            // This break leaves only the inner seat loop; the next volume entry is
                            // still processed.
                            break
                        }
                    }
                }
            }
        })

        viewModel?.getApi(IUserCard::class.java)?.observeShowCardDialog(Observer { cardInfo ->
            if (cardInfo != null && context != null && activity != null) {
                // Shown in childFragmentManager, so dismissAttachedDialogs finds it among the
                // child fragments when the view is torn down.
                UserCardDialog.newInstance(cardInfo).show(childFragmentManager, UserCardDialog.tag)
            }
        })

        viewModel?.getApi(ICommonBroadcast::class.java)?.observeXDSHChangeData(this, Observer { xdshChangeMsg ->
            if (xdshChangeMsg.uid == 0L) return@Observer
            view?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.filter {
                it.userInfo?.uid == xdshChangeMsg.uid
            }?.forEach {
                Logger.i("BlinddateLivingFragment", "observeXDSHChangeData() uid: ${xdshChangeMsg.uid}")
                it.setGuardianUserInfo(xdshChangeMsg.guardianUser)
            }
        })
    }

    /**
     * Feeds hat game data and mic seat emotion notifications from IRoomMicSeatGame into the mic
     * seat game manager, then fetches the current game state for sid().
     */
    private fun observeHatGameData() {
        apiService(IRoomMicSeatGame::class.java)?.run {
            observeHatGameDataChange(this@BlinddateLivingFragment, Observer { hatGameInfo ->
                if (getMicSeatGameManager()?.hasInitialized() == false) {
                    getMicSeatGameManager()?.init(this@BlinddateLivingFragment)
                }
                // Each change is wrapped in a new MicSeatGameData that holds only the hat game
                // info, and it is passed with position 0.
                getMicSeatGameManager()?.onGameDataChange(0, MicSeatGameData().apply { setHatGameInfo(hatGameInfo) })
            })
            observeMicSeatEmotionNotify(this@BlinddateLivingFragment, Observer {
                getMicSeatGameManager()?.onMicSeatEmotionNotify(it)
            })
            fetchMicSeatGameInfo(sid())
        }
    }

    /**
     * Wires the view model and APIs, then starts exactly one of two flows: host start live or
     * audience join.
     */
    private fun initViewModelAndApis() {
        viewModelProvider = ViewModelProvider(requireActivity())
        viewModel = viewModelProvider?.get(BlinddateViewModel::class.java)
        broadCastApi = viewModel?.getApi(ILiveMidPlatform::class.java)?.broadcastApi
        adminApi = viewModel?.getApi(ILiveMidPlatform::class.java)?.adminApi
        watchApi = viewModel?.getApi(ILiveMidPlatform::class.java)?.watchApi
        linkPresenter = apiService(ILink::class.java)
        // Any exception thrown while building or sending the start request gets the same toast,
        // report and finish as a server failure, with the code -99.
        if (arguments?.getBoolean("NEED_START_LIVE") == true) {
            try {
                startLive()
            } catch (e: Exception) {
                ToastUtil2.show(String.format(ResourceUtil.getString(R.string.blinddate_create_live_error), -99))
                Axis.getService(IReportCode::class.java)?.report(ReportCodeURI.JOIN_ROOM_ANCHOR, "-99")
                activity?.finish()
            }
        } else {
            joinRoom()
        }
        // Assigned after the start or join call; the code that reads it runs from observers and
        // callbacks.
        videoAreaApi = viewModel?.getApi(ILiveMidPlatform::class.java)?.videoAreaComponentApi
    }

    /**
     * Skipped while the fragment or activity is going away. Otherwise it collects the uids of the
     * on-mic seats, using 0 for a seat without userInfo, and asks IRevenue for their room receive
     * scores.
     */
    override fun updateOnMicUserRankData() {
        if (isDetached || isRemoving || activity == null || activity?.isDestroyed == true) {
            Logger.i("BlinddateLivingFragment", "context is destorying. ignore action.")
            return
        }
        val uids = view!!.findViewById<SeatListView>(R.id.seatListView).onMicUserSeatViews.map { it.userInfo?.uid ?: 0L }.toMutableList()
        viewModel?.getApi(IRevenue::class.java)?.updateUserRoomReceiveScoreByUids(uids.toLongArray())
    }

    /**
     * The administrator answer is the view model's isInteractive, which is also what
     * showApplyDialog, openVideo and closeVideo test.
     */
    override fun isAdministor(): Boolean? {
        return viewModel?.isInteractive()
    }

    /**
     * A single RoomLockToggleDialog is created on first use and reused. dismissLockDialog also
     * goes through here, so it creates the dialog if none was made yet.
     */
    private fun getLockDialog(): RoomLockToggleDialog {
        return lockDialog ?: RoomLockToggleDialog().also {
            lockDialog = it
        }
    }

    /**
     * Retries joinRoom with each password that is entered. An empty entry closes the dialog and
     * the activity. A wrong non-empty password comes back as error 2, which checkRoomPassword
     * turns into a toast while this dialog stays open.
     */
    override fun showEnterRoomPwdDialog() {
        val pwdToggle = getLockDialog().also {
            it.setMode(RoomLockToggleDialog.MODE_SET)
            it.show(this)
        }
        pwdToggle.setCallback { password ->
            if (TextUtils.isEmpty(password)) {
                pwdToggle.dismiss()
                activity?.finish()
            } else {
                joinRoom(password)
            }
        }
    }

    /**
     * Lazily creates the manager and calls init on it, so every caller of the getter receives an
     * initialized manager. It is released in onDestroyView.
     */
    override fun getMicSeatGameManager(): IMicSeatGameManager? {
        if (micSeatGameManager == null) {
            micSeatGameManager = MicSeatGameManager()
            micSeatGameManager?.init(this)
        }
        return micSeatGameManager
    }

    /**
     * Lays the room out for a seat type. It sizes the public screen and activity areas, makes the
     * seat list and its video layout full screen, clears old video views, and after the seats are
     * rebuilt passes their video positions to the video area.
     */
    private fun updateSeatType2(seatType: Int, bitmap: Bitmap?) {
        Logger.i("BlinddateLivingFragment", "updateSeatTypeUI seatType$seatType")
        // Example: a real screen height of 2400 px at density 3 gives 2400 - 1425 = 975 px for
        // FULL_SCREEN_SEAT_TYPE. For SMALL_SEAT_TYPE with an 80 px status bar it gives 2400 - 80 -
        // 330 = 1990 px.
        val height = when (seatType) {
            SeatListView.FULL_SCREEN_SEAT_TYPE -> DensityUtil.getScreenRealHeight() - DensityUtil.dp2px(475)
            SeatListView.SMALL_SEAT_TYPE -> DensityUtil.getScreenRealHeight() - DensityUtil.getStatusBarHeight() - DensityUtil.dp2px(110)
            else -> DensityUtil.getScreenRealHeight() - DensityUtil.getStatusBarHeight() - DensityUtil.dp2px(135)
        }
        BooleanUtil.setHeight(view?.findViewById<RelativeLayout>(R.id.public_screen_container_wrapper), height.toFloat())

        BooleanUtil.setHeight(view?.findViewById<FrameLayout>(R.id.ll_activity_and_mic_container), height.toFloat())

        BooleanUtil.setSize(view?.findViewById<SeatListView>(R.id.seatListView), DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight())
        BooleanUtil.setSize(view!!.findViewById<SeatListView>(R.id.seatListView).videoLayout, DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight())
        //重置VideoLayout
        view!!.findViewById<SeatListView>(R.id.seatListView).videoLayout?.removeAllViews()
        view!!.findViewById<SeatListView>(R.id.seatListView).updateSeatType(seatType, callback = object : IDataCallback<Any> {
            override fun onDataLoaded(data: Any) {
                // The seats' places go to the video area, which draws the seated users' videos there.
                val seats = view?.findViewById<SeatListView>(R.id.seatListView) ?: return
                // The wrapper passed here places a screen-sized region at (0,0). The bitmap
                // argument is passed through unchanged; it is null when called from the seat type
                // observer.
                videoAreaApi?.updateMultiVideoViewLayoutParam(seats.videoPositions(DensityUtil.getScreenWidth()),
                        VideoPositionWrapper(-1, 0, 0, DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight()), bitmap, seats.videoLayout)
                // The seats just laid out take the room's mics as they stand.
                LiveExitHelper.instance().tellMics(streamChangeListener)
            }

            // On failure the video layout stays cleared, and the video area and mics are not
            // refreshed.
            override fun onDataNotAvailable(errorCode: Int, desc: String) {
            }

        })
    }

    /**
     * For an administrator, from "2" with no current link invites the user to link at the given
     * position; any other source opens the link user list. For anyone else it does nothing while
     * already linking or applying. Without camera permission in SMALL_SEAT_TYPE it goes to the
     * beauty preview, and otherwise it applies straight away.
     */
    override fun showApplyDialog(from: String, applyPosition: Int?) {
        if (!isAdded || activity == null) return
        Logger.i("BlinddateLivingFragment", "onCreate")
        if (viewModel?.isInteractive() == true) {
            if ("2" == from && linkPresenter?.getIsLinkingData()?.value != true) {
                linkPresenter?.let { it.inviteToLink(AuthManager.getUid(), invitePosition = applyPosition) }
                return
            }
            // Reports the source together with the room's total apply count, or 0 when no link
            // data has arrived yet.
            VideoReporter.reportApply(from, linkPresenter?.linkRoomData?.value?.allApplyCount
                    ?: 0)
            LinkUserListDialog.newInstance(viewModel?.id, applyPosition ?: 0).show(context)
            return
        }
        if (linkPresenter?.getIsLinkingData()?.value == true || linkPresenter?.getIsApplyingData()?.value == true) return
        if (!BeautyPreviewFragment.hasCameraPermission() && linkPresenter?.seatTypeData?.value == SeatListView.SMALL_SEAT_TYPE) {
            VideoReporter.reportEntry("4")
            checkPermissionsAndShowBeautyPreview(applyPosition)
        } else {
            applyLink(from, applyPosition)
        }
    }

    /**
     * Both observers are tied to the view lifecycle, so they start after the async content is
     * attached and stop with the view.
     */
    private fun bindListeners() {
        linkPresenter?.seatTypeData?.observe(viewLifecycleOwner, Observer { seatType ->
            updateSeatType2(seatType ?: return@Observer, null)
        })
        viewModel?.getApi(IThunderListener::class.java)?.obseveNetworkQuality(this, Observer { uidListMap ->
            if (uidListMap == null) return@Observer
            // Keys are uids as strings. Each seat matching a key gets its weak-network flag. If
            // that seat is the current user's and the network is weak, a toast is also shown.
            for ((key, value) in uidListMap) {
                view?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.apply {
                    for (seatView in this) {
                        if (seatView != null && seatView.userInfo?.uid == key.toLong()) {
                            seatView.updateWeakNetWorkStatus(value.isWeak)
                            if (seatView.userInfo?.uid == AuthManager.getUid() && value.isWeak) {
                                ToastUtil2.show(R.string.room_networl_weak)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Sends the host's start request, built from the fragment arguments. Success goes to
     * startLiveResult; failure shows a toast, reports, and closes the activity.
     */
    private fun startLive() {
        Logger.i("BlinddateLivingFragment", "startLive")
        broadCastApi?.startLive(StartLiveParams(
                roomTitle = arguments?.getString("ROOM_TITLE") ?: "",
                coverUrl = arguments?.getString("ROOM_COVERURL") ?: "",
                announcement = "",
                seatType = arguments?.getInt("SEAT_TYPE") ?: SeatListView.SMALL_SEAT_TYPE,
                channelName = "${viewModel?.id}",
                sid = getSeatTypeFromArgs(arguments),
                callback = object : IDataCallback<Int> {
                    override fun onDataLoaded(data: Int) {
                        startLiveResult(data)
                    }

                    // The failure is always logged. The toast, report and finish happen only while
                    // the fragment is still added.
                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        Logger.i("BlinddateLivingFragment", "startLive errorCode: $errorCode, $desc")
                        if (!isAdded) return
                        ToastUtil2.show(String.format(ResourceUtil.getString(R.string.blinddate_create_live_error), errorCode))
                        Axis.getService(IReportCode::class.java)?.report(ReportCodeURI.JOIN_ROOM_ANCHOR, errorCode.toString())
                        activity?.finish()
                    }
                },
                liveMode = arguments?.getInt("LIVE_MODE") ?: 0,
                channelType = arguments?.getInt("CHANNEL_TYPE") ?: 0
        ))
    }

    /**
     * Joins the broadcast group before the isAdded check, so the group is joined even if the
     * fragment is gone. Everything after the check needs the fragment: living flag, success report
     * "1000", seat type switch, start event and room listeners.
     */
    private fun startLiveResult(result: Int) {
        Logger.i("BlinddateLivingFragment", "startLive result: $result")
        val guideId = if (EnvSetting.getEnv() == Env.PRODUCT) RoomConstant.broadcast_group_type_prod else RoomConstant.broadcast_group_type_test
        BroadcastGroupRequester.joinGroup(guideId, viewModel?.id ?: 0L)
        if (!isAdded) return
        LiveExitHelper.instance().isLiving = true
        Axis.getService(IReportCode::class.java)?.report(ReportCodeURI.JOIN_ROOM_ANCHOR, "1000")
        // startLive runs only when the NEED_START_LIVE argument was read as true, so arguments is
        // not null here.
        linkPresenter?.switchSeatType(arguments!!.getInt("SEAT_TYPE", SeatListView.SMALL_SEAT_TYPE))
        // The event is sent now and also kept in joinEvent, so components attached later still
        // receive it.
        joinEvent = StartLiveEvent(sid(), true).also { SlyBus.sendMessage(it) }
        addRoomInfoListener()
    }

    /**
     * Returns 0 for VIDEO, SMALL, TWO_VIDEO and NONE seat types, and 1 for any other value.
     * Bundle.getInt returns 0 when the key is missing, so only a null bundle falls back to
     * SMALL_SEAT_TYPE. For example, SEAT_TYPE equal to SMALL_SEAT_TYPE gives 0.
     */
    private fun getSeatTypeFromArgs(args: Bundle?) : Int {
        val value = args?.getInt("SEAT_TYPE") ?: SeatListView.SMALL_SEAT_TYPE
        return when {
            value == SeatListView.VIDEO_SEAT_TYPE ||
            value == SeatListView.SMALL_SEAT_TYPE ||
            value == SeatListView.TWO_VIDEO_SEAT_TYPE ||
            value == SeatListView.NONE_SEAT_TYPE -> 0
            else -> 1
        }
    }

    /**
     * psw defaults to "", which checkRoomPassword treats as no password, so error 2 on a first
     * attempt opens the password dialog instead of the wrong-password toast.
     */
    private fun joinRoom(psw: String? = "") {
        // Already in this same room: the seat type is taken from the current room info, falling
        // back to 1. A successful JoinRoomEvent without a password requirement is sent and stored,
        // listeners are added, and the channel is not entered again.
        if (LiveExitHelper.instance().isSelfInRoom && LiveExitHelper.instance().roomSid == (viewModel?.id ?: 0L)) {
            isSameRoomJoined = true
            linkPresenter?.switchSeatType(watchApi?.liveRoomInfo?.liveBzType ?: 1)
            joinEvent = JoinRoomEvent(viewModel?.id ?: 0, isNeedPsw = false, isLoadSuccess = true).also { SlyBus.sendMessage(it) }
            addRoomInfoListener()
            Logger.i("BlinddateLivingFragment", "join same room. ignore.")
            return
        }

        Logger.i("BlinddateLivingFragment", "joinRoom uid${AuthManager.getUid()} sid${viewModel?.id}")

        // A uid of 0 means nobody is logged in: login is started and this room activity is closed.
        // If activity is null this check is skipped and entry is still attempted.
        if (AuthManager.getUid() == 0L && activity != null) {
            Logger.i("BlinddateLivingFragment", "joinRoom when not login , go to login ")
            Axis.getService(ILoginService::class.java)?.login(requireActivity())
            activity?.finish()
            return
        }
        Axis.getService(IChannelService::class.java)?.run {
            val uid = AuthManager.getUid()
            val sid = viewModel?.id ?: 0L
            val openId = OpenIdUtil.getOpenId()
            val user = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()
            val callback = object : IDataCallback<IChannelService.EnterChannelResult> {
                override fun onDataLoaded(data: IChannelService.EnterChannelResult) {
                    onEnterChannelResult(data)
                }

                // Errors that arrive after detachment are only logged. Error 2 goes to the
                // password flow. Any other code closes the activity, and the failure toast is
                // shown for every code except 110004.
                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    Logger.i("BlinddateLivingFragment", "joinRoom channle failed. errorCode = $errorCode, desc = $desc")
                    if (!isAdded) {
                        Logger.i("BlinddateLivingFragment", "not attached to a context.")
                        return
                    }
                    when (errorCode) {
                        2 -> checkRoomPassword(psw)
                        else -> {
                            if (errorCode != 110004) {
                                ToastUtil2.show(R.string.enter_room_failure)
                            }
                            activity?.finish()
                        }
                    }
                }
            }
            // The enter request carries the uid, the current nickname (or null), the room id, the
            // password and the open id.
            entranceChannel(uid, user?.nickName, sid, psw, null, null, openId, callback)
        }
    }

    /**
     * A positive timestamp is formatted as month, day, hour and minute into a non-cancellable
     * notice whose confirm and cancel actions both close the activity. A timestamp of 0 or less
     * closes the activity without a dialog.
     */
    private fun showKickedOutDialog(ts: Long) {
        if (ts > 0) {
            val formatDate = SimpleDateFormat("MM月dd日 HH:mm")
            val timeDate = formatDate.format(ts)
            CommonDialog.Builder()
                    .setContent(String.format(getString(R.string.been_ban_tips), timeDate))
                    .setConfirmText(getString(R.string.room_cap_gonggao_see))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setOnCancelListener(object : CommonDialog.Builder.OnCancelListener {
                        override fun onCancel() {
                            activity?.finish()
                        }
                    })
                    .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                        override fun onConfirm() {
                            activity?.finish()
                        }
                    }).build().show(this)
        } else {
            Logger.i("BlinddateLivingFragment", "attempt show kicked tips but timestamp is invalid. ts = $ts.")
            activity?.finish()
        }
    }

    /**
     * Handles the enter result. Code 0 finishes entry. Code 1 is split by reason. Any other code
     * only shows a toast. Every non-null result is reported unless the fragment was already
     * removed.
     */
    private fun onEnterChannelResult(result: IChannelService.EnterChannelResult?) {
        if (result == null) {
            return
        }
        val code = result.code
        Logger.i("BlinddateLivingFragment", "joinRoom code: ${result.resp}")
        // The fragment was removed while the request was pending, so the channel it just entered
        // is left through IBlinddate, and nothing is reported or sent.
        if (fragmentAllReadyRemoved()) {
            Logger.i("BlinddateLivingFragment", "joinRoom fragment is allReady removed")
            Axis.getService(IBlinddate::class.java)?.leaveCurrentRoom()
            return
        }
        // The source and position extras default to "1" and "0" and are reported together with the
        // code and the live business type, which falls back to 1.
        val fromArg = activity?.intent?.getStringExtra("FROM_ARG") ?: "1"
        val positionArg = activity?.intent?.getStringExtra("POSITION_ARG") ?: "0"
        VideoReporter.reportEnterRoom(fromArg, code, positionArg, result.resp?.liveBzType ?: 1)
        if (code == 0) {
            // Closes the password dialog in case this result answers a password retry.
            dismissLockDialog()
            Logger.i("BlinddateLivingFragment", "arguments${arguments}")
            // A host starting the live sets the seat type in startLiveResult from its own
            // arguments, so the entered room's type is applied only on the audience path.
            if (arguments?.getBoolean("NEED_START_LIVE") != true) {
                linkPresenter?.switchSeatType(result.resp?.liveBzType ?: 1)
            }
            joinEvent = JoinRoomEvent(sid(), result.resp?.hasRoomPassword ?: false, true).also { SlyBus.sendMessage(it) }
            Logger.i("BlinddateLivingFragment", "onJoinRoomEvent hasSendEvent ${sid()}")
            addRoomInfoListener()
        } else {
            when (code) {
                1 -> {
                    // Reason "1" shows a kicked-out toast and closes. Reason "2" shows the timed
                    // ban dialog using kickOutExpireAt. Any other reason, including a missing one,
                    // shows the failure toast and closes.
                    when (result.resp?.reason ?: "") {
                        "1" -> {
                            ToastUtil2.show(R.string.blinddate_room_kicked_out)
                            activity?.finish()
                        }
                        "2" -> showKickedOutDialog(result.resp?.kickOutExpireAt ?: 0L)
                        else -> {
                            ToastUtil2.show(R.string.enter_room_failure)
                            activity?.finish()
                        }
                    }
                }
                else -> ToastUtil2.show("Enter failed：$code")
            }
        }
        // Success is reported as "1000" and anything else as the code itself.
        Axis.getService(IReportCode::class.java)?.report(ReportCodeURI.JOIN_ROOM_AUDIENCE, if (code == 0) "1000" else code.toString())
    }

    private fun dismissLockDialog() {
        getLockDialog().dismiss()
    }

    /**
     * Reached from join error 2. A non-empty password that was just rejected gets a toast; no
     * password yet opens the password dialog.
     */
    private fun checkRoomPassword(psw: String?) {
        if (fragmentAllReadyRemoved()) {
            Logger.i("BlinddateLivingFragment", "attempt password procession, but fragment is destroyed, ignored.")
            return
        }
        if (!TextUtils.isEmpty(psw)) {
            ToastUtil2.show(ResourceUtil.getString(R.string.blinddate_enter_room_pwd_error))
        } else {
            showEnterRoomPwdDialog()
        }
    }

    /**
     * Applies for the link only after VideoPermissionHelper reports back. The boolean result is
     * not checked here, and a failure callback does nothing.
     */
    override fun applyLink(applyFrom: String, applyPosition: Int?) {
        VideoPermissionHelper.checkPermissions(this, object : IDataCallback<Boolean> {
            override fun onDataLoaded(data: Boolean) {
                linkPresenter?.let { it.applyLink(applyPosition) }
                VideoReporter.reportApplyFrom(applyFrom)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
            }

        })
    }

    /**
     * Reached from three places: startLiveResult, joining the same room again, and a successful
     * enter. It starts revenue, the online report and the heartbeat for the room id, then score
     * observation, the room info listener, and the stream and kick-out listeners that
     * onDestroyView removes.
     */
    fun addRoomInfoListener() {
        Logger.i("BlinddateLivingFragment", "addRoomInfoListener")
        viewModel?.getApi(IRevenue::class.java)?.let { it.startRevenue() }
        Axis.getService(IPcuReport::class.java)?.onJoinChannelSuccessReport(viewModel?.id ?: 0)
        Axis.getService(IUserService::class.java)?.setUserHeartbeatSid(viewModel?.id ?: 0)

        observeUserScore()
        setRoomInfoListenerOnWatchApi()
        registerStreamChangeListener()
        LiveExitHelper.instance().addKickOutListener(kickOutListener)
    }

    /**
     * Scores reach only seats with a user, and only while no mic seat game is playing. A score is
     * matched to its seat by uid. The method is called again when the app returns to the
     * foreground.
     */
    fun observeUserScore() {
        viewModel?.getApi(IRevenue::class.java)?.observerUserReceiveScoreInfoList(this, Observer { userRevenueScores ->
            view?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.filter {
                it.userInfo != null
            }?.forEach {
                if (getMicSeatGameManager()?.isGamePlaying() == false) {
                    userRevenueScores.find { score ->
                        it != null && it.userInfo?.uid == score.uid
                    }?.apply {
                        it.updateRankData(this)
                    }
                }
            }
        })
    }

    private fun setRoomInfoListenerOnWatchApi() {
        // Installs an empty room info listener; onDestroyView installs the same empty lambda.
        watchApi?.setRoomInfoListener { }
    }

    /**
     * A positive timestamp gives a long toast with the end time; otherwise a plain kicked-out
     * toast is shown. It then closes the link with exit and leaves the room through
     * LiveExitHelper.
     */
    private var kickOutListener: KickOutListener = object : KickOutListener {
        override fun onKickOut(ts: Long) {
            Logger.i("BlinddateLivingFragment", "onKickOutForBlackList time = $ts.")
            if (ts > 0) {
                val formatDate = SimpleDateFormat("MM月dd日 HH:mm")
                val timeDate = formatDate.format(ts)
                val str = String.format(getString(R.string.been_kicked_out_tips), timeDate)
                ToastUtil.showToast(str, Toast.LENGTH_LONG)
            } else {
                ToastUtil2.show(R.string.blinddate_room_kicked_out)
            }
            closeLink(false, true)
            LiveExitHelper.instance().leaveRoom()
        }
    }


    /**
     * Receives mic and stream changes that LiveExitHelper dispatches. Positions are 1-based, and
     * seat position p lives at seatViewList[p - 1]. For example, pos 3 maps to the third seat view
     * at index 2.
     */
    private var streamChangeListener: StreamChangeListener = object : StreamChangeListener {
        override fun onStreamChange(pos: Int, micLiveStatus: LiveStatus, auduoStreamStaitus: Int, line: LineStreamInfo, audioControlStatus: Int) {
            super.onStreamChange(pos, micLiveStatus, auduoStreamStaitus, line, audioControlStatus)
            Logger.i("BlinddateLivingFragment", "onStreamChange, pos = $pos, audioControlStatus = $audioControlStatus.")
            // Positions past the seat count are dropped, so the pos - 1 lookups below stay inside
            // the list for those values.
            if (pos > view?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.size ?: 0) {
                Logger.i("BlinddateLivingFragment", "数组越界：$pos")
                return
            }

            val liveStreamInfo = watchApi?.getMicInfo(pos) ?: return

            val currentSeatView = view?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.get(pos - 1)
                    ?: return

            // mediaType 0 sets both flags, 1 sets only audioOpen, 2 sets only micOpen, and any
            // other value sets neither.
            val micOpen = liveStreamInfo.mediaType == 0 || liveStreamInfo.mediaType == 2
            val audioOpen = liveStreamInfo.mediaType == 0 || liveStreamInfo.mediaType == 1

            // For the user's own seat, local audio follows the state, and the bottom bar shows
            // audio on and the mute flag, which is audioControlStatus == 1.
            if (AuthManager.getUid() == currentSeatView.userInfo?.uid) {
                handleSelfMicInfoChange(currentSeatView, audioControlStatus, audioOpen)
                componentManager.findLoadedComponent(IRoomBottomPanelComponent::class.java)?.updateBar(audioOpen, audioControlStatus == 1)
            }

            currentSeatView.updateSeatStatus(micOpen, audioOpen, audioControlStatus)
        }

        // Marks the seat list as refreshed, then takes one of three paths. SEAT_BACKGROUND while
        // the app is in the foreground shows the blur. SEAT_FOREGROUND with mediaType 0 or 2 hides
        // it. Any other case, including SEAT_BACKGROUND while the app is in the background,
        // rebinds the seat's user and state. The game manager and rank data are updated on every
        // path.
        override fun onMicInfoChange(pos: Int, mic: MicInfoV2) {
            if (pos > view?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.size ?: 0) {
                Logger.i("BlinddateLivingFragment", "数组越界：$pos $mic")
                return
            }
            view?.findViewById<SeatListView>(R.id.seatListView)?.hasRefreshedMicSeatInfo = true
            view?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.run {
                val seatView = this[pos - 1] ?: return@run
                val userInfo = mic.info?.user
                val myUserInfo = UserInfoConverter.convert(userInfo)
                if (mic.micStatusV2 == MicStatusV2.SEAT_BACKGROUND && ActivityTracker.isForeground()) {
                    Logger.i("BlinddateLivingFragment", "visible blur bg SEAT_BACKGROUND")
                    seatView.visibleBlurBg(View.VISIBLE)
                } else if (mic.micStatusV2 == MicStatusV2.SEAT_FOREGROUND) {
                    if (mic.info.mediaType == 0 || mic.info.mediaType == 2) {
                        Logger.i("BlinddateLivingFragment", "gone blur bg SEAT_FOREGROUND")
                        seatView.visibleBlurBg(View.GONE)
                    }
                } else {
                    // The seat is rebound with the converted user from the mic info and with
                    // whether a hat game is playing.
                    seatView.updateData(userInfo = myUserInfo, lifecycleOwner = this@BlinddateLivingFragment, hatGamePlaying = getMicSeatGameManager()?.isGamePlaying())
                    val micOpen = mic.info.mediaType == 0 || mic.info.mediaType == 2
                    val audioOpen = mic.info.mediaType == 0 || mic.info.mediaType == 1
                    val audioControlStatus = mic.info.audioControlStatus

                    if (AuthManager.getUid() == seatView.userInfo?.uid) {
                        handleSelfMicInfoChange(seatView, audioControlStatus, audioOpen)
                    }
                    seatView.updateSeatStatus(micOpen, audioOpen, audioControlStatus)

                    // The bar is updated when the mic's converted user is the current user, which
                    // also covers a seat that has just been given to this user.
                    if (myUserInfo != null && myUserInfo.uid == AuthManager.getUid()) {
                        componentManager.findLoadedComponent(IRoomBottomPanelComponent::class.java)?.updateBar(audioOpen, audioControlStatus == 1)
                    }
                }
                updateSeatMicInfo(pos, mic, seatView)
            }
            updateUserRankData()
        }

        // The reason value is passed on as the media type argument of openVideo or closeVideo. Any
        // status other than LIVING counts as closing.
        override fun onMicLiveStatusChange(index: Int, who: Long, liveStatus: LiveStatus, reason: Int) {
            getMicSeatGameManager()?.onMicLiveStatusChange(index, who, liveStatus, reason)
            if (liveStatus == LiveStatus.LIVING) {
                openVideo(AuthManager.getUid() == who, index, who, reason)
            } else {
                closeVideo(AuthManager.getUid() == who, index, who, reason)
            }
        }
    }

    private fun registerStreamChangeListener() {
        LiveExitHelper.instance().addStreamListener(streamChangeListener)
    }

    /**
     * Uses the field and not the getter, so nothing is forwarded while no manager has been
     * created.
     */
    private fun updateSeatMicInfo(pos: Int, mic: MicInfoV2, seatView: SeatView) {
        micSeatGameManager?.onMicInfoChange(pos, mic, seatView)
    }

    /**
     * Updates the header lock icon. It adds a local public screen tip only when the lock state
     * changed and is now locked. isLockStatusChanged is read before updateLockStatus stores the
     * new state, which is why the comparison comes first.
     */
    private fun onRoomLockChanged(locked: Boolean) {
        componentManager.findLoadedComponent(IRoomHeaderComponent::class.java)?.updateLockStatus(locked)
        if (NullSafeUtil.isTrue(viewModel?.isLockStatusChanged(locked)) && locked) {
            apiService(IPublicScreen::class.java)?.sendDefaultBizSystemTipsOnLocal(getString(R.string.lock_room_public_screen_tips))
        }
        viewModel?.updateLockStatus(locked)
    }

    /**
     * The role is Owner when the owner uid is the current uid and Audience otherwise. The bottom
     * panel is refreshed only when the role actually changes.
     */
    private fun updateRoleType(owner: LpfUser.UserInfo?) {
        if (owner == null) return
        val type = if (owner.uid == AuthManager.getUid()) RoleType.Owner else RoleType.Audience
        if (type != viewModel?.getRoleType()) {
            viewModel?.setRoleType(type)
            componentManager.findLoadedComponent(IRoomBottomPanelComponent::class.java)?.refreshPanel()
        }
    }

    /**
     * Applies only to seat types other than SMALL and FULL_SCREEN; for those two it just logs. The
     * seated host keeps its media type. A non-linked user gets a toast only after mic seat info
     * has arrived, and only for liveMode 0 or 1, before the view model switches.
     */
    private fun switchLiveMode(liveMode: Int) {
        Logger.i("BlinddateLivingFragment", "switch to mode = $liveMode")
        if (view!!.findViewById<SeatListView>(R.id.seatListView).seatType != SeatListView.SMALL_SEAT_TYPE
                && view!!.findViewById<SeatListView>(R.id.seatListView).seatType != SeatListView.FULL_SCREEN_SEAT_TYPE) {
            val seatView = view!!.findViewById<SeatListView>(R.id.seatListView).findSeatViewWithUid(AuthManager.getUid())
            if (seatView != null && NullSafeUtil.isTrue(seatView.isHost())) {
                Logger.i("TAG_LIVING", "room host needn't to change media type wile live mode change.")
                return
            }
            if (viewModel?.isLinkedMic() == false) {
                if (view?.findViewById<SeatListView>(R.id.seatListView)?.hasRefreshedMicSeatInfo == true) {
                    if (liveMode == 0) {
                        ToastUtil2.show("房间已切换为视频模式，打开摄像头见个面吧~")
                    } else if (liveMode == 1) {
                        ToastUtil2.show("房间已切换为语音模式。")
                    }
                }
            }
            viewModel?.switchLiveMode(liveMode)
            return
        }
        Logger.i("BlinddateLivingFragment", "live mode change, but not for three type room.")
    }

    /**
     * Requests scores for all seated users, with 0 for a missing uid. It also runs after each mic
     * info change.
     */
    fun updateUserRankData() {
        view?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.filter {
            it.userInfo != null
        }?.let {
            viewModel?.getApi(IRevenue::class.java)?.updateUserRoomReceiveScoreByUids(it.map { it?.userInfo?.uid ?: 0L }.toLongArray())
        }
    }

    /**
     * For the user's own seat, after the permission callback, it starts the local preview in a
     * VideoSeatView, takes the mic, syncs volume and updates shade or applying state. For other
     * users it subscribes their video unless audio is muted. Administrators then mark the user as
     * linking.
     */
    private fun openVideo(isMySeat: Boolean, position: Int, remoteUid: Long, liveMediaType: Int) {
        var mediaType = liveMediaType
        Logger.i("BlinddateLivingFragment", "openVideo isMySeat$isMySeat position$position remoteUid$remoteUid mediaType$mediaType")
        if (position > view?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.size ?: 0) {
            Logger.i("BlinddateLivingFragment", "openVideo 位置数组越界")
            return
        }
        if (isMySeat) {
            VideoPermissionHelper.checkPermissions(this, object : IDataCallback<Boolean> {
                override fun onDataLoaded(data: Boolean) {
                    if (view!!.findViewById<SeatListView>(R.id.seatListView).seatType == SeatListView.VIDEO_SEAT_TYPE) {
                        // In VIDEO_SEAT_TYPE a linked user with any media type other than 0 is
                        // switched to 0 before taking the mic, so the later takeMic uses 0.
                        if (viewModel?.isLinkedMic() == true && mediaType != 0) {
                            mediaType = 0
                            Logger.i("BlinddateLivingFragment", "change anchor type to $mediaType")
                            apiService(ILink::class.java)?.changeLiveMediaType(mediaType)
                        }
                    }
                    val seatView = view?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.get(position - 1)
                            ?: return
                    if (seatView is VideoSeatView) {
                        seatView.videoLayout?.removeAllViews()
                        Logger.i("BlinddateLivingFragment", "open video start preview.")
                        startVideoPreview(seatView.videoLayout)
                        // The preview surface is put on top, and the seat is marked as having
                        // rendered its first frame right away.
                        broadCastApi?.setPreviewZOrderOnTop(true)
                    }
                    seatView.updateFirstFrameRenderCallbacked(true)
                    Logger.i("BlinddateLivingFragment", "user take mic.")
                    linkPresenter?.takeMic(true, mediaType)
                    linkPresenter?.synMicVolume(true)
                    // Position 1 is treated as the host seat. If every other mic has liveStatus 0,
                    // meaning no audience seat is live, the shade layout is shown over the video.
                    if (position == 1) {
                        Logger.i("BlinddateLivingFragment", "openVideo 主播开启预览")
                        watchApi?.micInfos?.filter {
                            it.key != 1 && it.value?.liveStatus != 0
                        }?.let {
                            if (it.isEmpty()) {
                                Logger.i("BlinddateLivingFragment", "openVideo 主播位开启预览 且观众席位没人")
                                view?.findViewById<SeatListView>(R.id.seatListView)?.visibleVideoShadeLayout()
                            }
                        }
                    } else {
                        // Taking an audience seat ends the applying state.
                        linkPresenter?.getIsApplyingData()?.value = false
                        Logger.i("BlinddateLivingFragment", "openVideo 观众开启预览")
                    }
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                }
            })
        } else if (!LiveExitHelper.instance().isAudioMuted()) {
            Logger.i("BlinddateLivingFragment", "openVideo 订阅观众")
            videoAreaApi?.addMultiVideo("${viewModel?.id}", "$remoteUid", position, 0)
        } else {
            Logger.i("BlinddateLivingFragment", "openVideo 静音时不订阅")
        }
        if (viewModel?.isInteractive() == true) {
            linkPresenter?.updateLinkInviteStatus(remoteUid, LinkUserListAdapter.LinkInviteStatus.LINKING)
        }
    }

    /**
     * For the user's own seat it releases the mic, stops the live with null arguments, stops
     * volume sync, clears the seat's video and data, and stops music. For other users it
     * unsubscribes their video and their follow observer. Administrators then reset the invite
     * status and query the room data again.
     */
    fun closeVideo(isMySeat: Boolean, position: Int, remoteUid: Long, mediaType: Int) {
        Logger.i("BlinddateLivingFragment", "closeVideo isMySeat$isMySeat position$position remoteUid$remoteUid mediaType$mediaType")
        if (position > view?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.size ?: 0) {
            Logger.i("BlinddateLivingFragment", "closeVideo 位置数组越界")
            return
        }
        if (isMySeat) {
            linkPresenter?.takeMic(false, mediaType)
            broadCastApi?.stopLive(null, false, null)
            linkPresenter?.synMicVolume(false)
            view?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.get(position - 1)?.let { seatView ->
                if (seatView is VideoSeatView) {
                    seatView.videoLayout?.removeAllViews()
                }
                seatView.updateData(null, this)
            }
            Logger.i("BlinddateLivingFragment", "closeVideo 停止预览 position$position")
            stopMusicPlay()
        } else {
            videoAreaApi?.removeMultiVideo("${viewModel?.id}", "$remoteUid", position)
            view?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.get(position - 1)?.let { seatView ->
                if (seatView is VideoSeatView) {
                    seatView.removeFollowObserve(remoteUid)
                }
            }
            Logger.i("BlinddateLivingFragment", "closeVideo 取消订阅下麦的观众  position$position")
        }
        if (viewModel?.isInteractive() == true) {
            linkPresenter?.updateLinkInviteStatus(remoteUid, LinkUserListAdapter.LinkInviteStatus.INVITE)
            linkPresenter?.queryRoomData()
        }
    }

    private fun stopMusicPlay() {
        Axis.getService(IMusicPlayApi::class.java)?.stopPlayingMusic()
    }

    /**
     * A true kick-out from the login service closes any link and exits the room.
     */
    private fun observeKickOut() {
        Axis.getService(ILoginService::class.java)?.observeKickOutLiveData(this, Observer { isKickOut ->
            if (isKickOut == true) {
                closeLink(false, true)
            }
        })
    }

    /**
     * Finishes the room through the view model before closing the activity.
     */
    override fun backClick() {
        viewModel?.finishRoom()
        requireActivity().finish()
    }

    /**
     * Returns early while the activity is missing, finishing or destroyed. A linked mic in a
     * channel of type 0 ends the host's live through the TAG_END_OWNER fragment. An active link is
     * closed, and the activity is closed only when willExitRoom is true. With no link the exit is
     * reported and the activity is closed whatever the flags say.
     */
    override fun closeLink(needTwiceCheck: Boolean?, willExitRoom: Boolean?) {
        Logger.i("BlinddateLivingFragment", "closeLink $needTwiceCheck $willExitRoom")
        if (activity == null || requireActivity().isFinishing || requireActivity().isDestroyed) {
            return
        }
        if (viewModel?.isLinkedMic() == true && watchApi?.liveRoomInfo?.channelInfo?.channelType == 0) {
            Logger.w("BlinddateLivingFragment", "owner closeLink")
            if (needTwiceCheck == true) {
                // The confirmation text depends on whether mics 2 and 3 both have liveStatus 0;
                // the end fragment is posted only on confirm.
                com.dorvarex.girgir.commonresource.dialog.CommonDialog.Builder()
                        .setContent(getString(if (watchApi?.getMicInfo(2)?.liveStatus == 0 && watchApi?.getMicInfo(3)?.liveStatus == 0)
                            R.string.room_end_living_no_living_tips else R.string.live_end_tips2))
                        .setOnConfirmListener(object : com.dorvarex.girgir.commonresource.dialog.CommonDialog.Builder.OnConfirmListener {
                            override fun onConfirm() {
                                viewModel?.postFragment(BlinddateViewModel.FragmentBundle("TAG_END_OWNER"))
                            }
                        }).build().show(activity)
                return
            } else {
                viewModel?.postFragment(BlinddateViewModel.FragmentBundle("TAG_END_OWNER"))
                return
            }
        }

        if (true == linkPresenter?.getIsLinkingData()?.value) {
            // With needTwiceCheck the link is closed only after confirmation. Without it the link
            // closes at once, and the non-linked exit report is not sent on this path.
            if (needTwiceCheck == true) {
                com.dorvarex.girgir.commonresource.dialog.CommonDialog.Builder()
                        .setContent(getString(R.string.exitroom_1))
                        .setOnConfirmListener(object : com.dorvarex.girgir.commonresource.dialog.CommonDialog.Builder.OnConfirmListener {
                            override fun onConfirm() {
                                linkPresenter?.let { it.closeLink(AuthManager.getUid(), willExitRoom == true) }
                                if (willExitRoom == true) {
                                    if (viewModel?.isLinkedMic() == false) VideoReporter.reportExit("3", "2", "1")
                                    activity?.finish()
                                }
                            }
                        }).build().show(activity)
            } else {
                linkPresenter?.let { it.closeLink(AuthManager.getUid(), willExitRoom == true) }
                if (willExitRoom == true) {
                    activity?.finish()
                }
            }
        } else {
            VideoReporter.reportExit("1", "3", "1")
            activity?.finish()
        }
    }

    override fun followSomeone(userInfo: GirgirUser.UserInfo?) {
        // A null user gives uid 0. The follow is sent with the room id, and then reported with the
        // target's role in the room.
        Axis.getService(IFollowService::class.java)?.followUser(userInfo?.uid ?: 0, requireContext(), viewModel?.id)
        VideoReporter.reportFollow(userInfo?.uid ?: 0, linkPresenter?.getTargetRoleTypeInRoom(userInfo?.uid ?: 0))
    }

    override fun getLifecycleOwnerForView(): LifecycleOwner {
        return viewLifecycleOwner
    }

    /**
     * The notice dialog reads and writes through the view model's IRoomNotice. Nothing happens
     * when no view model exists. Edit rights come from isPublisher, which defaults to false.
     */
    override fun queryRoomNoticeData() {
        RoomNoticeDialog().setCallback(object : RoomNoticeDialog.Callback {
            override fun setNotice(content: String, callback: IDataCallback<LpfChannel.SetNoticeResp>) {
                viewModel?.let {
                    it.getApi(IRoomNotice::class.java)?.setNotice(content = content, callback = callback)
                }
            }

            override fun getNotice(callback: IDataCallback<LpfChannel.GetNoticeResp>?) {
                viewModel?.let {
                    it.getApi(IRoomNotice::class.java)?.getNotice(callback = callback)
                }
            }

            override fun isHost(): Boolean {
                return viewModel?.isPublisher() ?: false
            }
        }).show(context)
    }

    override fun attachedActivity(): BaseActivity {
        // The cast assumes the hosting activity is a BaseActivity and throws if it is not or if
        // the fragment is detached.
        return activity as BaseActivity
    }

    override fun attachedFragment(): Fragment? {
        return this
    }


    /**
     * getRoomApi and getRoomApiService look up the view model's APIs, while apiService below looks
     * up LiveExitHelper's. These are two separate lookups with separate results.
     */
    override fun getRoomApi(apiClass: Class<out IBaseApi>): IBaseApi? {
        return viewModel?.getApi(apiClass)
    }

    override fun <T : IRoomServiceApi> apiService(apiClass: Class<T>): T? {
        return LiveExitHelper.instance().getApi(apiClass)
    }

    override fun getLivingMainView(): ILivingRoomMainView {
        return this
    }

    /**
     * Returns the seat index of the given uid, or -1 when that user is not seated.
     */
    override fun getSeatPos(uid: Long): Int {
        view!!.findViewById<SeatListView>(R.id.seatListView).findSeatViewWithUid(uid)?.let { return it.index }
        return -1
    }

    override fun getMySeatPos(): Int {
        view!!.findViewById<SeatListView>(R.id.seatListView).findSeatViewWithUid(AuthManager.getUid())?.let { return it.index }
        return -1
    }

    override fun <T : IBaseApi> getRoomApiService(apiClass: Class<T>): T? {
        return viewModel?.getApi(apiClass)
    }

    /**
     * 0 until the view model exists. sid() is also used as the room id in the join and start
     * events.
     */
    override fun sid(): Long {
        return viewModel?.id ?: 0
    }

    override fun getFragment(): Fragment {
        return this
    }

    /**
     * Searches rootView, so views inside the async-inflated content are found only after they have
     * been added.
     */
    override fun <T : View> findViewById(id: Int): T? {
        return rootView?.findViewById<T>(id)
    }

    /**
     * Attached dialogs are closed before the base view teardown. The rest undoes, in turn, the
     * group join, the bus registration, the stream and kick-out listeners, the room info listener,
     * the game manager, the preview flag and the capture listener.
     */
    override fun onDestroyView() {
        dismissAttachedDialogs()
        super.onDestroyView()
        Logger.i("BlinddateLivingFragment", "onDestroyView")
        Axis.getService(IPcuReport::class.java)?.leaveCurrentChannelReport()
        BroadcastGroupRequester.leaveGroup(if (EnvSetting.getEnv() == Env.PRODUCT) RoomConstant.broadcast_group_type_prod else RoomConstant.broadcast_group_type_test, viewModel?.id ?: 0L)
        SlyBus.unRegister(this)
        LiveExitHelper.instance().removeStreamListener(streamChangeListener)
        LiveExitHelper.instance().removeKickOutListener(kickOutListener)
        watchApi?.setRoomInfoListener { }

        // The getter creates and initializes a manager if none exists, so release always has a
        // manager to act on.
        getMicSeatGameManager()?.release()

        viewModel?.isPreviewing = false
        ThunderHandleManager.mAthLiveThunderEventCallback.unRegisterRtcEventListener(thunderEventListener)
    }


    /**
     * Shows the beauty preview for the given position only when permission is granted and the
     * fragment is still added. A null position becomes 0.
     */
    private fun checkPermissionsAndShowBeautyPreview(applyPosition: Int? = 0) {
        if (!isAdded) return
        VideoPermissionHelper.checkPermissions(this, object : IDataCallback<Boolean> {
            override fun onDataLoaded(data: Boolean) {
                Logger.i("BlinddateLivingFragment", "checkPermissionsAndShowBeautyPreview: $data")
                if (data && isAdded) {
                    BeautyPreviewFragment().setInvite(null, applyPosition ?: 0).show(context!!)
                }
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
            }

        })
    }

    /**
     * Sends OnBlinddateLivingDestroyEvent first. It then walks every added activity fragment and
     * its added children, dismissing each BaseBottomSheetDialog and BaseDialog with state loss
     * allowed. The PUNISH_NOTICES_DIALOG tag is skipped only among child fragments.
     */
    private fun dismissAttachedDialogs() {
        activity?.let {
            SlyBus.sendMessage(OnBlinddateLivingDestroyEvent())
            for (fragment in it.supportFragmentManager.fragments) {
                if (!fragment.isAdded) continue
                for (childFragment in fragment.childFragmentManager.fragments) {
                    if (!childFragment.isAdded) continue
                    if (childFragment.tag != null && childFragment.tag == "PUNISH_NOTICES_DIALOG") continue
                    if (childFragment is BaseBottomSheetDialog) childFragment.dismissAllowingStateLoss()
                    if (childFragment is BaseDialog) childFragment.dismissAllowingStateLoss()
                }
                if (fragment is BaseBottomSheetDialog) fragment.dismissAllowingStateLoss()
                if (fragment is BaseDialog) fragment.dismissAllowingStateLoss()
            }
        }
    }

    private fun addPreDrawListener() {
        // Removes itself before doing anything else, so it runs only on the first draw pass.
        // Returning true lets that draw continue.
        preDrawListener = ViewTreeObserver.OnPreDrawListener {
            removePreDrawListener()

            // The key1 show-time mark is recorded only when the user is not on a linked mic.
            if (!NullSafeUtil.isTrue(viewModel?.isLinkedMic())) {
                TimeCatcher.record(TimeCatchType.RoomShowTime, "key1")
            }
            true
        }
        view?.findViewById<ConstraintLayout>(R.id.cl_root)?.viewTreeObserver?.addOnPreDrawListener(preDrawListener)
    }

    private fun removePreDrawListener() {
        view?.findViewById<ConstraintLayout>(R.id.cl_root)?.viewTreeObserver?.removeOnPreDrawListener(preDrawListener)
    }

    @MessageBinding
    fun onComboVisibleChange(event: ComboVisibleEvent) {
        isComboVisible = event.visible
    }

    /**
     * On reconnect it refreshes the admin list and requests the current user's channel role; a
     * disconnect is only logged.
     */
    @MessageBinding
    fun onNetworkConnectEvent(event: NetworkConnectEvent) {
        Logger.i("BlinddateLivingFragment", "networkConnect() state is: ${event.isConnected}")
        if (event.isConnected) {
            viewModel?.run {
                refreshAdminList()
                getApi(ILiveMidPlatform::class.java)?.adminApi?.getChannelRole(this.id, AuthManager.getUid())
            }
        }
    }

    @MessageBinding
    fun onAppBackgroundForegroundEvent(event: AppBackgroundForegroundEvent) {
        Logger.i("BlinddateLivingFragment", "onAppBackgroundForegroundEvent $event")
        // On return to the foreground it observes scores again, joins the chat room again, and
        // refreshes admin list and role; going to the background changes nothing here.
        if (event.run { isBackground == false }) {
            observeUserScore()
            viewModel?.getApi(ILiveMidPlatform::class.java)?.channelApi?.joinChatRoom(AuthManager.getUid(), viewModel?.id ?: 0, null)
            viewModel?.run {
                refreshAdminList()
                getApi(ILiveMidPlatform::class.java)?.adminApi?.getChannelRole(this.id, AuthManager.getUid())
            }
        }
    }

    /**
     * Only acts when the capture listener set previewPending. The preview is restarted in the
     * user's own VideoSeatView when their media type is 0 or 2, or when they are linked in
     * VIDEO_SEAT_TYPE. The flag is cleared in every case, so a single restart is attempted.
     */
    private fun resumeVideoPreview() {
        if (previewPending) {
            val role = viewModel?.getMediaTypeByUid(AuthManager.getUid().toString())
            if (role == 0 ||
                    role == 2 ||
                    (viewModel?.isLinkedMic() == true && view?.findViewById<SeatListView>(R.id.seatListView)?.seatType == SeatListView.VIDEO_SEAT_TYPE)) {
                (view!!.findViewById<SeatListView>(R.id.seatListView).findSeatViewWithUid(AuthManager.getUid()) as? VideoSeatView)?.let {
                    broadCastApi?.stopPreview()
                    startVideoPreview(it.videoLayout)
                }
            }
            previewPending = false
        }
    }

    /** 开始视频预览 */
    private fun startVideoPreview(videoLayout: FrameLayout?) {
        broadCastApi?.startPreview(videoLayout as ViewGroup)
        videoLayout?.postDelayed({
        }, 100)
    }

    /**
     * The key2 show-time mark is recorded only for the Audience role. The shade layout is hidden,
     * and every mic whose user matches the event's uid marks the seat at its position minus one,
     * with position 1 when missing, as having rendered its first frame.
     */
    @MessageBinding
    fun onFirstFrameRender(event: FirstFrameRenderEvent) {
        if (viewModel?.getRoleType() == RoleType.Audience) {
            TimeCatcher.record(TimeCatchType.RoomShowTime, "key2")
        }

        view?.findViewById<SeatListView>(R.id.seatListView)?.apply {
            goneVideoShadeLayout()
            watchApi?.micInfos?.filter {
                it.value?.user?.uid == event.uid
            }?.forEach { (k: Int?, v: LpfLiveroomtemplateV2.LiveInterconnectStreamInfo?) ->
                seatViewList?.get((v?.positionInfo?.position ?: 1) - 1)?.updateFirstFrameRenderCallbacked(true)
            }
        }
    }

    /**
     * The third parameter receives audioOpen from both callers. Audio is enabled when the user is
     * not muted and that flag is true. Otherwise audio is disabled only if the room music service
     * exists and is not playing, so room background music keeps local audio on. If the service is
     * null, nothing changes.
     */
    private fun handleSelfMicInfoChange(currentSeatView: SeatView, audioControlStatus: Int, micOpen: Boolean) {
        val isMute = audioControlStatus == 1
        Logger.i("BlinddateLivingFragment", "handleSelfMicInfoChange pos = ${currentSeatView.index}, isMicBanByAnchor = $isMute, micOpen=$micOpen" +
                " audioControlStatus = $audioControlStatus.")

        if (!isMute && micOpen) {
            if (micOpen) {
                broadCastApi?.enableAudio(true)
            }
        } else {
            val roomBgmService = Axis.getService(IRoomMusicPlayApi::class.java)
            if (roomBgmService != null && !roomBgmService.isMusicPlaying) {
                broadCastApi?.enableAudio(false)
            }
        }
    }

    /**
     * Only shows the game status view while a game is playing; this method never hides it.
     */
    override fun checkGameStatusView() {
        getMicSeatGameManager()?.let {
            if (it.isGamePlaying()) {
                view!!.findViewById<MicSeatHatGamingView>(R.id.mic_seat_hat_game_status_view).visibility = View.VISIBLE
            }
        }
    }

    override fun onSendMediaExtraInfoFailedStatus(status: Int) {
        Logger.i("BlinddateLivingFragment", "onSendMediaExtraInfoFailedStatus status = $status")
    }

    /**
     * Parses a FaceDetectResult from the buffer's backing array. With no lyrics URL it moves the
     * current lyrics to musicProcess. Otherwise it downloads the lyrics, using the MD5 of the URL
     * as the name, reloads them from the downloaded path, and then plays at musicProcess.
     */
    override fun onRecvMediaExtraInfo(uid: String?, data: ByteBuffer?, dataLen: Int) {
        data?.run {
            val result = GirgirLiveplay.FaceDetectResult.parseFrom(array())
            Logger.i("BlinddateLivingFragment", "onRecvMediaExtraInfo lyricsUrl:" + result.lyricsUrl + " musicProcess:" + result.musicProcess)

            if (TextUtils.isEmpty(result.lyricsUrl)) {
                view!!.findViewById<LyricsView>(R.id.lrc_view).play(result.musicProcess)
            } else {
                context?.let { context ->
                    LyricsDownloader.download(context, result.lyricsUrl, MD5Utils.getMD5String(result.lyricsUrl)) { lrcPath ->
                        checkLyrics(lrcPath)
                        view?.findViewById<LyricsView>(R.id.lrc_view)?.play(result.musicProcess)
                    }
                }
            }
        }
    }

    /**
     * Resets the lyrics view and sets status 1. A null path sets a null reader; otherwise the file
     * is loaded off the main thread and the reader is applied in onPostExecute.
     */
    private fun checkLyrics(filePath: String?) {
        view!!.findViewById<LyricsView>(R.id.lrc_view).initLrcData()
        view!!.findViewById<LyricsView>(R.id.lrc_view).setLrcStatus(1)
        val lyricsReader = LyricsReader()
        if (filePath == null) {
            view!!.findViewById<LyricsView>(R.id.lrc_view).setLyricsReader(null)
        } else LoadLyricsTask(filePath, lyricsReader).execute()
    }

    override fun onRecvMixAudioInfo(uid: String?, infos: ArrayList<ThunderEventHandler.MixAudioInfo>?) { }

    override fun onRecvMixVideoInfo(uid: String?, infos: ArrayList<ThunderEventHandler.MixVideoInfo>?) { }

    override fun showRoomRankDialog() {}

    /**
     * Inner class, so onPostExecute reaches the fragment's current view. The view lookup is
     * null-safe, so a view destroyed in the meantime is skipped.
     */
    inner class LoadLyricsTask constructor(private val path: String, private val lyricsReader: LyricsReader) : AsyncTask<Any, Any, Any>() {
        override fun onPostExecute(obj: Any?) {
            view?.findViewById<LyricsView>(R.id.lrc_view)?.setLyricsReader(lyricsReader)
        }

        /**
         * A load exception is only printed and the task still returns null, so onPostExecute
         * applies the reader even when loading failed.
         */
        override fun doInBackground(vararg objects: Any): Any? {
            try {
                val file = File(path)
                lyricsReader.loadFile(file)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return null
        }
    }
}
