/*
 * Builds the room's seat and link panel inside a fragment, and keeps it in step with the shared
 * ZeusRoom state, the stream manager and the Thunder video area. initView creates the RoomLinkView
 * and wires the apply button. initData starts flow collectors and LiveData observers tied to the
 * view lifecycle, and the first time the link status reaches LIVING it also registers the
 * room-info observers and the stream handler. Stream changes refresh one seat at a time and open
 * or close its video. A business-type change rebuilds all seats: it loads a background bitmap,
 * lays out and fills the seats, publishes the video layout, then starts the local preview and
 * subscribes to remote video. onDestroyView undoes the registrations and resets the one-time flag,
 * so a new view registers again.
 */
package com.duowan.voice.room.roomlink

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.duowan.voice.commoncomponent.music.MusicDataSource
import com.duowan.voice.room.LiveBaseFragment
import com.duowan.voice.room.RoomReporter
import com.duowan.voice.room.chat.view.viewholder.ChatStyleKey
import com.duowan.voice.room.more.MoreOptionDataSource
import com.duowan.voice.room.operate.MinimizeStateManager
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.room.roomlink.dialog.RoomDialogHelper
import com.duowan.voice.room.roomlink.seat.SeatListView
import com.duowan.voice.room.roomlink.seat.SeatView
import com.duowan.voice.room.roomlink.seat.VideoSeatView
import com.duowan.voice.room.roomlink.seat.apply.LinkApplyListDialog
import com.duowan.voice.room.roomlink.seat.apply.LinkRecieveInviteDialog
import com.duowan.voice.room.roomrevenue.RoomRevenueDataSource
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.utils.toUserInfo
import com.duowan.voice.zeus.ThunderManager
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.duowan.voice.zeus.manager.LiveSdkService
import com.duowan.voice.zeus.manager.ZeusMicManager
import com.duowan.voice.zeus.manager.ZeusStreamManager
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import androidx.lifecycle.map
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ScreenUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.orFalse
import com.dorvarex.girgir.framework.util.setSize
import com.dorvarex.girgir.framework.util.setTopMarginPx
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveroom
import axis.ServiceHub
import log.LogUtil
import auth.IdGenerator
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.live.api.videoarea.LivePublishPlayType
import tv.athena.live.api.videoarea.VideoPositionWrapper
import java.util.ArrayList

/**
 * Every seat lookup goes through linkView.findViewById(R.id.seatListView) on each call instead of
 * a cached reference, so each lookup yields null once linkView is cleared.
 */
class RoomLinkComponent : LiveBaseFragment() {
    /**
     * Created in initView and set to null in onDestroyView; all access uses safe calls, so UI
     * updates that arrive after the view is destroyed do nothing.
     */
    var linkView: RoomLinkView? = null
    /**
     * The JvmName annotation exposes the getter to Java as logTagValue instead of getLogTag.
     */
    @get:JvmName("logTagValue") val logTag: String = "RoomLinkComponent"
    /**
     * Scoped to the activity by activityViewModels, so this and the next three data sources are
     * the same instances other fragments of the activity get.
     */
    private val moreOptionDataSource: MoreOptionDataSource by activityViewModels()
    private val linkViewModel: RoomLinkViewModel by activityViewModels()
    private val musicDataSource: MusicDataSource by activityViewModels()
    private val revenueDataSource: RoomRevenueDataSource by activityViewModels()
    private val roomDialogHelper by lazy { RoomDialogHelper() }

    private var pendingRunnable: Runnable? = null
    /**
     * The coroutine that waits for mic stream infos before starting remote previews;
     * addRemoteVideoAndStartPreview cancels it before launching a new one, so only the latest wait
     * stays active.
     */
    private var previewJob: Job? = null

