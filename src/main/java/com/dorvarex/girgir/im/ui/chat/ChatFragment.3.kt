package com.dorvarex.girgir.im.ui.chat

import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import auth.UserSession
import axis.ServiceHub
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.kt.DownloadResult
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.showView
import com.dorvarex.girgir.framework.widget.bindClick
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.event.ChatCardEmptyEvent
import com.dorvarex.girgir.im.data.task.TaskType
import com.dorvarex.girgir.im.event.IMOpenStatusEvent
import com.dorvarex.girgir.im.ui.audio.QuickReplyView
import com.dorvarex.girgir.im.ui.chat.bean.ChatAlertScrollTextBean
import com.dorvarex.girgir.im.ui.chat.keyboard.NextUnreadView
import com.dorvarex.girgir.im.ui.dialog.FreeChatCardEmptyDialog
import com.dorvarex.girgir.im.ui.dialog.IntimateLevelDialog
import com.dorvarex.girgir.im.util.TopicUtil
import gift.GuardGiftDescEvent
import guard.InviteGuardEvent
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.fragment_chat.*
import kotlinx.coroutines.Job
import log.MLog
import tv.athena.annotation.MessageBinding

class ChatFragment : AbsBaseFragment() {

    private val logTag = ""
    private val messages = mutableListOf<Msg>()
    private var viewModel: ChatBusinessViewModel? = null
    private var intimateLevelDialog: IntimateLevelDialog? = null

    var isFreeChatMode = false

    private var isFirstPagingLoad = false
    private var chatFrom = 0
    private var chatJob: Job? = null

    @MessageBinding(scheduler = 0)
    fun chatCardEmptyEvent(event: ChatCardEmptyEvent) {
        activity?.let {
            val toId = event.msg.recieveUid
            // Events for other conversations are ignored.
            if (toId != viewModel?.targetUid) {
                return
            }
            // Only message types in canReadTypeArray are collected, and only when the message is
            // in the adapter's current snapshot, matched on msgId, uuid and insertTime together.
            if (IMDataRepository.canReadTypeArray.contains(event.msg.msgType)) {
                val needAddToDialog = adapter.snapshot().items
                    .any { item ->
                        with((item as MsgWithUser).msg) {
                            event.msg.msgId == msgId && event.msg.uuid == uuid && event.msg.insertTime == insertTime
                        }
                    }
                if (needAddToDialog) {
                    // The dialog opens for the first failed message of a batch only; later
                    // failures while it is open are just appended to messages so a single resend
                    // covers them all.
                    if (messages.isEmpty()) {
                        val dialog = FreeChatCardEmptyDialog.newInstance(
                            "2",
                            event.content,
                            event.bean.buttonToast
                        )
                        dialog.setResendAction {
                            // Copy the batch and clear messages before resending, so failures
                            // raised by the resend start a new batch and a new dialog.
                            val toResend = messages.toMutableList()
                            messages.clear()
                            MLog.info(logTag, "toResend list.size:${toResend.size}")
                            updateMsgs(toResend, isNeedScrollToBottom = true)
                        }
                        dialog.setToastAction {
                            onNoChatCardToast(event.bean)
                        }
                        // Dismissing without resending drops the batch; the next failure opens a
                        // fresh dialog.
                        dialog.setOnDismissListener {
                            messages.clear()
                        }
                        dialog.show(it)
                        messages.add(event.msg)
                    } else {
                        messages.add(event.msg)
                    }
                }
            }
        }
    }

    @MessageBinding
    fun clickGuardGiftDescEvent(event: GuardGiftDescEvent) {
        MLog.info(logTag, "clickGuardGiftDescEvent ${event.uid}")
        if (event.uid == viewModel?.targetUid) {
            clickGuard(false)
        }
    }

