/*
 * Drives a voice room's "more options" button and the dialogs it opens: room settings, room mode,
 * lock, managers, banned list, beauty and stickers, sound and mic. initView observes ZeusRoom
 * LiveData (mute, manager list, publish notice, link status), and each change either re-evaluates
 * the button's visibility or fetches and posts the room notice. A button tap, or a true emission
 * from the data source's flow collected in initData, builds MoreOptionSettingDialog from a
 * snapshot of the current room and self state. Its listener then routes each option into room
 * commands (RoomConsole, LiveSdk) or into writes on the activity-scoped data sources. The three
 * dialog fields hold the dialog currently shown so that volume changes and onDestroy can reach it,
 * and optionDataSource.hasMuteRoomVolumeData is the shared mute flag read by the sound toggle and
 * the dialog.
 */
package com.duowan.voice.room.more

import android.media.AudioManager
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import auth.IdGenerator
import axis.ServiceHub
import com.duowan.voice.commoncomponent.music.MusicDataSource
import com.duowan.voice.room.LiveBaseFragment
import com.duowan.voice.room.RoomReporter
import com.duowan.voice.room.chat.view.viewholder.ChatStyleKey
import com.duowan.voice.room.more.settings.RoomManagersDialog
import com.duowan.voice.room.more.view.BannedListDialog
import com.duowan.voice.room.more.view.MoreOptionSettingDialog
import com.duowan.voice.room.more.view.RoomLockToggleDialog
import com.duowan.voice.room.more.view.RoomModeDialog
import com.duowan.voice.room.more.view.RoomSettingDialog
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.room.roominfo.RoomInfoDataSource
import com.duowan.voice.room.roomlink.RoomVolumeManager
import com.duowan.voice.room.roomrevenue.RoomRevenueDataSource
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.isNetworkConnected
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.click
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import ktv.KtvBizTypes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.LogFacade
import roomconfig.RoomConfigStore
import storage.AppStorage
import tv.athena.live.LiveCallback
import tv.athena.livesdk.LiveSdk

class MoreOptionComponent : LiveBaseFragment() {
    private var settingDialog: RoomSettingDialog? = null
    private var moreOptionDialog: MoreOptionSettingDialog? = null
    private var roomModeDialog: RoomModeDialog? = null
    private val logTag: String = "MoreOptionComponent"
    private val optionDataSource: MoreOptionDataSource by activityViewModels()
    private val roomInfoDataSource: RoomInfoDataSource by activityViewModels()
    private val musicDataSource: MusicDataSource by activityViewModels()
    private val revenueDataSource: RoomRevenueDataSource by activityViewModels()