    /**
     * Makes sure setRoomInfoListener and setMicInfoListener run once per view, on the first LIVING
     * link status; onDestroyView sets it back to false.
     */
    private var linkStarted = false
    /**
     * Added to ZeusStreamManager in setMicInfoListener and removed in onDestroyView; it only
     * receives changes after the first LIVING link status.
     */
    private val streamHandler = object : ZeusStreamManager.OnStreamHandler {
        // position is a 1-based seat number, so each seat lookup uses position - 1; for example
        // position 3 reads seatViewList[2], and getOrNull yields null when that seat does not
        // exist.
        override fun onChanged(
            curMicSize: Int,
            position: Int,
            isAdd: Boolean,
            info: Lpfm2ClientLiveroom.InterconnectInfo
        ) {
            LogUtil.i(
                logTag,
                "ZeusStreamManager.OnStreamHandler onChanged $curMicSize $isAdd ${info.type} ${info.mediaType}"
            )
            //2.刷新麦位信息
            var seatCount = linkView?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.size?:0
            if (seatCount <=0){
                ZeusRoom.businessTypeLiveData.value?.let { updateSeatType(it) }
            }
            // Only added entries touch video: type 1 opens video for the position, any other type
            // closes it. olduid stays -1 unless type is 1, so updateSeatRankInfo then asks for
            // scores of the current seat holders only.
            if (isAdd) {
                var olduid = -1L
                if (info.type == 1) {
                    openVideo(position, info)
                    olduid = info.userInfo.uid
                    // When the entry is the current user, the local live media type is set to the
                    // one the server reports for this seat.
                    if (olduid == IdGenerator.selfUid()) {
                        //自己上麦
                        ZeusMicManager.changeLiveMediaType(info.mediaType)
                    }
                } else {
                    // A null userInfo skips closeVideo, since there is no uid to unsubscribe or
                    // compare with self.
                    info.userInfo?.let { closeVideo(position, it.uid, info.mediaType) }
                }
                val roomUserInfoComponent = ZeusRoom.findRoomUserInfoComponent()
                roomUserInfoComponent?.onMicLiveStatusChange()
                updateSeatRankInfo(olduid)
            }

            // Runs for both added and removed entries, and reads ZeusRoom's stored info for the
            // position rather than the event's info; no stored info leaves the seat empty.
            linkView?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.getOrNull(position - 1)
                ?.let { seatView ->
                    val userInfo = ZeusRoom.findMicStreamInfo(position)?.userInfo
                    seatView.updateData(userInfo.toUserInfo(), musicDataSource.currentSingerUid().value)
                }


            //3.判断是否自己上麦
            updateSeatMicStatus(position, info.micStatus, info.mediaType, info.type == 1)

            linkView?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.getOrNull(position - 1)
                ?.let {
                    //开麦闭麦时更新监听数据
                    val userInfo = info.userInfo.toUserInfo()
                    val mediaType = info.mediaType
                    //当前的位置是否需要打开视频
                    val isVideo = if (mediaType == 0 || mediaType == 2) {
                        true
                    } else {
                        false
                    }
                    val isSelf = IdGenerator.selfUid() == userInfo?.uid

                    if (userInfo != null && isSelf && info.type == 1) {
                        val view = linkView?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.getOrNull(position - 1)
                        if (view != null && view is VideoSeatView) {
                            // Preview restarts only when the current user's video seat is not
                            // already the preview container, so repeated stream events for the
                            // same seat do not restart it.
                            if (isVideo && view.videoLayout != ThunderManager.previewContainer) {
                                LogUtil.i(logTag, "startPreview view != ${position - 1}")
                                ThunderManager.startPreview(view.videoLayout)
                            }
                        }
                    }

                    //非视频麦位但直播为视频模式时显示模糊背景
                    val showBlur = !isVideo && ZeusRoom.businessType.isVideo
                    // Status 2, or the blur case above, shows the blurred avatar. Status 0 hides
                    // the blur only for video media types and leaves audio-only seats as they are.
                    // Any other status refreshes the seat data instead.
                    if (showBlur || info.status == 2) {
                        LogUtil.i(logTag, "visible blur bg SEAT_BACKGROUND, showBlur:$showBlur")
                        it.visibleBlurBg(View.VISIBLE, info.userInfo?.avatar)

                    } else if (0 == info.status) {
                        if (info.mediaType == 0 || info.mediaType == 2) {
                            LogUtil.i(logTag, "gone blur bg SEAT_FOREGROUND")
                            it.visibleBlurBg(View.GONE)
                        }
                    } else {
                        LogUtil.i(logTag, "onMicInfoChange updateData:$userInfo")
                        it.updateData(userInfo, musicDataSource.currentSingerUid().value)
                        //自己上麦后，申请连麦按钮状态更新
                        if (userInfo?.uid == IdGenerator.selfUid()) {
                            updateApplyLinkUi(false, 0)
                        }
                    }


                }

        }
    }

    override fun initView() {
        // The view is added only if rootView2 is a ViewGroup; otherwise linkView exists but is not
        // attached.
        linkView = RoomLinkView(requireActivity())
        (rootView2 as? ViewGroup)?.addView(linkView)



        linkView?.findViewById<LinearLayout>(R.id.ll_apply_link)?.setOnClickListener {
            handleApplyLinkClick()
        }
        LogUtil.i(logTag, "initViews")
    }

    /**
     * Collectors and the main observers are set up before MinimizeStateManager restores state, so
     * values emitted during the restore reach them.
     */
    override fun initData() {
        collectFlow()
        initObserver()
        // For each occupied seat, the first score entry with the same uid is applied; seats with
        // no matching entry keep their current rank data.
        revenueDataSource.userScoreInfoLiveData.observe(viewLifecycleOwner) {
            LogUtil.i(logTag, "getUserScoreInfoLiveData $it")
            linkView?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList
                ?.filter { seat -> seat.userInfo != null }
                ?.forEach { seat ->
                    it.firstOrNull { scoreInfo -> scoreInfo.uid == seat.userInfo?.uid }
                        ?.let { scoreInfo -> seat.updateRankData(scoreInfo) }
                }
        }
        // Seats whose user uid is null or 0 are skipped. Each other seat is marked singing only
        // when its uid equals the current singer uid.
        musicDataSource.currentSingerUid().observe(viewLifecycleOwner) { songUid ->
            linkView?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.let { seatViewList ->
                for (seat in seatViewList) {
                    val userUid = seat.userInfo?.uid ?: 0L
                    if (userUid == 0L) continue
                    seat.updateSingingStatus(songUid == userUid, userUid)
                }
            }
        }

        // Any change in manager role ids refreshes the apply-link button, whatever the new value
        // is.
        ZeusRoom.getManagerRoleIdsLiveData().observe(viewLifecycleOwner) { _ ->
            updateApplyLinkUi(true, 0)
        }
        MinimizeStateManager.restoreFromMinimize()
    }