    @MessageBinding
    fun clickInviteGuardEvent(event: InviteGuardEvent) {
        MLog.info(logTag, "clickInviteGuardEvent")
        clickInviteGuard()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(requireActivity()).get(ChatBusinessViewModel::class.java)

        // The log value falls back to -1, while the setup below falls back to ChatFrom.SESSION.
        val fromSource = activity?.intent?.getIntExtra(
            ChatActivity.chatFromExtraKey(),
            -1
        ) ?: -1
        MLog.info(logTag, "from source = $fromSource. ")

        // Return before reading any extras, so targetUid and the chat state are never set when the
        // member is not active.
        if (!viewModel?.isMemberActive().isTrue()) {
            MLog.info(logTag, "user not login ${savedInstanceState != null}")
            requireActivity().finish()
            return
        }

        // A missing uid extra gives a targetUid of 0.
        viewModel?.targetUid = activity?.intent?.getLongExtra(ChatActivity.uidExtraKey(), 0L) ?: 0L
        viewModel?.isCallbackPending =
            activity?.intent?.getBooleanExtra(ChatActivity.callbackExtraKey(), false) ?: false
        viewModel?.isSpecialFateFlag =
                activity?.intent?.getBooleanExtra(ChatActivity.specialFateExtraKey(), false) ?: false

        activity?.intent?.getIntExtra(
            ChatActivity.chatFromExtraKey(),
            ChatFrom.SESSION.value
        )?.run {
            setMsgState(this)
            // Guard state starts initialized only when opened from ChatFrom.ROOM_DIALOG, and IM
            // messages are sent only when opened from ChatFrom.SPECIAL_FATE.
            viewModel?.isGuardInitialized = this == ChatFrom.ROOM_DIALOG.value
            viewModel?.shouldSendImMsg =
                this == ChatFrom.SPECIAL_FATE.value
        }

        MLog.info(
            logTag,
            "ChatFragment onCreate uid:${viewModel?.targetUid} viewModel: $viewModel chatFrom:$chatFrom"
        )

        MLog.info(logTag, "initData")
        viewModel?.initData(chatFrom)

        ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent(
            "20603",
            "0001",
            viewModel?.targetUid.toString(), "", fromSource.toString(), ""
        )
    }

