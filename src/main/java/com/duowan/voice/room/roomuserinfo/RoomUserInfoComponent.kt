/*
 * Shows the room's mic-seat strip and the user-card, more-users and permission dialogs, and wires
 * their actions to the live SDK, IM and revenue services. initView builds a MicSeatView, positions
 * it for the current business type and calls observeData, which listens for business-type changes,
 * link-status changes and uid requests on zeusViewModel.mShowUserDialogFlow. Once the link status
 * is LIVING, channel users and the room title feed the seat view's user list and audience count.
 * Seat and more-users clicks go through showUserCard, whose card listener can open the permission
 * dialog, whose ban toggle reads and writes the shared bannedStatus live data. onDestroy detaches
 * the listeners of all four held views and dialogs before dropping them.
 */
package com.duowan.voice.room.roomuserinfo

import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.duowan.voice.commoncomponent.music.MusicDataSource
import com.duowan.voice.room.LiveBaseFragment
import com.duowan.voice.room.entity.RoomAccostConfig
import com.duowan.voice.room.operate.OpInviteToLink
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.room.roomrevenue.RoomRevenueDataSource
import com.duowan.voice.room.roomuserinfo.ui.MicSeatView
import com.duowan.voice.room.roomuserinfo.ui.MoreUserDialog
import com.duowan.voice.room.roomuserinfo.ui.usercard.PermissionOperateDialog
import com.duowan.voice.room.roomuserinfo.ui.usercard.UserCardDialog
import com.duowan.voice.room.roomuserinfo.ui.usercard.UserCardBuilder
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.utils.toUserInfo
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.profile.api.IUserService
import com.yy.hiidostatis.defs.obj.Property
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientUser
import tv.athena.live.ILiveCallback
import tv.athena.live.LiveCallback
import tv.athena.livesdk.LiveSdk
import tv.athena.util.AppContextHolder
import axis.ServiceHub
import app.crash.TryCatchUtils
import app.log.LogFacade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RoomUserInfoComponent : LiveBaseFragment() {

    private val logTag = "RoomUserInfoComponent"
    override fun getLogTag(): String {
        return logTag
    }

    /**
     * Full, unfiltered users from the last channel-list update; filterUsers reads it again after a
     * delay, so it has to stay the complete list rather than the on-mic subset.
     */
    private var channelUsers: ArrayList<GirgirUser.UserInfo>? = null
    /**
     * Last list passed to updateUserList, which is either the full channel list or the on-mic
     * subset from filterUsers.
     */
    private var userList: ArrayList<GirgirUser.UserInfo>? = null
    private var micSeatView: MicSeatView? = null
    private var moreUserDialog: MoreUserDialog? = null
    var userCardDialog: UserCardDialog? = null
    private var permissionDialog: PermissionOperateDialog? = null

    /**
     * Activity-scoped view models, so this fragment uses the same MusicDataSource and
     * RoomRevenueDataSource instances as other fragments of the host activity.
     */
    private val musicDataSource by activityViewModels<MusicDataSource>()

    private val revenueDataSource by activityViewModels<RoomRevenueDataSource>()

    override fun initData() {
    }

    /**
     * Listeners are cleared before the references are dropped, so a dialog or seat view still
     * showing cannot call back into this fragment after it is destroyed.
     */
    override fun onDestroy() {
        moreUserDialog?.setListener(null)
        moreUserDialog = null
        userCardDialog?.listener = null
        userCardDialog = null
        permissionDialog?.setCallbacks(null)
        permissionDialog = null
        micSeatView?.setListener(null)
        micSeatView = null
        super.onDestroy()
    }

    /**
     * Does nothing when no activity is attached: the seat view, its layout and every observer are
     * set up only inside this block.
     */
    override fun initView() {
        LogFacade.info(logTag, "initViews")
        activity?.let {
            micSeatView = MicSeatView(it).apply {
                switchVisibility(ZeusRoom.getBusinessType().isKtvRoom())
            }
            val root = rootView
            if (root is ViewGroup) {
                // The seat view is attached only when rootView is a ViewGroup; otherwise it is
                // created and configured but never shown.
                root.addView(micSeatView)
            }
            micSeatView?.setListener(micSeatListener)
            // Starts the audience count at 0 until the first room-title update arrives through
            // onUserCountChanged.
            micSeatView?.updatePopularity(
                AppContextHolder.sAppContext
                    .getString(R.string.room_audience_count, "0")
            )
            updateSeatLayout()
            observeData()
        }
    }

    /**
     * Parses the room title as the total user count and shows only the users not on a mic stream
     * as audience. A non-numeric title makes toInt throw inside the tryCatch block before
     * updatePopularity runs, so the previous count stays on screen.
     */
    private fun onUserCountChanged(roomTitle: String) {
        LogFacade.info(logTag, "observeUserCount $roomTitle")
        TryCatchUtils.tryCatch({
            val count = roomTitle.toInt()
            // Counts only mic stream entries that have a user, so empty seats do not reduce the
            // audience number; a null stream list counts as 0.
            val onlines = ZeusRoom.getMicStreamInfos()
                ?.filter { it.user != null }?.size ?: 0
                // Clamped at 0: a title of "12" with 3 occupied streams gives 9, while "2" with 3
                // occupied streams gives 0 instead of -1.
                val guestCount = (count - onlines).let { if (it < 0) 0 else it }
                // Caps the label at two digits: 99 shows as "99", while 100 or 150 show as "99+".
                val guestCountStr = if (guestCount >= 100) "99+" else guestCount.toString()
                micSeatView?.updatePopularity(getString(R.string.room_audience_count, guestCountStr))
            })
        }

        /**
         * KTV and other business types use different top margins, so the layout is recomputed
         * before the seat view gets the new type.
         */
        private fun onSeatTypeChanged(seatType: Int?) {
            LogFacade.info(
                logTag,
                "change seat type $seatType ${ZeusRoom.getBusinessType()}"
            )
            updateSeatLayout()
            micSeatView?.updateSeatType(ZeusRoom.getBusinessType())
        }

        /**
         * Channel users and the room title are observed only after the link reaches LIVING; before
         * that the seat view keeps its initial empty list and "0" count.
         */
        private fun onLinkStatusChanged(linkStatus: LinkStatus) {
            micSeatView?.updateByLinkStatus(linkStatus)
            if (linkStatus == LinkStatus.LIVING) {
                zeusViewModel.channelList.observe(viewLifecycleOwner) {
                    onChannelUsersChanged(it)
                }
                zeusViewModel.mRoomTitle.observe(viewLifecycleOwner) {
                    onUserCountChanged(it)
                }
            }
        }

        /**
         * Users whose toUserInfo result is null are dropped; a null list leaves channelUsers null,
         * which updateUserList stores without touching any view.
         */
        private fun onChannelUsersChanged(channelUsersMap: List<Lpfm2ClientChannel.ChannelUserInfo>?) {
            channelUsers = channelUsersMap?.mapNotNullTo(ArrayList()) { it.user.toUserInfo() }
            LogFacade.info(
                logTag,
                "observeChannelUsers ${channelUsers?.size}"
            )
            updateUserList(channelUsers)
        }

        /**
         * Keeps only the channelUsers entries for which ZeusRoom.isUserOnMic is true at the time
         * of the call and pushes that subset to the views; nothing happens while channelUsers is
         * null.
         */
        private fun filterUsers() {
            LogFacade.info(logTag, "filterList ${channelUsers?.size}")
            channelUsers?.let {
                val filter = it.filter { ZeusRoom.isUserOnMic(it.uid) }
                updateUserList(ArrayList(filter))
            }
        }

        /**
         * The dialog flow is collected in the fragment's lifecycleScope, while the two live-data
         * observers are tied to viewLifecycleOwner.
         */
        override fun observeData() {
            lifecycleScope.launch {
                zeusViewModel.mShowUserDialogFlow.collect {
                    // Only positive uids open a card, so emissions whose first value is 0 or
                    // negative are ignored.
                    if (it.first > 0) {
                        showUserCard(it.first, it.second)
                    }
                }
            }
            ZeusRoom.bizTypeLiveData.observe(viewLifecycleOwner) {
                onSeatTypeChanged(it)
            }
            ZeusRoom.linkStatus.observe(viewLifecycleOwner) {
                onLinkStatusChanged(it)
            }
        }

        /**
         * Runs only while attached to an activity, since the margin depends on screen and
         * status-bar measurements.
         */
        private fun updateSeatLayout() {
            // 音乐房布局
            if (activity != null) {
                if (ZeusRoom.getBusinessType().isKtvRoom()) {
                    val top = ScreenUtils.getRealWidthPercent(0.15277778f) +
                        ScreenUtils.getStatusBarHeightFromContext(AppManager.getAppContext())
                    // For KTV rooms the top margin is the sum of two width-percentage values and
                    // the status-bar height, converted to Float for setTopMarginPx.
                    ViewLayoutUtils.setTopMarginPx(micSeatView, (top + ScreenUtils.getRealWidthPercent(0.60555553f)).toFloat())
                } else {
                    val seatSpace = ZeusHelper.getSeatListSpacing()
                    // Other room types place the strip 11dp below the seat-list spacing reported
                    // by ZeusHelper.
                    ViewLayoutUtils.setTopMarginPx(micSeatView, seatSpace + ScreenUtils.dip2px(11))
                }
            }
        }

        /**
         * Builds the card data from current room state and shows it at once, then loads the user's
         * profile, which loadUserInfo pushes into the card when it arrives. The default hiidoType
         * of 0 is used by toUserCard.
         */
        fun showUserCard(it: Long, hiidoType: Int = 0) {
            LogFacade.info(logTag, "showUserCard:$it hiidoType:$hiidoType $activity")
            val data = UserCardBuilder().apply {
                targetUid = it
                hiidoEnterType = hiidoType.toString()
                targetUserIsAnchor = isRoomOwner(it)
                targetUserIsOnMicSeat = ZeusRoom.isUserOnMic(it)
                // 取最后一个匹配的麦位序号，没有匹配时为 -1
                var micSeatIndex = -1
                // Every matching stream overwrites micSeatIndex, so the last match wins: a uid
                // found at seats 2 and 5 gives 5, and a uid on no seat gives -1.
                ZeusRoom.getMicStreamInfos()?.filter { it?.user?.uid == targetUid }
                    ?.forEach { micSeatIndex = it.seat.index }
                seatPos = micSeatIndex
                liveBizType = ZeusRoom.getBusinessType().value
                isAdmin = ZeusHelper.isRoomFreeForMic()
                isSelfAnchor = ZeusHelper.isSelfAdminOrHost()
            }

            activity?.let { act ->
                LogFacade.info(logTag, "getActivity $act")
                // The old card's listener is cleared before replacement, so only the newest card
                // can send actions back to this fragment.
                userCardDialog?.listener = null
                userCardDialog = UserCardDialog.create2(data)
                userCardDialog?.listener = userCardListener
                userCardDialog?.show(act)
            }

            // Runs even without an activity; the callback then drops the result because its
            // activity check fails.
            loadUserInfo(it)
        }

        private fun loadUserInfo(uid: Long) {
            LogFacade.info(logTag, "getUserInfo $uid")
            ServiceHub.getService(IUserService::class.java)?.getUserInfo(
                uid,
                object : IDataCallback<GirgirUser.UserInfo> {
                    override fun onDataLoaded(data: GirgirUser.UserInfo) {
                        LogFacade.info(logTag, "uid = " + data.uid + ", olduid = " + uid)
                        // A reply for a different uid is ignored, so a slow response for an
                        // earlier card cannot overwrite a newer card's user info.
                        if (data.uid == uid && activity != null) {
                            userCardDialog?.onUserInfoChanged(data)
                        }
                    }

                    // Failures are only logged; the card keeps the fields from UserCardBuilder.
                    override fun onDataNotAvailable(i: Int, str: String) {
                        LogFacade.info(logTag, "dataNotAvailable errorcode = $i,desc = $str")
                    }
                }
            )
        }

        private fun updateUserList(userList: ArrayList<GirgirUser.UserInfo>?) {
            LogFacade.info(
                logTag,
                "updateUserList: ${userList?.size}"
            )
            // The field is updated even for null, while the views are refreshed only for a
            // non-null list.
            this.userList = userList
            if (userList != null) {
                micSeatView?.updateChannelUsersData(userList)
                // The more-users dialog gets the new list only while it is added; a closed dialog
                // receives no update.
                if (moreUserDialog?.isAdded == true) {
                    moreUserDialog?.updateUserList(userList)
                }
            }
        }

        /**
         * 延迟 2S 后按麦上状态重新过滤用户列表
         */
        fun onMicLiveStatusChange() {
            // Waits two seconds so mic state can settle, then filters channelUsers as it is at
            // that point, not as it was when this was called.
            LogFacade.info(logTag, "onMicLiveStatusChange ${channelUsers?.size}")
            // Launched in the activity's lifecycleScope rather than the fragment's, so the delayed
            // filter is tied to the activity's lifecycle; filterUsers switches back to Main
            // because it updates views.
            activity?.lifecycleScope?.launch(Dispatchers.IO) {
                delay(2000)
                withContext(Dispatchers.Main) { filterUsers() }
            }
        }

        private val micSeatListener = object : MicSeatView.MicSeatViewListener {
            override fun onUserClick(uid: Long) {
                showUserCard(uid, 7)
            }

            override fun showMoreUserDialog() {
                LogFacade.info(logTag, "showMoreUserDialog")
                activity?.let { act ->
                    zeusViewModel.releaseRoom()
                    val property = Property().apply {
                        putString("key4", ZeusHelper.getUserRoleTypeInRoom())
                        putString("key9", ZeusRoom.getBusinessType().value.toString())
                    }
                    ServiceHub.getService(IHiido::class.java)?.sendEvent("20704", "0001", property)
                    // The more-users dialog is created once and reused; its listener is set again
                    // on every show because onDestroy clears it.
                    if (moreUserDialog == null) {
                        moreUserDialog = MoreUserDialog()
                    }
                    moreUserDialog?.setListener(moreUserListener)
                    moreUserDialog?.show(act)
                }
            }
        }

        private val moreUserListener = object : MoreUserDialog.MoreUserDialogListener {
            override fun showUserCardDialog(uid: Long, hiidoEnterType: Int) {
                showUserCard(uid, hiidoEnterType)
            }
        }

        /**
         * Callbacks for PermissionOperateDialog. They read bannedStatus when called, so its later
         * declaration does not matter.
         */
        private val operateListener = object : PermissionOperateDialog.OperateListener {
            override fun bannerOperate(uid: Long) {
                // Does nothing until isUserTextDisabled has reported a value; otherwise it sends
                // the opposite of the current state.
                val bannedValue = bannedStatus.value ?: return
                LiveSdk.instance.getRepo().setUserTextDisabled(
                    ZeusSession.getSid().toString(),
                    uid,
                    !bannedValue, object : LiveCallback {
                        override fun onSuccess() {
                            // Flips the shared state only after the SDK reports success, then
                            // toasts the new state: ban success when it became true, unban success
                            // when it became false.
                            bannedStatus.value = !bannedValue
                            val value = bannedStatus.value ?: false
                            ToastUtils.showShortToast(
                                if (value) AppContextHolder.sAppContext
                                    .getString(R.string.room_ban_success) else
                                    AppContextHolder.sAppContext
                                        .getString(R.string.room_unban_success)
                            )
                        }

                        override fun onFailed() {
                        }
                    }
                )
            }

            override fun kickUser(
                uid: Long,
                interval: Int,
                reason: String,
                callback: LiveCallback?
            ) {
                // Reports success to the optional callback only when the response result code is
                // 0; any other code and an unavailable response both report failure.
                LiveSdk.instance.getRepo().kickUser(
                    ZeusSession.getSid().toString(),
                    longArrayOf(uid),
                    interval,
                    reason,
                    object : ILiveCallback<Lpfm2ClientChannel.KickUserResp> {
                        override fun onDataLoaded(data: Lpfm2ClientChannel.KickUserResp) {
                            if (data.result.code
                                == 0) {
                                callback?.onSuccess()
                            } else {
                                callback?.onFailed()
                            }
                        }

                        override fun onDataNotAvailable(code: Int, desc: String) {
                            callback?.onFailed()
                        }
                    })
            }

            override fun getMeIsAdmin(): Boolean {
                return ZeusHelper.isRoomFreeForMic() || ZeusHelper.isSelfOnMic()
            }

            override fun getIsAdminOrOwner(uid: Long): Boolean {
                return ZeusHelper.isUidInMicList(uid)
            }

            override fun observerBannedStatus(owner: LifecycleOwner, observer: Observer<Boolean>) {
                bannedStatus.observe(owner, observer)
            }
        }

        /**
         * Shared ban state for the user in the permission dialog; showPermissionOperateDialog
         * fills it from isUserTextDisabled and bannerOperate flips it.
         */
        private var bannedStatus = SafeLiveData<Boolean>()

        /**
         * Actions from the user card. Each card gets this same listener object from showUserCard.
         */
        private val userCardListener = object : UserCardDialog.UserCardActionListener {
            override fun closeLink(uid: Long) {
                // KTV rooms close the link through the music data source; every other room type
                // goes through RoomConsole.
                if (ZeusRoom.getBusinessType().isKtvRoom()) {
                    musicDataSource.drivingCloseLink(uid)
                } else {
                    RoomConsole.closeLink(uid)
                }
            }

            override fun inviteToLink(uid: Long) {
                OpInviteToLink.inviteToLink(
                    uid,
                    1,
                    isFree = revenueDataSource.applyNeedPayData?.value == false
                )
            }

            override fun showGift(uid: Long, userInfo: GirgirUser.UserInfo?) {
                LogFacade.info(logTag, "showGift $uid $userInfo")
                // A uid of 0 opens no gift panel.
                if (uid == 0L) {
                    return
                }

                //当用户点赠送礼物时。优先使用userCard里的用户数据。
                if (null != userInfo) {
                    revenueDataSource.showGift(requireActivity(), userInfo)
                    return
                }

                // Without card user info, a loading dialog is shown while the user is fetched off
                // the main thread.
                LoadingDialogUtil.showLoading(activity)
                //如果userCard中未包含送礼用户。需要单独通过uid获取用户详细信息
                val act = activity ?: return
                // The view model and activity are captured before launching, so the coroutine does
                // not reach back through the fragment after the IO call.
                val dataSource = revenueDataSource
                act.lifecycleScope.launch(Dispatchers.IO) {
                    val list = ServiceHub.getService(IUserService::class.java)?.getUserInfosSuspend(longArrayOf(uid))
                    withContext(Dispatchers.Main) {
                        LoadingDialogUtil.hideLoading(act)

                        // Only the first returned user is used; a null or empty result just hides
                        // the loading dialog.
                        list?.takeIf { it.isNotEmpty() }?.let {
                            dataSource.showGift(act, it[0])
                        }
                    }
                }
            }

            override fun toUserCard(uid: Long) {
                showUserCard(uid)
            }

            override fun showPermissionOperateDialog(uid: Long) {
                activity?.let { it ->
                    val isOwner = isRoomOwner(uid)
                    // The previous dialog's callbacks are cleared so only the new dialog drives
                    // bannedStatus and kicks.
                    permissionDialog?.setCallbacks(null)
                    permissionDialog = PermissionOperateDialog()
                        .setParams(uid, ZeusRoom.getBusinessType(), ZeusSession.getSid(), ZeusHelper.getMediaType() == 2, isOwner)
                    // The kick lambda first asks musicDataSource.twiceKickUser whether to proceed;
                    // only when it passes true is the kick sent with reason "2", and the result is
                    // shown as a toast.
                    permissionDialog?.setCallbacks(operateListener) { uid, seconds ->
                        musicDataSource.twiceKickUser(uid) { canRun ->
                            if (canRun) {
                                operateListener.kickUser(uid, seconds, "2",
                                    object : LiveCallback {
                                        override fun onFailed() {
                                            ToastUtils.showToastRes(R.string.kick_user_failed)
                                        }
                                        override fun onSuccess() {
                                            ToastUtils.showToastRes(R.string.kick_user_success)
                                        }
                                    })
                            }
                        }

                    }
                    permissionDialog?.show(it)
                    // Queried after the dialog is shown; until it answers, bannedStatus keeps its
                    // previous value, and a failed query is ignored.
                    LiveSdk.instance.getRepo().isUserTextDisabled(
                        ZeusSession.getSid()
                            .toString(), uid, object : ILiveCallback<Lpfm2ClientChannel.IsUserTextDisabledResp>{
                        override fun onDataNotAvailable(code: Int, desc: String) {}

                        override fun onDataLoaded(data: Lpfm2ClientChannel.IsUserTextDisabledResp) {
                            bannedStatus.value = data.disabled
                        }
                    }

                    )

                    ServiceHub.getService(IFollowService::class.java)?.getBlockStatusData(uid)
                }
            }

            override fun updateUserAudioControlStatus(
                userId: Long,
                status: Int,
                callback: ILiveCallback<Lpfm2ClientInterconnect.UpdateAudioStatusResp>?
            ) {
                LiveSdk.instance.getRepo().updateAudioStatus(ZeusSession.getSid(), userId, status, callback)
            }

            // Forwards to the fragment's public accostUser.
            override fun _accostUser(userInfo: GirgirUser.UserInfo, isFromUserCard: Boolean, callback: ((Boolean) -> Unit)?) {
                this@RoomUserInfoComponent.accostUser(userInfo, isFromUserCard, callback)
            }

        }


        /**
         * Checks on IO whether an IM session with the user exists, then branches on Main. Without
         * a session it reads the accost config and sends either a gift or a random canned text,
         * then logs an event marked "2" or "4"; with a session it logs "3" or "5", reports success
         * and opens the chat.
         */
        fun accostUser(userInfo: GirgirUser.UserInfo, isFromUserCard: Boolean, callback: ((Boolean) -> Unit)?) {
            activity?.lifecycleScope?.launch(Dispatchers.IO) {
                val haveChatMsgWithTheUser = ServiceHub.getService(IIMChatService::class.java)?.haveSessionWithUid(userInfo.uid)
                withContext(Dispatchers.Main) {
                    // Only an explicit false takes the accost path; a missing IIMChatService
                    // yields null, which goes to the existing-session branch and invokes the
                    // callback with true.
                    if (haveChatMsgWithTheUser == false) {
                        //没有过聊天记录
                        AppConfigV2.getValue(AppConfigKey.ROOM_ACOOST_CONIFG, RoomAccostConfig::class.java)?.let { conifg ->
                            val accostNeedGift = if (userInfo.gender == 1) {
                                conifg.accostNeedGiftMale
                            } else {
                                conifg.accostNeedGiftFemale
                            }
                            LogFacade.info(logTag, "accostUser accostNeedGift$accostNeedGift")
                            if (accostNeedGift) {
                                ServiceHub.getService(IIMChatService::class.java)?.sendGiftMsg(
                                    requireActivity(),
                                    userInfo.uid,
                                    conifg.accostGiftId,
                                    conifg.accostGiftAmout,
                                    userInfo,
                                    callback = { result -> 
                                        LogFacade.info(logTag, "accostUser sendGiftMsg $result")
                                        callback?.invoke(result)
                                        if (result) {
                                            // The chat opens only when the gift message succeeds;
                                            // a failed gift just reports false.
                                            ServiceHub.getService(IIMChatService::class.java)?.toChat(requireActivity(), userInfo.uid, ChatFrom.ROOM)
                                        }
                                    }
                                )
                            } else {
                                ServiceHub.getService(IIMChatService::class.java)?.let { service ->
                                    val messages = if (userInfo.gender == 1) {
                                        conifg.accostMaleMessages.random()
                                    } else {
                                        conifg.accostFemaleMessages.random()
                                    }
                                    service.sendText(userInfo.uid, messages, callback= object : IDataCallback<Boolean> {
                                        override fun onDataLoaded(data: Boolean) {
                                            callback?.invoke(data)
                                            // After the text is delivered the chat opens whatever
                                            // Boolean was returned; only onDataNotAvailable
                                            // reports false without opening it.
                                            ServiceHub.getService(IIMChatService::class.java)?.toChat(requireActivity(), userInfo.uid, ChatFrom.ROOM)
                                        }

                                        override fun onDataNotAvailable(code: Int, desc: String) {
                                            callback?.invoke(false)
                                        }

                                    })
                                }
                            }
                            //打点需求
                            ServiceHub.getService(IHiido::class.java)?.sendEvent(
                                "54001",
                                "0014",
                                if (isFromUserCard) "2" else "4",
                            )
                        }
                    } else {
                        LogFacade.info(logTag, "accostUser haveSessionWithUid$haveChatMsgWithTheUser")
                        ServiceHub.getService(IHiido::class.java)?.sendEvent(
                            "54001",
                            "0014",
                            if (isFromUserCard) "3" else "5",
                        )
                        // An existing session skips sending anything and goes straight to the
                        // chat.
                        callback?.invoke(true)
                        ServiceHub.getService(IIMChatService::class.java)?.toChat(requireActivity(), userInfo.uid, ChatFrom.ROOM)
                    }

                }
            }
        }

        /**
         * False when room info or its owner is null, since null never equals a Long uid.
         */
        private fun isRoomOwner(uid: Long) =
            ZeusRoom.getRoomInfo()?.owner?.uid == uid

    }