    /**
     * Receives every option click from MoreOptionSettingDialog; it is attached in
     * showMoreOptionDialog and detached in onDestroy.
     */
    private val moreOptionListener = object : MoreOptionSettingDialog.MoreOptionClickListener {
        override fun showManagersDialog() {
            val activity = activity ?: return
            val dialog = RoomManagersDialog()
            dialog.show(activity)
            // The audience API is set once the shown dialog has its view (show only commits).
            activity.supportFragmentManager.executePendingTransactions()
            dialog.setAudienceApi(ZeusSession.sid)
        }

        override fun onBannedListClick() {
            LogFacade.info(logTag, "onBannedListClick")
            val activity = activity ?: return
            val dialog = BannedListDialog.newInstance(ZeusSession.sid)
            dialog.setListener(bannedListListener)
            dialog.show(activity)
        }

        override fun onBeautyClick() {
            LogFacade.info(logTag, "onBeautyClick")
            showBeautyStickerDialog()
        }

        override fun onCameraClick() {
            LogFacade.info(logTag, "onCameraClick")
            moreOptionDialog?.let {
                // The seated-audio check on the own uid is passed to the dialog before openMic
                // runs, so the dialog shows the state taken before the mic command.
                val isCameraOff = !ZeusHelper.isUidSeatedAudio(IdGenerator.uid)
                it.setCameraOn(isCameraOff)
            }
            RoomConsole.openMic()
            // The role report reads the seated-audio state again right after openMic, next to the
            // user's current role type.
            RoomReporter.reportRoleChange(ZeusHelper.isUidSeatedAudio(IdGenerator.uid), ZeusHelper.getUserRoleTypeInRoom())
        }

        override fun onSoundClick() {
            LogFacade.info(logTag, "onSoundClick")
            switchSound()
        }

        override fun onRoomSettingClick() {
            LogFacade.info(logTag, "onRoomSettingClick")
            showRoomSettingDialog()
        }

        override fun onModeChangeClick() {
            LogFacade.info(logTag, "onModeChangeClick")
            showRoomModeDialog()
        }


        override fun onRoomLockToggleClick() {
            LogFacade.info(logTag, "onRoomLockToggleClick")
            // A locked room gets the unlock confirmation and an unlocked one gets the password
            // setup dialog; in both cases the options dialog is closed.
            if (ZeusRoom.roomInfo?.roomDetail?.locked == true) {
                showUnlockRoomDialog()
                moreOptionDialog?.dismiss()
            } else {
                showSetupRoomPwdDialog()
                moreOptionDialog?.dismiss()
            }
        }

        override fun oprUserMic(targetLinkStatus: Boolean) {
            LogFacade.info(logTag, "oprUserMic targetLinkStatus $targetLinkStatus")
            // Joining picks the first seat whose user is null, in micStreamInfos order; with no
            // free seat the position stays at 1. For example, seats at pos 1 and 2 taken and pos 3
            // empty give applyLink(3). When micStreamInfos is null no link is requested, and only
            // the log line runs.
            if (targetLinkStatus) {
                var firstAvailablePos = 1
                val micInfoMap = ZeusRoom.micStreamInfos
                if (micInfoMap != null) {
                    for (mic in micInfoMap) {
                        if (mic.user == null) {
                            firstAvailablePos = mic.seat.pos
                            break
                        }
                    }
                    RoomConsole.applyLink(firstAvailablePos)
                }
                LogFacade.info(logTag, "firstAvailablePos = $firstAvailablePos \n micInfoMap $micInfoMap.")
            } else {
                RoomConsole.closeLink(IdGenerator.uid)
            }
        }

    }

    /**
     * Connects BannedListDialog to the mic API for unblocking and to the shared view model for
     * user cards.
     */
    private val bannedListListener =
        object : BannedListDialog.BannedListOptionClickListener {
            override fun unBlockUserSpeaker(uid: Long, resultCallback: ((Boolean) -> Unit)?) {
                // Unblocking calls blockUserSpeaker with false for this session; the dialog's
                // callback gets true on success and false on failure, and is skipped when it is
                // null.
                LiveSdk.instance.getMicApi().blockUserSpeaker(ZeusSession.sid.toString(), uid, false, object : LiveCallback {
                    override fun onSuccess() {
                        resultCallback?.invoke(true)
                    }

                    override fun onFailed() {
                        resultCallback?.invoke(false)
                    }

                })
            }

            override fun showUserCard(uid: Long, openFrom: Int) {
                zeusViewModel.showUserDialog(uid, openFrom)
            }


        }
    private val roomModeListener = object : RoomModeDialog.RoomModeClickListener {
        override fun onConfirmClick(targetLiveBzType: Int) {
            val currentValue = ZeusRoom.businessType
            LogFacade.info(logTag, "roomModeListener onConfirmClick targetLiveBzType $targetLiveBzType current:${currentValue.value}")
            roomModeDialog?.dismiss()
            // The dialog is dismissed before the check, so confirming the current mode closes it
            // without sending a request.
            if (currentValue.value == targetLiveBzType) {
                LogFacade.info(logTag, "liveBzType not change, return")
                return
            }
            RoomConsole.requestSeatType(targetLiveBzType, true)
        }
    }
    private val roomSettingListener = object : RoomSettingDialog.RoomSettingClickListener {
        override fun onConfirmClick(
            roomTitle: String,
            roomNotice: String,
            isUpFree: Boolean,
            autoUpMic: Boolean,
            isUpFreeSeat: Boolean,
            targetLiveBzType: Int
        ) {
            val currentBzType = ZeusRoom.businessType
            LogFacade.info(logTag, "isUpFree: $isUpFree autoUpMic: $autoUpMic roomTitle: $roomTitle roomNotice: $roomNotice businessType: ${currentBzType.value}")
            // KTV rooms change mode only through switchKtvMode, after isLiveBzTypeValid passes;
            // any other room ignores targetLiveBzType and requests seat type 2 when isUpFreeSeat
            // is set, else 1.
            if (currentBzType.isKtvRoom()) {
                if (isLiveBzTypeValid(targetLiveBzType)) {
                    // 可以直接切换
                    switchKtvMode(targetLiveBzType)
                } else {
                    ToastUtils.showToastRes(R.string.ktv_mode_change_tips)
                }
            } else {
                RoomConsole.requestSeatType(if (isUpFreeSeat) 2 else 1)
            }
            // These saves run whether or not the mode change above was allowed, so a rejected KTV
            // switch still stores the title, notice, autoUpMic and pay switch.
            optionDataSource.setLocked(autoUpMic)
            // The new title is passed along with the current title and cover URL taken from
            // roomInfoDataSource.
            optionDataSource.setTitle(
                roomTitle,
                roomInfoDataSource.getTitle(),
                roomInfoDataSource.getCoverUrl()
            )
            optionDataSource.setNotice(roomNotice)
            revenueDataSource.saveApplyNeedPaySwitch(isUpFree)

            settingDialog?.dismiss()
        }
    }