    private fun onDownloadHistoryResult(result: DownloadResult<Int>) {
        val count = result.value
        LoadingDialogUtil.hide(context)

        // A count of 0 means nothing to download, a positive count means success, and a negative
        // count means failure. Both 0 and positive report "1" to the stats event; only failure
        // reports "0".
        when {
            count == 0 -> {
                ServiceHub.AxisServices.getService(IHiido::class.java)
                    ?.sendEvent("20203", "0021", "1")
                CommonDialog.Builder()
                    .content(getString(R.string.download_chat_history_empty))
                    .hideConfirm(true)
                    .cancel(getString(R.string.callfinish_close))
                    .build()
                    .show(this)
            }
            count > 0 -> {
                ServiceHub.AxisServices.getService(IHiido::class.java)
                    ?.sendEvent("20203", "0021", "1")
                ToastUtils.showToastRes(R.string.download_chat_history_success)
            }
            else -> {
                ServiceHub.AxisServices.getService(IHiido::class.java)
                    ?.sendEvent("20203", "0021", "0")
                activity?.let {
                    viewModel?.showDownloadChatHistoryFailDialog(it)
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()

        viewModel?.run {
            sessionLiveData?.value?.session?.let {
                // Free sessions are always deleted on leaving; other deletable sessions are
                // removed with DELETEALL only if nothing was sent or received.
                if (isFreeSession()) {
                    IMDataRepository.deleteSession(it, TaskType.DELETE)
                } else if (isSessionDeletable() && it.sendMsgNum == 0 && it.recieveMsgNum == 0) {
                    IMDataRepository.deleteSession(it, TaskType.DELETEALL)
                }
            }
        }

        ServiceHub.AxisServices.getService(IIMChatService::class.java)
            ?.getUnreadSessionCount()?.removeObservers(this)
        chatJob?.cancel()
        // Detach the listener before the views are removed.
        imKeyBoardOutFunctionView?.findViewById<NextUnreadView>(R.id.next_unread_view)
            ?.setListener(null)
        imKeyBoardOutFunctionView?.removeAllViews()
        keyboard?.removeAllViews()
        view?.run {
            (this as ViewGroup).removeAllViews()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MLog.info(logTag, "onDestroyView")
        tv_anti_fraud_tips.stopScroll()
    }


    private fun updateUserCard(userCard: MsgWithUser?) {
        if (userCard == null) {
            return
        }
        if (adapter.itemCount > 0) {
            val lastMsg = adapter.getData(adapter.itemCount - 1)
            // When the last item is null, nothing is added and no scroll is scheduled.
            if (lastMsg != null) {
                // If the last item is already a user card, only its user is updated, so the list
                // never gets a second card at the end.
                if (lastMsg is MsgWithUser && lastMsg.msg.msgType == MsgType.USERCARD) {
                    lastMsg.user = userCard.user
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.addItem(userCard)
                    viewModel?.giftReceivedLiveData?.value?.let {
                        adapter.updateItem(it)
                    }
                }
                refreshUserCard()
            }
        } else {
            adapter.addItem(userCard)
            viewModel?.giftReceivedLiveData?.value?.let {
                adapter.updateItem(it)
            }
        }
        // The delayed scroll runs once, after the first page load.
        if (isFirstPagingLoad) {
            isFirstPagingLoad = false
            rv_chat.postDelayed({
                scheduleScrollToBottom()
            }, 300)
        }
        MLog.info(logTag, "getMsgList userCardMsgData = ${adapter.itemCount}}")
    }

    private val userIntimacyDataObserver =
        androidx.lifecycle.Observer<GirgirNotice.UserIntimacy> { userIntimacyData ->
            MLog.info(logTag, "userIntimacyData ${userIntimacyData?.intimacy}")
            // A missing intimacy value is passed on as 0.
            imKeyBoardOutFunctionView.findViewById<QuickReplyView>(R.id.iv_model)
                .initView(
                    userIntimacyData?.intimacy ?: 0,
                    UserSession.getUid(),
                    viewModel?.targetUid ?: 0,
                    ChatRepository.allImTopListData()
                )
            TopicUtil.updateIntimacy(
                UserSession.getUid(),
                viewModel?.targetUid ?: 0,
                userIntimacyData?.intimacy ?: 0
            )

            // Privileges are synced and the dialog refreshed only while it is visible.
            if (intimateLevelDialog?.isVisible == true) {
                viewModel?.syncUserCouplesPrivilege()
                MLog.info("IntimateLevelDialog", "userIntimacyChanged refresh")
                intimateLevelDialog?.refresh()
            }
        }

    private fun initFlippedChat(hide: Boolean) {
        if (hide) {
            tv_intimate_chat?.showView()
            tv_intimate_chat?.bindClick { }
        }
    }

    @MessageBinding
    fun onIMOpenEvent(event: IMOpenStatusEvent) {
        MLog.info(logTag, "onIMOpenEvent $event")
        // The message list is reloaded only when IM opens, never when it closes.
        if (event.isOpen) {
            viewModel?.getMsgList()
        }
    }

    /**
     * 防诈骗Tips 滚动展示
     */
    private fun scrollAntiFraudTips(
        txtList: List<String>,
        scrollCount: Ref.IntRef,
        ct: ChatAlertScrollTextBean,
        antiFraudTipsShowTimes: Ref.IntRef,
    ) {
        val size = txtList.size
        // With a single text there is nothing to rotate.
        if (size > 1) {
            scrollCount.element++
            if (scrollCount.element == ct.scrollCount) {
                antiFraudTipsShowTimes.element++
                scrollCount.element = 0
                tv_anti_fraud_tips.stopScroll()
                val index = antiFraudTipsShowTimes.element % size
                tv_anti_fraud_tips.text = Html.fromHtml(txtList[index])
                tv_anti_fraud_tips.startScroll()
            }
        }
    }

    private fun updateNextUnreadUidList(nextUnreadUidList: List<String>?) {
        MLog.info(logTag, "getNextUnreadUidList ${nextUnreadUidList?.size} $this")
        imKeyBoardOutFunctionView?.run {
            findViewById<NextUnreadView>(R.id.next_unread_view)?.setNextUnreadUidList(
                nextUnreadUidList
            )
        }
    }

    private fun onBackClick(view: View) {
        MLog.info(logTag, "ChatFragment iv_back click")
        // The current chat uid is cleared before the activity finishes.
        ServiceHub.AxisServices.getService(IIMChatService::class.java)?.clearCurrentChatUid()
        activity?.finish()
    }
}