    private fun collectFlow() {
        // The first collector uses launch and is cancelled with the view's lifecycle scope. The
        // two below use launchWhenCreated, which also suspends them while the lifecycle is below
        // CREATED; those two only log.
        viewLifecycleOwner.lifecycleScope.launch {
            ZeusRoom.stateSharedFlow.collect {
                LogUtil.i(logTag, "collectFlows showDialog $it")
                roomDialogHelper.showJoinRoomError(requireActivity(), it)
            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            ThunderManager.joinRoomSuccessEvents.collect {
                LogUtil.i(logTag, "collectFlows joinRoomSuccess $it")
            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            ZeusRoom.notifyFlow.collect {
                LogUtil.i(logTag, "closeFlow collectFlows $it")
            }
        }
    }

    /**
     * Called once per view from the linkStatusLiveData observer, so these observers start only
     * after the first successful link.
     */
    private fun setRoomInfoListener() {
        LogUtil.i(logTag, "setRoomInfoListener")

        ZeusRoom.liveModeLiveData.observe(viewLifecycleOwner) { changedLiveMode ->
            LogUtil.i(logTag, "handle liveModeLD $changedLiveMode")
            linkViewModel.switchLiveMode(changedLiveMode)
        }

        ZeusRoom.businessTypeLiveData.observe(viewLifecycleOwner) {
            LogUtil.i(logTag, "handle liveBzTypeLD $it")
            linkViewModel.onLiveBzTypeChange(it)
        }
        getZeusViewModel().channelInfo.observe(viewLifecycleOwner) {
            onChannelInfoChange(it)
        }
        getZeusViewModel().flagState.observe(viewLifecycleOwner) {
            onChannelCloseChange(it)
        }

        getZeusViewModel().liveStatus.observe(viewLifecycleOwner) {
            onAnchorLiveStatusChange(it)
        }

    }

    /**
     * 主播直播状态的变化
     */
    private fun onAnchorLiveStatusChange(status: Int?) {
        LogUtil.i(logTag, "onLiveStatusChange anchorLiveStatus == $status")
        if (status == 0 && ZeusRoom.liveRoomInfo?.channelInfo?.liveStatus == 0) {
            LogUtil.i(logTag, "anchorLiveStatus == $status")
            return
        }
        if (status == 0 && ZeusRoom.liveRoomInfo?.channelInfo?.liveStatus == 2) {
            linkView?.findViewById<SeatListView>(R.id.seatListView)?.getHostSeatView()?.updateData(null)
        }
    }

    /**
     * it!! below cannot be null, because hasPassword?.orFalse() is true only when it is non-null.
     * The chat notice is sent when the channel has a password but isRoomLocked() is false, and
     * that comparison runs before setInRoom is called. A null channel info passes false to
     * setInRoom.
     */
    private fun onChannelInfoChange(it: Lpfm2ClientLiveroom.ChannelInfo?) {
        if (it?.hasPassword.orFalse()) {
            LogUtil.i(logTag, "onChannelInfoChange hasPwd")
            val isEncrypted = ZeusRoom.isRoomLocked()

            if (isEncrypted != it!!.hasPassword){
                //切换加密的时候需要发送一条消息
                val styleMap = hashMapOf<String, String>()
                val roomClosedColor = "#94FFC5"
                styleMap[ChatStyleKey.KEY] = roomClosedColor
                val content = tv.athena.util.AppContextHolder.appContext.getString(R.string.lock_room_public_screen_tips)
                ZeusHelper.sendSelfMessage(10, content, styleMap)
            }
        }
        ZeusRoom.setInRoom(it?.hasPassword.orFalse())
    }

    /**
     * Only an explicit true closes the current user's link; false and null are ignored.
     */
    private fun onChannelCloseChange(it: Boolean?) {
        LogUtil.i(logTag, "onChannelCloseChange $it")
        if (it == true) {
            RoomConsole.closeLink(IdGenerator.selfUid(), true)
        }
    }

    /**
     * Registers the stream handler, and after each remote video play event syncs the mic volume
     * again.
     */
    private fun setMicInfoListener() {
        ZeusStreamManager.addHandler(streamHandler)
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            ThunderManager.remoteVideoPlayEvents.collect {
                LogUtil.i(logTag, "collectFlows onRemoteVideoUid $it")
                ZeusMicManager.syncMicVolume()
            }
        }
    }

    /**
     * Entry point for invites stored in interconnectLiveData. A cancel shows a toast and clears
     * the value. A real invite clears the value first, because LiveData hands its last value to
     * new observers, and a recreated view would otherwise handle the same invite again; the
     * observer ignores the null.
     */
    private fun handleRecieveLinkInviteUnicast(data: Lpfm2ClientInterconnect.ReceiveLinkInviteUnicast) {

        /**
         * 1、取消连麦申请
         * */
        if (data.cancel) {
            LogUtil.i(logTag, "收到取消邀请的广播")
            ToastUtil.showShortToast(AppContextHolder.getString(R.string.link_apply_refused_tip))
            ZeusRoom.interconnectLiveData.value = null
            return
        }

        // isVideo is only written to the log below; the permission request decides video from
        // ZeusHelper.mediaType instead.
        val isVideo: Boolean = when (data.mediaType) {
            0, 2 -> true
            else -> false
        }
        LogUtil.i(
            logTag,
            "handleRecieveLinkInviteUnicast isVideo:$isVideo liveMode：${ZeusHelper.mediaType} isApplying:${ZeusRoom.roomEnabledLiveData.value}"
        )
        ZeusRoom.interconnectLiveData.value = null

        // While the room is in apply mode, the invite is accepted through the permission flow
        // without showing the invite dialog.
        if (ZeusRoom.roomEnabledLiveData.value == true) {    //申请状态，直接自动同意来电邀请
            requestPermissionAndAccept(requireActivity(), data)
            return
        }

        // The dialog's accept callback runs the same permission flow with its auto flag, and its
        // refuse callback refuses the invite with that flag.
        LinkRecieveInviteDialog()
            .configure(
                data,
                ZeusRoom.microInfoLiveData.value,
                ZeusHelper.mediaType,
                { auto ->
                    LogUtil.i(
                        logTag,
                        "LinkRecieveInviteDialog acceptInvite callback,auto:$auto"
                    )
                    requestPermissionAndAccept(requireActivity(), data, auto)
                },
                { auto ->
                    LogUtil.i(
                        logTag,
                        "LinkRecieveInviteDialog refuseInvite callback,auto:$auto"
                    )
                    RoomConsole.refuseInvite(data, auto)
                }
            )
            .show(activity)
    }

    /**
     * Video is decided by the current ZeusHelper.mediaType being 2, not by the invite. The
     * callback is registered before the request so the result reaches it; onDestroyView
     * unregisters it. A cancel or a never-ask-again result refuses the invite with auto set to
     * true, and success accepts it through sendLinkInvite.
     */
    private fun requestPermissionAndAccept(
        activity: FragmentActivity,
        linkInviteInfo: Lpfm2ClientInterconnect.ReceiveLinkInviteUnicast,
        auto: Boolean = false
    ) {
        val isVideo = ZeusHelper.mediaType == 2
        PermissionDialogUtil.registerPermissionCallback2(activity, object :
            PermissionDialogUtil.Callback {

            override fun onCancel() {
                LogUtil.i(logTag, "permission onCancel")
                //用户取消了权限申请
                RoomConsole.refuseInvite(linkInviteInfo, true)
            }

            override fun onSuccess() {
                LogUtil.i(logTag, "permission onSuccess")
                RoomConsole.sendLinkInvite(linkInviteInfo, false, auto)
            }

            override fun onNeverAskAgain() {
                LogUtil.i(logTag, "permission onNeverAskAgain, refuseInvite")
                if (isVideo) {
                    //没有摄像头权限
                    PermissionDialogUtil.showCameraPermissionDialog(
                        activity
                    )
                } else {
                    //没有录音权限
                    PermissionDialogUtil.showAudioPermissionDialog(
                        activity
                    )
                }
                //Never ask again 了，自动拒绝
                RoomConsole.refuseInvite(linkInviteInfo, true)
            }
        })

        // Audio asks only for RECORD_AUDIO; video asks for CAMERA and RECORD_AUDIO together and
        // uses the camera title and explanation strings.
        var permissions: Array<String> = arrayOf("android.permission.RECORD_AUDIO")
        val content: Int
        val title: Int
        if (isVideo) {
            permissions = arrayOf("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
            content = R.string.camera_permission_explain
            title = R.string.camera_permission_titles
        } else {
            content = R.string.recording_permission_explain
            title = R.string.recording_permission_title
        }

        PermissionDialogUtil.requestPermissionWithTitles(
            requireActivity(), permissions,
            title = title, content = content
        )
    }

    private fun onApplyingChanged(it: Boolean?) {
        LogUtil.i(logTag, "observe isApplying $it")
        updateApplyLinkUi(false, 0)
    }

    /**
     * The pair holds the mute state and the link status read when the mute state changed; only a
     * LIVING status refreshes the apply button.
     */
    private fun onLinkingChanged(it: Pair<Boolean?, LinkStatus?>?) {
        LogUtil.i(logTag, "observe isLinking ${it?.second}")
        if (it?.second == LinkStatus.LIVING) {
            updateApplyLinkUi(false, 0)
        }
    }

    /**
     * If the room is not free for mic and the current user is not on a mic: apply mode opens the
     * apply list, a true mute state offers to leave (in a KTV room only after the song is
     * cancelled successfully), and otherwise a link application is sent. If the room is free for
     * mic or the user is on a mic, the apply dialog opens with from "2".
     */
    private fun handleApplyLinkClick() {
        if (ZeusHelper.isRoomFreeForMic().not() && !ZeusHelper.isSelfOnMic()) {
            if (ZeusRoom.roomEnabledLiveData.value.isTrue()) {//申请模式
                ServiceHub.getService(IHiido::class.java)?.sendEvent("20701", "0033")
                LinkApplyListDialog().show(activity)
            } else if (ZeusRoom.muteStateLiveData.value.isTrue()) {
                RoomReporter.reportPageView()

                if (ZeusRoom.businessType.isKtvRoom()) {
                    musicDataSource?.downMicrophoneCancelSong {
                        if (it) {
                            showRoomChatLeave()
                        }
                    }
                } else {
                    showRoomChatLeave()
                }

                ServiceHub.getService(IHiido::class.java)?.sendEvent("20701", "0035")
            } else {
                RoomConsole.applyLink(applyFrom = "1")
                ServiceHub.getService(IHiido::class.java)?.sendEvent("20701", "0032", "2")
            }
        } else {
            showApplyLinkDialog("2")
        }
    }

    private fun getSeatSpacing(): Float {
        return SeatListView.getSeatOffset(ZeusRoom.businessType)
    }

    /**
     * The button text is room_supmic when the room is free for mic, multiroom_ranknoone when the
     * mute state is true, otherwise the mic info title. ZeusHelper.isRoomFreeForMic is read twice,
     * once for isRoomFullMic and once for the text.
     */
    private fun updateApplyLinkUi(ignoreHeader: Boolean, applyPosition: Int) {
        val isRoomFullMic = ZeusHelper.isRoomFreeForMic()
        val isMic = ZeusHelper.isSelfOnMic()

        val content = if (ZeusHelper.isRoomFreeForMic()) {
            getString(R.string.room_supmic)

        } else if (ZeusRoom.muteStateLiveData.value.isTrue()) {
            getString(R.string.multiroom_ranknoone)

        } else {
            // let also runs on a null title, and TextUtils.isEmpty treats null as empty. A null or
            // "" title gives room_apply_female; a title "abc" gives "abc".
            ZeusRoom.microInfoLiveData.value?.title.let {
                if (TextUtils.isEmpty(it)) {
                    getString(R.string.room_apply_female)
                } else {
                    ZeusRoom.microInfoLiveData.value?.title ?: ""
                }
            }
        }

        val endIcon =
            if (ZeusRoom.businessType.isKtvRoom()) R.drawable.ic_ktv_apply else R.drawable.ic_seat

        linkView?.updateApplyLinkBtn(
            isRoomFullMic,
            isMic,
            ZeusRoom.roomEnabledLiveData.value,
            ZeusRoom.muteStateLiveData.value,
            ZeusRoom.roomDataLiveData.value?.allApplyCount,
            content,
            ZeusRoom.microInfoLiveData.value?.subTitle
        )
        // When the room is free for mic or the user is on a mic, the default UI always shows
        // room_supmic with no subtitle and not muted. Otherwise it shows the mute flag, the text
        // chosen above and the mic subtitle.
        if (isRoomFullMic || isMic) {
            linkView?.updateDefaultUI(
                false,
                getString(R.string.room_supmic),
                "",
                endIcon
            )
        } else {
            linkView?.updateDefaultUI(
                ZeusRoom.muteStateLiveData.value.isTrue(),
                content,
                ZeusRoom.microInfoLiveData.value?.subTitle ?: "",
                endIcon
            )
        }
    }

    /**
     * businessTypeLiveData is observed here to rebuild the seats, and again in setRoomInfoListener
     * to inform the view model; both observers run on each change once the link has started.
     */
    private fun initObserver() {
        LogUtil.i(logTag, "observe initObserver")
        ZeusRoom.businessTypeLiveData.observe(viewLifecycleOwner) { type ->
            LogUtil.i(logTag, "observe changeSeatType $type")
            updateSeatType(type)
        }

        ZeusRoom.interconnectLiveData.observe(viewLifecycleOwner) {
            it ?: return@observe
            handleRecieveLinkInviteUnicast(it)
        }

        ZeusRoom.roomEnabledLiveData.observe(viewLifecycleOwner) {
            onApplyingChanged(it)
        }

        // The pair is rebuilt only when the mute state emits. A change in linkStatusLiveData alone
        // does not reach onLinkingChanged through this mapping.
        ZeusRoom.muteStateLiveData.map { Pair(it, ZeusRoom.linkStatusLiveData.value) }.observe(viewLifecycleOwner) {
            onLinkingChanged(it)
        }

        ZeusRoom.roomDataLiveData.observe(viewLifecycleOwner) { roomData ->
            LogUtil.i(logTag, "observe linkRoomLiveData $roomData")
            updateApplyLinkUi(false, 0)
        }

        // A positive timestamp shows the ban dialog and finishes the activity from its callback; 0
        // or a negative value finishes the activity at once.
        ZeusRoom.durationLiveData.observe(viewLifecycleOwner) { timeStamp ->
            if (timeStamp > 0L) {
                roomDialogHelper.showBanDialog(timeStamp, requireContext()) {
                    activity?.finish()
                }
            } else {
                LogUtil.e(logTag, "timestamp is invalid. ts = $timeStamp")
                activity?.finish()
            }
        }

        ZeusRoom.roomTitleLiveData.observe(viewLifecycleOwner) {
            roomDialogHelper.showJoinRoomError(requireActivity(), it)
        }

        //监听连麦状态
        ZeusRoom.linkStatusLiveData.observe(viewLifecycleOwner) { linkStatus ->
            LogUtil.i(logTag, "observe linkStatusLiveData $linkStatus")
            linkView?.updateLinkStatus(linkStatus)
            
            // When link status becomes "LIVING" (linked successfully), set up observers once
            if (linkStatus == LinkStatus.LIVING && !linkStarted) {
                linkStarted = true
                setRoomInfoListener()
                setMicInfoListener()
            }
        }

        ZeusRoom.microInfoLiveData.observe(viewLifecycleOwner) {
            updateApplyLinkUi(false, 0)
        }

    }

    /**
     * Returns early when the seat list view or its seat list is missing. Only the anchor starts a
     * preview, and only into a VideoSeatView host seat while the media type is 2; the seat is then
     * marked as having had its first-frame callback.
     */
    private fun startAnchorPreview() {
        linkView?.findViewById<SeatListView>(R.id.seatListView)?.let {
            it.seatViewList ?: return
        } ?: return

        if (ZeusHelper.isAnchorInRoom()) {    //主播自己来开启本地预览
            linkView?.findViewById<SeatListView>(R.id.seatListView)?.getHostSeatView()?.let {
                // 只有视频麦位才需要视频，语音麦位关闭视频
                val isVideo = it is VideoSeatView && ZeusHelper.mediaType == 2
                LogUtil.i(
                    logTag,
                    "anchor start preview $isVideo liveMode:${ZeusHelper.mediaType} $it"
                )
                if (it is VideoSeatView && ZeusHelper.mediaType == 2) {
                    ThunderManager.startPreview(it.videoLayout)
                    it.isFirstFrameRenderCallbacked = true
                }
            } ?: run {
                LogUtil.i(logTag, "getHostSeatView null")
            }
        } else {
            LogUtil.i(logTag, "you are not Anchor,will not preview getHostSeatView")
        }
    }

    /**
     * 切换麦位类型时，Seat需要更换背景图
     */
    private fun updateSeatType(type: Int) {
        val bg = if (ZeusRoom.businessType.isKtvRoom()) R.drawable.bg_ktv else R.drawable.bg_room_type_video
        GlideUtilsKt.drawableToBitmap(activity, bg) { bitmap ->
            LogUtil.i(logTag, "drawableToBitmap $bitmap")
            // An activity that is gone by the time the bitmap callback runs leaves the seats
            // unchanged.
            if (activity != null) {
                val view = linkView
                view?.updateSeatType(ZeusRoom.businessType) { positions ->
                    updateSeatLayout(type)
                    updateSeatData()
                    publishVideoStatic(bitmap, positions)
                }
            } else {
                LogUtil.i(logTag, "getSeatTypeData has Destroy")
            }
        }
    }

    /**
     * 麦位头像右边的信息显示
     */
    private fun updateSeatRankInfo(targetUid: Long) {
        LogUtil.i(logTag, "updateSeatRankInfo $targetUid")
        //请求麦位列表下排名值
        val seatValueList =
            (linkView?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList ?: return)
                .filter {
                    it.userInfo != null
                }.map {
                    it.userInfo?.uid ?: 0L
                }.toLongArray()
        val uids = if (targetUid != -1L)seatValueList.plus(targetUid) else seatValueList
        revenueDataSource.updateUserRoomReceiveScoreByUids(uids)
    }

    /**
     * The seat list and its video layout are sized to the full real screen. The apply button's top
     * margin is the seat offset for the business type plus 62dp when ROOM_USERS_VISIBLE is
     * enabled, and plus 11dp for the two KTV types and in every other case.
     */
    private fun updateSeatLayout(businessType: Int) {
        linkView?.findViewById<SeatListView>(R.id.seatListView)
            .setSize(ScreenUtil.realWidth, ScreenUtil.realHeight)
        (linkView?.findViewById<SeatListView>(R.id.seatListView)?.getVideoLayout())
            .setSize(ScreenUtil.realWidth, ScreenUtil.realHeight)
        linkView?.findViewById<LinearLayout>(R.id.ll_apply_link)?.isVisible = true

        if (businessType == BusinessType.LIVE_ROOM_KTV_1_3.value || businessType == BusinessType.LIVE_ROOM_KTV_1_7.value) {
            linkView?.findViewById<LinearLayout>(R.id.ll_apply_link).setTopMarginPx(
                (getSeatSpacing() + ScreenUtil.dip2px(11)).toInt()
            )
        } else if (AppConfigV2.getBoolean(AppConfigKey.ROOM_USERS_VISIBLE)) {
            linkView?.findViewById<LinearLayout>(R.id.ll_apply_link).setTopMarginPx(
                (getSeatSpacing() + ScreenUtil.dip2px(62)).toInt()
            )
        } else {
            linkView?.findViewById<LinearLayout>(R.id.ll_apply_link).setTopMarginPx(
                (getSeatSpacing() + ScreenUtil.dip2px(11)).toInt()
            )
        }
    }

    /**
     * Every occupied remote seat (type 1, not the current user) is unsubscribed before the new
     * layout is published. addRemoteVideoAndStartPreview then subscribes them again, so remote
     * streams are bound to the new positions.
     */
    private fun publishVideoStatic(
        backgroundImgSnapshot: Bitmap?,
        list: ArrayList<VideoPositionWrapper>,
    ) {
        val micInfos = ZeusRoom.micStreamInfos
        if (micInfos != null) {
            for (info in micInfos) {
                if (info.type == 1 && info.userInfo.uid != IdGenerator.selfUid()) {
                    ThunderManager.areaViewModel.unsubscribeVideo(
                        ZeusSession.sid.toString(),
                        info.userInfo.uid.toString(),
                        info.position.uid
                    )
                }
            }
        }

        // The extra wrapper with position -1 covers the whole real screen and is passed along with
        // the bitmap and the video container.
        ThunderManager.areaViewModel.publishLayout(
            list,
            VideoPositionWrapper(-1, 0, 0, ScreenUtil.realWidth, ScreenUtil.realHeight),
            backgroundImgSnapshot,
            linkView?.findViewById<SeatListView>(R.id.seatListView)?.getVideoLayout()
        )
        ThunderManager.areaViewModel.setPublishPlayType(LivePublishPlayType.LIVE_PUBLISH_MULTI_INTERACT)
        startAnchorPreview()
        addRemoteVideoAndStartPreview()
    }

    private fun addRemoteVideoAndStartPreview() {
        previewJob?.cancel()
        // Launched in the activity's lifecycleScope, not the view's. An empty list is polled with
        // growing delays of 20, 30, 40 ms and so on; after three waits 90 ms have passed. A null
        // list skips the wait entirely.
        previewJob = activity?.lifecycleScope?.launch {
            var delayTime = 20L
            // 麦位信息为空列表时等待，为 null 时直接继续
            while (ZeusRoom.micStreamInfos?.isEmpty() == true) {
                delay(delayTime)
                delayTime += 10
                LogUtil.i(logTag, "waitFor micInfos")
            }
            startRemoteVideoPreview()
        }
    }

    /**
     * For each occupied entry (type 1), a remote user is subscribed at its seat position. The
     * current user's entry starts a preview in its own video seat when the media type is 0 or 2
     * and the position is within the seat count; a position beyond the count is only logged.
     */
    private fun startRemoteVideoPreview() {
        val seatViewList = linkView?.findViewById<SeatListView>(R.id.seatListView)
            ?.seatViewList ?: return
        val youAreAnchor = ZeusHelper.isAnchorInRoom()
        val infoSize = ZeusRoom.micStreamInfos?.size

        LogUtil.i(logTag,"addRemoteVideoAndStartPreview youAreAnchor:$youAreAnchor infoSize:$infoSize")

        ZeusRoom.micStreamInfos?.filter { !TextUtils.isEmpty(it.uid.toString()) && it.type == 1 }
            ?.forEach { micInfo ->
                LogUtil.i(logTag, "addRemoteVideoAndStartPreview micInfo$micInfo")
                if (micInfo.userInfo.uid != IdGenerator.selfUid()) {
                    LogUtil.i(logTag, "addMultiVideo uid${micInfo.userInfo?.uid}")
                    ThunderManager.areaViewModel.subscribeVideo(
                        ZeusSession.sid.toString(),
                        micInfo.userInfo?.uid.toString(), micInfo.position.uid
                    )
                    return@forEach
                }
                if (micInfo.position.uid <= seatViewList.size) {
                    val findIt = seatViewList[micInfo.position.uid - 1]

                    val isVideo =
                        arrayOf(0, 2).contains(micInfo.mediaType)

                    LogUtil.i(
                        logTag,
                        "seatViewList startPreview pos:${micInfo.position?.uid} checkMediaType:${isVideo} ${findIt}"
                    )
                    if (findIt is VideoSeatView && isVideo) {
                        ThunderManager.startPreview(findIt.videoLayout)
                    }
                    return@forEach
                }
                LogUtil.i(logTag, "seatViewList startPreview error size:${seatViewList.size}pos:${micInfo.position.uid}")
            } ?: LogUtil.i(logTag, "getMicInfos null")
    }

    /**
     * Each seat is filled from the mic info matching its index, or cleared when there is none.
     * Video is media type 0 or 2 and voice is 0 or 1, so mediaType 1 gives video off and voice on.
     * An empty seat gets both off and mic status 0.
     */
    private fun updateSeatData() {
        linkView?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.let {
            for (seatView in it) {
                LogUtil.i(
                    logTag,
                    "updateSeatData index${seatView.index} micInfos ${ZeusRoom.micStreamInfos}"
                )
                ZeusRoom.findMicStreamInfo(seatView.index)?.let {
                    seatView.updateData(it.userInfo.toUserInfo(), musicDataSource.currentSingerUid().value)
                    seatView.updateSeatStatus(seatView.index, it.mediaType == 0|| it.mediaType == 2,  it.mediaType == 0|| it.mediaType == 1, it.micStatus)
                }

                if (ZeusRoom.findMicStreamInfo(seatView.index) == null) {
                    seatView.updateData(
                        null.toUserInfo(),
                        musicDataSource.currentSingerUid().value
                    )
                    seatView.updateSeatStatus(seatView.index, false, false, 0)
                }

                // The click listener is assigned again on every call, replacing the one from the
                // previous rebuild.
                seatView.onSeatClickListener = (object : SeatView.OnSeatClickListener {
                    override fun onAccostClick(userInfo: GirgirUser.UserInfo?) {
                        userInfo?.apply {
                            LoadingDialogUtil.show(activity)
                            val roomUserInfoComponent = ZeusRoom.findRoomUserInfoComponent()
                            // The loading dialog shown above is dismissed in the callback; the
                            // seat icon shows the accosted state only when the call succeeds.
                            roomUserInfoComponent?.accostUser(this@apply, false) { isSuccess ->
                                LoadingDialogUtil.cancel(activity)
                                seatView.updateSeatIcon(
                                    if (isSuccess) R.drawable.ic_has_accost else R.drawable.ic_accost
                                )
                            }
                        }
                    }

                    override fun onGiftClick(userInfo: GirgirUser.UserInfo?) {

                        activity?.let {
                            revenueDataSource.showGift(it, userInfo)
                        }
                    }

                    // An empty seat opens the apply dialog for that seat index. The user's own
                    // seat opens the more-options dialog, and anyone else's seat opens their user
                    // card.
                    override fun onSeatClick(userInfo: GirgirUser.UserInfo?) {
                        if (userInfo == null) {
                            LogUtil.i(logTag, "点击空麦位")
                            showApplyLinkDialog("2", seatView.index)
                            return
                        }
                        if (userInfo.uid == IdGenerator.selfUid()) {
                            LogUtil.i(logTag, "点击麦位，麦位上是自己")
                            moreOptionDataSource.showMoreDialog()
                        } else {
                            //麦位是其他人
                            LogUtil.i(logTag, "点击麦位，麦位是别人，显示资料卡")
                            getZeusViewModel().showUserDialog(userInfo.uid, 1)
                        }

                    }
                })
            }
        }
    }

    private fun showRoomChatLeave() {
        roomDialogHelper.showLeaveDialog(requireContext()) {}
    }

    fun showApplyLinkDialog(from: String, applyPosition: Int? = 0) {
        roomDialogHelper
            .showApplyDialog(
                requireActivity(),
                from, applyPosition,
                ZeusRoom.roomDataLiveData.value?.allApplyCount ?: 0,
                revenueDataSource.applyNeedPayData.value.isTrue()
            )
    }

    /**
     * For the current user with a matching seat view: the preview starts for a video seat, the
     * seat is marked first-frame-rendered, takeMic reports the media type and mic status, and the
     * volume is synced. If the seat view is missing, none of this runs, takeMic included. For
     * another user, only a video subscription at the position is made.
     */
    private fun openVideo(position: Int, micInfo: Lpfm2ClientLiveroom.InterconnectInfo) {
        val remoteUid = micInfo.userInfo.uid
        val mediaType = micInfo.mediaType
        (if (IdGenerator.selfUid() == remoteUid) {
            //自己上了麦
            val seatView = linkView?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.getOrNull(position - 1)
            val isVideo = arrayOf(0, 2).contains(mediaType)
            LogUtil.i(
                logTag,
                "openVideo position$position rUId$remoteUid mediaType$mediaType $isVideo $seatView"
            )
            if (seatView != null) {
                if ((seatView is VideoSeatView) && isVideo) {
                    LogUtil.i(logTag, "openVideo startPreview ${position - 1}")
                    ThunderManager.startPreview(seatView.videoLayout)
                }
                seatView.updateFirstFrameRenderCallbacked(true)
                //自己上麦,开始告诉服务器自己的上麦状态
                LogUtil.i(logTag, "openVideo user take mic.")
                RoomConsole.takeMic(mediaType, micInfo.micStatus)

                ZeusMicManager.syncMicVolume()

                // Seat 1 shows the video shade when no other position holds an occupied entry; a
                // null mic info list gives false, so no shade. Any other seat turns apply mode
                // off.
                if (position == 1) {
                    LogUtil.i(logTag, "openVideo 开启预览")
                    val isAllOb =
                        ZeusRoom.micStreamInfos?.filter { it.position.uid != 1 && it.type == 1 }
                            ?.isEmpty() ?: false
                    if (isAllOb) {
                        LogUtil.i(logTag, "openVideo 位开启预览 且观众席位没人")
                        linkView?.findViewById<SeatListView>(R.id.seatListView)
                            ?.visibleVideoShadeLayout()
                    }
                } else {
                    ZeusRoom.roomEnabledLiveData.value = false
                    LogUtil.i(logTag, "openVideo 观众开启预览")
                }
            }
        } else {
            //别人上了麦
            LogUtil.i(
                logTag,
                "openVideo 订阅观众 sid${ZeusSession.sid} remoteUid$remoteUid position$position"
            )
            ThunderManager.areaViewModel.subscribeVideo(
                ZeusSession.sid.toString(),
                remoteUid.toString(), position
            )
        })
    }

    /**
     * Voice is media type 0 or 1, video is 0 or 2. The bottom mic icon follows the user stored on
     * the seat view, while ban handling follows the user ZeusRoom reports for the position, so the
     * two checks can disagree during a change.
     */
    private fun updateSeatMicStatus(position: Int, micStatus: Int, mediaType: Int, liveStatus: Boolean) {
        val voiceOpenStatus = arrayOf(0, 1).contains(mediaType)

        linkView?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.getOrNull(position - 1)
            ?.let {
                val videoOpen = arrayOf(0, 2).contains(mediaType)

                //更新自己的麦克风状态
                if (IdGenerator.selfUid() == it.userInfo?.uid) {
                    ZeusRoom.findBottomBtnComponent()?.updateMicIcon(voiceOpenStatus)
                }

                it.updateSeatStatus(position, videoOpen, voiceOpenStatus, micStatus)
            }

        val isSelf = IdGenerator.selfUid() == ZeusRoom.findMicStreamInfo(position)?.userInfo?.uid
        if (isSelf) {
            //更新自己的麦位状态
            handleSelfMicBanChange(micStatus, voiceOpenStatus, liveStatus, mediaType)
        }
    }

    /**
     * For the current user, the local preview stops, the video container is emptied, the seat data
     * is cleared and the mute state is posted as false, which reaches observers on a later
     * main-thread pass. For another user, the video is unsubscribed and the seat's follow observer
     * for that uid is removed.
     */
    fun closeVideo(position: Int, remoteUid: Long, mediaType: Int) {
        LogUtil.i(logTag, "closeVideo position$position remoteUid$remoteUid mediaType$mediaType")
        if (IdGenerator.selfUid() == remoteUid) {
            LiveSdkService.stopLocalPreview()
            linkView?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.getOrNull(position - 1)
                ?.let {
                    if (it is VideoSeatView) {
                        it.videoLayout.removeAllViews()
                    }
                    it.updateData(null)
                }
            ZeusRoom.muteStateLiveData.postValue(false)
            LogUtil.i(logTag, "closeVideo 停止预览 position$position")
        } else {
            ThunderManager.areaViewModel.unsubscribeVideo(
                ZeusSession.sid.toString(),
                remoteUid.toString(),
                position
            )
            linkView?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.getOrNull(position - 1)
                ?.let {
                    if (it is VideoSeatView) {
                        it.removeFollowObserve(remoteUid)
                    }
                }

            LogUtil.i(logTag, "closeVideo 取消订阅下麦的观众  position$position")
        }
    }

    /**
     * Ignored while the seat is not occupied. Status 1 switches the local media type to 2 when the
     * current type is 0 or 2, otherwise to 3; for example 0 becomes 2 and 1 becomes 3. Any other
     * status stops or resumes the local audio stream to match isMicOpen.
     */
    private fun handleSelfMicBanChange(audioControlStatus: Int, isMicOpen: Boolean, isConnectd: Boolean, mediaType: Int) {
        LogUtil.i(logTag,
            "handleSelfMicBanChange mediaType=$mediaType micOpen=$isMicOpen audioControlStatus = $audioControlStatus. liveStatus："+ isConnectd
        )
        if (!isConnectd) {
            LogUtil.i(logTag, "handleSelfMicBanChange ${IdGenerator.selfUid()} is disconnectd, ignored.")
            return
        }

        when (audioControlStatus) {
            1 -> { //被封麦
                if (mediaType == 2 || mediaType == 0) {
                    ZeusMicManager.changeLiveMediaType(2)
                } else {
                    ZeusMicManager.changeLiveMediaType(3)
                }
            }
            else -> {
                if (isMicOpen) {
                    ThunderManager.engine?.stopLocalAudioStream(false) //开麦
                } else {
                    ThunderManager.engine?.stopLocalAudioStream(true) //闭麦
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removing the handler and resetting linkStarted together lets the next view register each
        // listener exactly once when it first reaches LIVING.
        ZeusStreamManager.removeHandler(streamHandler)
        linkStarted = false

        linkView?.stopAllSvga()

        linkView?.removeAllViews()
        linkView = null
        PermissionDialogUtil.unregisterPermissionCallback()
    }
}