    private fun showStickerPanel(activity: FragmentActivity) {
        // Stickers open only with a network connection; otherwise only the network error toast
        // appears.
        if (isNetworkConnected()) {
            LogFacade.info(logTag, "showStickerFragment")
            ServiceHub.get(IVideoBeautyService::class.java)
                ?.getStickerApi()
                ?.showStickerFragment(activity)

            val uid = IdGenerator.uid
            // After the panel is requested, a per-user flag is stored under a key built from the
            // uid, so each account on the device has its own flag.
            AppStorage.store.get()!!
                .putBoolean("${uid}sticker_preview_shown", true)
        } else {
            ToastUtils.showToastRes(R.string.network_error)
        }
    }

    private fun showBeautyPanel(activity: FragmentActivity) {
        ServiceHub.get(IVideoBeautyService::class.java)
            ?.getBeautyApi()
            ?.showBeautyFragment(activity)
    }

    private fun onLinkStatusChanged(linkStatus: LinkStatus?) {
        LogFacade.info(logTag, "linkStatus=${linkStatus}")
        when (linkStatus) {
            // Only LIVING fetches the notice; distinctUntilChanged in initView keeps a repeated
            // LIVING from fetching it again.
            LinkStatus.LIVING -> lifecycleScope.launch { optionDataSource.getNotice() }
            else -> {

            }
        }
    }

