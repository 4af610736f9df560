package com.dorvarex.girgir.im.ui.chat

import androidx.lifecycle.lifecycleScope
import axis.ServiceHub
import app.log.LogFacade
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.game.GameEntrance
import com.dorvarex.girgir.game.IGameService
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.data.event.IncomeTipsClickEvent
import com.dorvarex.girgir.im.data.event.VoucherExchangeClickEvent
import com.dorvarex.girgir.im.data.event.WithdrawMsgClickEvent
import com.dorvarex.girgir.im.event.FlippedChatEvent
import com.dorvarex.girgir.im.event.MissYouClickEvent
import com.dorvarex.girgir.im.event.ShowGiftBarEvent
import com.dorvarex.girgir.im.event.SpanVideoChatEvent
import com.dorvarex.girgir.im.event.SweetKissMsgClickEvent
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard
import com.dorvarex.girgir.im.ui.chat.sweetkiss.SweetKissDialog
import com.dorvarex.girgir.im.ui.dialog.IncomeRulesDialog
import com.dorvarex.girgir.im.ui.dialog.SameGenderIntimateExplainDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.annotation.MessageBinding
import events.IntimacyLevelEvent
import events.SendGuardGiftEvent

class ChatFragment : AbsBaseFragment() {

    var viewModel: ChatBusinessViewModel? = null

    private val logTag = "ChatFragment"

    private var mChatFrom: Int = 0

    @MessageBinding
    fun onIncomeTipsMsgClickEvent(event: IncomeTipsClickEvent) {
        LogFacade.info(
            logTag, "onIncomeTipsMsgClickEvent ${event.recordId} ${event.senderUid} ${event.insertTime} ${event.coinNum}"
        )
        // The dialog needs nonzero recordId, senderUid and insertTime; coinNum is passed
        // unchecked, so zero is allowed.
        if (event.recordId != 0L && event.senderUid != 0L && event.insertTime != 0L) {
            IncomeRulesDialog().setArgs(event.recordId, event.senderUid, event.insertTime, event.coinNum)
                ?.show(this)
        }
    }

    @MessageBinding
    fun onMissYouMsgClickEvent(event: MissYouClickEvent) {
        LogFacade.info(logTag, "onMissYouMsgClickEvent ${event.targetUid} ${event.msgUuid}")
        // A zero target uid skips the request entirely.
        if (event.targetUid != 0L) {
            ChatRepository.missYouClick(event.targetUid, missYouClickCallback(event))
        }
    }

    override fun onResume() {
        super.onResume()
        // VIDEO_CHAT maps to ROOM_1v1, both room origins map to ROOM, and any other mChatFrom
        // value selects IM_ENTRANCE.
        ServiceHub.AxisServices.getService(IGameService::class.java)?.setCurrentEntrance(
            when (mChatFrom) {
                ChatFrom.VIDEO_CHAT.value -> GameEntrance.ROOM_1v1
                ChatFrom.ROOM_DIALOG.value,
                ChatFrom.ROOM.value -> GameEntrance.ROOM
                else -> GameEntrance.IM_ENTRANCE
            }
        )

        // A missing view model or target uid registers uid 0.
        ServiceHub.AxisServices.getService(IIMChatService::class.java)
            ?.addCurrentChatUid(viewModel?.targetUid ?: 0)

    }

    @MessageBinding
    fun onSweetKissMsgClickEvent(event: SweetKissMsgClickEvent) {
        LogFacade.info(logTag, "onSweetKissMsgClickEvent $event")
        SweetKissDialog().withUid(viewModel?.targetUid ?: 0L)?.show(this)
    }

    @MessageBinding
    fun onVoucherExchangeEvent(event: VoucherExchangeClickEvent) {
        LogFacade.info(logTag, "onVoucherExchangeEvent ${event.uuid}")
        // An empty uuid skips both the loading dialog and the exchange request.
        if (event.uuid.isEmpty().not()) {
            LoadingDialogUtil.show(context)
            // The request runs from a main-thread coroutine tied to the fragment lifecycle, and
            // only the update step moves to IO.
            lifecycleScope.launch(Dispatchers.Main) {
                val result = viewModel?.exchangeVideoVoucher(event.uuid)
                withContext(Dispatchers.IO) {
                    voucherExchangeUpdate(
                        this@ChatFragment,
                        result
                    )
                }
            }
        }
    }

    @MessageBinding
    fun onWithdrawMsgClickEvent(event: WithdrawMsgClickEvent) {
        LogFacade.info(logTag, "onSweetKissMsgClickEvent $event")
        // This requires the fragment view to exist and contain the keyboard, or the non-null
        // assertion throws.
        view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)!!.setText(event.content)
    }

    @MessageBinding
    fun openFlippedChatEvent(event: FlippedChatEvent) {
        // The loading dialog opens before either branch, so both paths start with it visible.
        LoadingDialogUtil.show(context)
        if (event.isInviteOrOpen) {
            viewModel?.sendInviteImMsg(inviteImMsgCallback(event, this))
        } else {
            openFlippedChat("4")
        }
    }

    @MessageBinding
    fun openIntimacyLevelDialog(event: IntimacyLevelEvent) {
        // Same gender or user type 2 gets the explanation dialog instead of the level dialog
        if (viewModel?.currentUserInfo?.gender == viewModel?.userLiveData?.value?.gender || viewModel?.userLiveData?.value?.userType == 2) {
            // If both genders are null the comparison is true, so this explanation dialog is
            // shown.
            SameGenderIntimateExplainDialog().setData(
                viewModel?.userIntimacyData?.value?.intimacy ?: 0L,
                viewModel?.userLiveData?.value?.avatarUrl ?: "",
                viewModel?.targetUid?:0L
            ).show(this)
        } else showIntimacyLevelDialog()
    }

    @MessageBinding
    fun sendGuardGift(event: SendGuardGiftEvent) {
        LogFacade.info(logTag, "sendGuardGift ${event.giftId}, ${event.num}\uff0c${event.uidList?.size}")
        LoadingDialogUtil.show(context)
        lifecycleScope.launch(Dispatchers.Main) {
            sendGuardGiftAction(
                event,
                this@ChatFragment
            )
        }
    }

    @MessageBinding
    fun showGiftBarByMessage(event: ShowGiftBarEvent) {
        val keyBoard = view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)
        keyBoard?.reset()
        // Only an explicit true passes 2; a null or false autoNavigateToGuardTab passes null.
        showGiftBar(event.from, if (event.autoNavigateToGuardTab == true) 2 else null)
    }

    @MessageBinding
    fun spanVideoChatEvent(event: SpanVideoChatEvent) {
        // The statistic is sent only when firstCharge is true; the video chat starts either way.
        if (BooleanUtils.isTrue(event.firstCharge)) {
            ServiceHub.AxisServices.getService(IHiido::class.java)
                ?.sendEvent("52002", "0004")
        }
        startVideoChat(true)
    }

}