    /**
     * Posts the room notice into the chat as a local message, once per distinct content.
     */
    private fun onRoomNoticeChanged(roomNotice: Lpfm2ClientLivepublish.LivePublishStatus?) {
        roomNotice ?: return
        if (roomNotice.content.isBlank()) {
            return
        }
        // ZeusRoom.roomKey holds the last notice content posted here, so the same text arriving
        // again, for example after a re-fetch, is not posted twice.
        if (ZeusRoom.roomKey == roomNotice.content) {
            return
        }
        val content = roomNotice.content
        if (content.isNotEmpty()) {
            ZeusRoom.roomKey = content
            // The header string and message are built and sent on the IO dispatcher, with the text
            // color put into the extension map under ChatStyleKey.textColor.
            lifecycleScope.launch(Dispatchers.IO) {
                val noticeHeader =
                    AppContextHolder.getString(R.string.im_room_notice_header_text)
                val sendMsg = noticeHeader + "\n" + content
                val extension = HashMap<String, String>()
                extension[ChatStyleKey.textColor] = "#94FFC5"
                ZeusHelper.sendSelfMessage(10, sendMsg, extension)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are cleared before the references are dropped, so a dialog that is still open
        // no longer calls into this fragment.
        moreOptionDialog?.setListener(null)
        settingDialog?.setClickListener(null)
        roomModeDialog?.setClickListener(null)
        moreOptionDialog = null
        settingDialog = null
        roomModeDialog = null
    }

    private fun showRoomModeDialog() {
        val activity = activity ?: return
        val typeList = roomInfoDataSource.getRoomTypes().value
        roomModeDialog = RoomModeDialog()
        roomModeDialog?.setClickListener(roomModeListener)
        val finalRoomTypeList = mutableListOf<Int>()
        typeList?.let { finalRoomTypeList.addAll(it) }
        // For LIVE_ROOM_5 and LIVE_ROOM_7 the two KTV types are removed from the offered list; for
        // example [LIVE_ROOM_5, LIVE_ROOM_KTV_1_3] becomes [LIVE_ROOM_5]. A null type list gives
        // an empty list.
        when (ZeusRoom.businessType) {
            BusinessType.LIVE_ROOM_5, BusinessType.LIVE_ROOM_7 -> {
                finalRoomTypeList.remove(BusinessType.LIVE_ROOM_KTV_1_3.value)
                finalRoomTypeList.remove(BusinessType.LIVE_ROOM_KTV_1_7.value)
            }

            else -> {

            }
        }
        roomModeDialog?.setData(ZeusRoom.businessType.value, finalRoomTypeList)
        roomModeDialog?.show(activity)
    }

    private fun showSetupRoomPwdDialog() {
        val activity = activity ?: return
        val dialog = RoomLockToggleDialog()
        dialog.setMode(RoomLockToggleDialog.MODE_UPDATE)
        dialog.setRoomId(ZeusSession.sid)
        // The dialog closes with a success toast only when the callback's password is non-empty;
        // an empty result leaves it open.
        dialog.setCallback { pd ->
            if (!TextUtils.isEmpty(pd)) {
                ToastUtils.showShortToast(AppContextHolder.getString(R.string.room_password_setup_suc))
                dialog.dismiss()
            }
        }
        dialog.show(activity)
    }

    /**
     * Shows the more button when the own uid is in the mic list or muteLiveData is true, and hides
     * it otherwise; both LiveData observers call this.
     */
    private fun updateMoreButton() {
        val isAdminOrOwner = ZeusHelper.isUidInMicList(IdGenerator.uid)
        val isLinking = ZeusRoom.muteLiveData.value ?: false
        LogFacade.info(logTag, "isAdminOrOwner=$isAdminOrOwner isLinking=${isLinking}")
        if (isAdminOrOwner || isLinking) {
            // The click handler is set again on each show because moreButtonView is looked up
            // fresh every time.
            moreButtonView?.click {
                showMoreOptionDialog()
            }
            moreButtonView?.show()
        } else {
            moreButtonView?.hide()
        }
    }

    /**
     * Looked up from the bottom button component on every access, so it is null whenever that
     * component or the view is not found.
     */
    val moreButtonView: View? get() = ZeusRoom.findBottomBtnComponent()?.findBtnView(R.id.tv_more_option)


    private fun showUnlockRoomDialog() {
        val activity = activity ?: return
        CommonDialog.Builder()
            .content(
                AppContextHolder
                    .getString(R.string.unlock_room_dialog_content)
            )
            .cancel(AppContextHolder.getString(R.string.cancel))
            .confirmText(AppContextHolder.getString(R.string.confirm))
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    // Unlocking runs only after the user confirms; cancel just closes the dialog.
                    optionDataSource.unlockRoom()
                }
            })
            .build().show(activity)
    }

    override fun setupViews() {
        super.setupViews()
        // Volume updates are tied to the view lifecycle and drive the shared mute flag through
        // handleVolumeChange.
        RoomVolumeManager.observeVolume(viewLifecycleOwner) {
            handleVolumeChange(it)
        }
    }

    /**
     * 切换KTV模式
     */
    private fun switchKtvMode(liveBzType: Int) {
        LogFacade.info(logTag, "switchKtvMode liveBzType $liveBzType.")
        // The target type is stored in RoomConfigStore before the seat type request is sent.
        RoomConfigStore.setLiveBzType(liveBzType)
        RoomConsole.requestSeatType(liveBzType, true)
    }

    override fun initView() {
        // These three observers are registered only while an activity is attached, but the link
        // status observer below is always registered.
        activity?.let {
            ZeusRoom.muteLiveData.observe(viewLifecycleOwner, ::onLinkingChanged)
            ZeusRoom.managerInfosLiveData.observe(viewLifecycleOwner, ::onMicListChanged)
            ZeusRoom.publishLiveData.observe(viewLifecycleOwner, ::onRoomNoticeChanged)
        }
        LogFacade.info(logTag, "initViews")
        ZeusRoom.linkStatus
            .distinctUntilChanged()
            .observe(viewLifecycleOwner) { onLinkStatusChanged(it) }
    }

    private fun onLinkingChanged(linking: Boolean?) {
        updateMoreButton()
    }

    private fun onMicListChanged(micInfoMap: List<*>?) {
        updateMoreButton()
    }

    private fun showMoreOptionDialog() {
        val activity = activity ?: return
        moreOptionDialog = MoreOptionSettingDialog()
        // Each opening builds a new dialog from a snapshot of the state at that moment, and
        // afterwards only setSoundOn from handleVolumeChange updates it.
        val isLocked = ZeusRoom.roomInfo?.roomDetail?.locked ?: false
        val isFreeRoom = ZeusHelper.isRoomFreeForMic()
        val isRoomOn = ZeusHelper.isSelfOnMic()
        val hasMangerAuthority = ZeusHelper.isSelfAdminOrHost()
        val onAudioMic = ZeusHelper.isUidSeatedAudio(IdGenerator.uid)
        val onVideoMic = ZeusHelper.isUidSeatedVideo(IdGenerator.uid)
        val isLinking = ZeusRoom.muteLiveData.value ?: false
        val selfMediaType = ZeusHelper.getSelfMediaType()
        moreOptionDialog?.setData(
            isLocked = isLocked,
            isFreeRoom = isFreeRoom,
            isRoomOn = isRoomOn,
            hasMangerAuthority = hasMangerAuthority,
            businessType = ZeusRoom.businessType,
            isOnMic = onAudioMic,
            isOnBroadcast = onVideoMic,
            isSoundOn = !optionDataSource.hasMuteRoomVolumeData,
            isOnBySdk = isLinking,
            selfMediaType = selfMediaType
        )

        // The listener is attached before show, so clicks from the first frame reach
        // moreOptionListener.
        moreOptionDialog?.setListener(moreOptionListener)?.show(activity)
        ServiceHub.get(IHiido::class.java)
            ?.sendEvent("21602", "0003")
    }

    private fun showRoomSettingDialog() {
        val fragmentActivity = this.activity ?: return
        // The loading dialog covers the IO fetch and is hidden on the main thread just before the
        // settings dialog is shown.
        LoadingDialogUtil.show(fragmentActivity)
        // This coroutine runs in the activity's lifecycle scope, not the fragment's.
        fragmentActivity.lifecycleScope.launch(Dispatchers.IO) {
            // getNotice runs before the notice is read from publishLiveData; an absent notice
            // becomes an empty string.
            optionDataSource.getNotice()
            val roomTitle: String = roomInfoDataSource.getTitle()
            val roomNotice: String = ZeusRoom.publishLiveData.value?.content ?: ""
            val isQuickJoinMic = ZeusHelper.isQuickJoinOpen()

            LogFacade.info(logTag, "roomTitle:${roomTitle} roomNotice:${roomNotice} isQuickJoin:${isQuickJoinMic}")
            withContext(Dispatchers.Main) {
                LoadingDialogUtil.hide(fragmentActivity)
                settingDialog = RoomSettingDialog()
                settingDialog?.setClickListener(roomSettingListener)
                settingDialog?.setData(
                    roomTitle = roomTitle,
                    notice = roomNotice,
                    isUpFree = isTrue(revenueDataSource.applyNeedPayData.value),
                    isQuickJoinMic = isQuickJoinMic,
                    showFreeAutoUpMicSetting = ZeusHelper.getSelfMediaType() == 2,
                    businessType = ZeusRoom.businessType,
                    roomTypeSelected = ZeusRoom.roomInfo?.roomDetail?.liveBzType ?: 1,
                    managerMicIds = ZeusRoom.getManagerRoleIds()
                )
                settingDialog?.show(fragmentActivity)
            }
        }
    }

    private fun showBeautyStickerDialog() {
        val activity = activity
        // The beauty and sticker chooser needs an activity, but the two reports below are sent
        // even when there is none.
        if (activity != null) {
            CommonBottomDialog.Builder(activity)
                .addItem(activity.getString(R.string.beauty_setting)) {
                    showBeautyPanel(activity)
                }
                .addItem(activity.getString(R.string.sticker_setting)) {
                    showStickerPanel(activity)
                }
                .build().show()
        }
        RoomReporter.reportBeautyPreview("4")
        ServiceHub.get(IHiido::class.java)
            ?.sendEvent("20701", "0017")
    }

    /**
     * Decides whether a KTV room may switch to targetBzType directly: false only if both types
     * pass the KtvBizTypes checks, more than four users are seated, and some seat at list index 4
     * or later holds a user.
     */
    private fun isLiveBzTypeValid(targetBzType: Int): Boolean {
        val currentBzType = ZeusRoom.roomInfo?.roomDetail?.liveBzType ?: 0
        val onMicUserCount =
            ZeusRoom.micStreamInfos?.count { it.user != null } ?: 0
        LogFacade.info(logTag, "isLiveBzTypeValid onMicUserCount $onMicUserCount targetBzType $targetBzType, currentBzType $currentBzType.")
        // Example: five users seated at indexes 0 to 4 give a count of 5; index 4 is occupied, so
        // the result is false and the settings listener shows the mode change tip instead. With
        // four or fewer seated users the result is always true.
        if (KtvBizTypes.isSupportedTarget(targetBzType)
            && KtvBizTypes.isSupportedCurrent(currentBzType)
            && onMicUserCount > 4
        ) {
            ZeusRoom.micStreamInfos?.forEachIndexed { index, micStreamInfo ->
                if (index > 3 && micStreamInfo.user != null) {
                    LogFacade.info(logTag, "position $index has user ${micStreamInfo.user?.uid ?: 0L}, can not change ktv room mode directly.")
                    return false
                }
            }
        }
        return true
    }

    private fun switchSound() {
        // While the user's own music round is active, sound cannot be turned off; turning it back
        // on is still allowed.
        val isRoundMusic = musicDataSource.isSelfMusicRoundData.value ?: false
        if (isRoundMusic && !optionDataSource.hasMuteRoomVolumeData) {
            ToastUtils.showToastRes(R.string.room_ktv_cannot_close_sound)
            return
        }
        LogFacade.info(logTag, "switchSound hasMuteRoomVolume:${optionDataSource.hasMuteRoomVolumeData}")
        // Unmuting sets the music stream to 50 and muting sets it to 0; the observed volume then
        // updates the shared flag through handleVolumeChange.
        if (optionDataSource.hasMuteRoomVolumeData) {
            RoomVolumeManager.setSystemVolume(AudioManager.STREAM_MUSIC, 50)
            ToastUtils.showToastRes(R.string.room_mute_off_success)
        } else {
            RoomVolumeManager.setSystemVolume(AudioManager.STREAM_MUSIC, 0)
            ToastUtils.showToastRes(R.string.room_mute_on_success)
        }
        ServiceHub.get(IHiido::class.java)?.sendEvent(
            "20701", "0027",
            if (optionDataSource.hasMuteRoomVolumeData) "1" else "2",
            if (isTrue(ZeusHelper.isSelfAdminOrHost())) {
                "1"
            } else {
                if (ZeusRoom.muteLiveData.value == true) "2" else "3"
            }
        )
    }


    private fun handleVolumeChange(systemMusicVolume: Int) {
        LogFacade.info(logTag, "handleVolumeChange $systemMusicVolume.")
        // Any music stream volume below 10 counts as muted; for example a volume of 5 sets the
        // flag and shows sound as off in an open options dialog, while 10 or more shows it as on.
        optionDataSource.hasMuteRoomVolumeData = systemMusicVolume < 10
        moreOptionDialog?.setSoundOn(!optionDataSource.hasMuteRoomVolumeData)
    }

    override fun initData() {
        lifecycleScope.launch {
            // Each true emission opens a new options dialog; false emissions are ignored.
            // Collection stops with the fragment's lifecycle scope.
            optionDataSource.getMoreDialogFlow().collect {
                if (it) {
                    showMoreOptionDialog()
                }
            }
        }
    }
}
