package com.dorvarex.girgir.im.ui.chat

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.VideoChatFrom
import com.girgir.proto.relation.nano.Guard
import com.dorvarex.girgir.framework.kt.isBinded
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.hasNet
import com.dorvarex.girgir.framework.widget.paging.simple.SimplePagingAdapter
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.event.HideKeyBoardEvent
import com.dorvarex.girgir.im.data.event.IMQueryFreeMsgNumEvent
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard
import com.dorvarex.girgir.im.ui.dialog.GuardInfoDialog
import com.dorvarex.girgir.im.ui.dialog.InviteGuardDialog
import com.dorvarex.girgir.im.ui.dialog.MutualGuardStateDialog
import com.dorvarex.girgir.im.ui.dialog.NewInviteGuardDialog
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.service.IRPCService
import axis.ServiceHub
import app.log.LogFacade
import events.IntimacyDialogEvent
import events.OpenCardEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding

/**
 * 聊天界面
 */
class ChatFragment : AbsBaseFragment() {

    companion object {
        @JvmStatic
        fun createFactory(): Any = ChatFactory()
    }

    override fun getTags(): String = logTag

    private var viewModel: ChatBusinessViewModel? = null

    private var chatJob: Job? = null


    /**
     * Read-only view of chatJob; it may be null.
     */
    val job: Job?
        get() = chatJob



    @MessageBinding
    fun hideKeyBoardEvent(event: HideKeyBoardEvent) {
        // Before the view exists or after it is destroyed, the event is ignored.
        view?.let {
            it.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.reset()
        }
    }

    @MessageBinding
    fun intimacyDialogEvent(event: IntimacyDialogEvent) {
        showIntimacyDialog()
    }


    private val logTag: String = "ChatFragment"

    private var hasLoaded = false

    @MessageBinding(scheduler = 0)
    fun onIMQueryFreeMsgNumEvent(event: IMQueryFreeMsgNumEvent) {
        updateInputHint()
    }


    @MessageBinding
    fun openCard(event: OpenCardEvent) {
        viewModel?.fetchProfileCardInfo()
    }

    override fun getRootViewLayoutResId() = R.layout.im_layout_chat_fragment

    private fun clickInviteGuard() {
        viewModel?.checkFollowBeforeAction(context, true) {
            // With no guard relation loaded yet, the click does nothing.
            viewModel?.guardRelationLiveData?.value?.let {
                val enableNew = it.enableNew
                // A null or empty invite list means inviting is not allowed, and only a toast is
                // shown.
                if (it.inviteList?.isNotEmpty() == true) {
                    // enableNew picks the new dialog, which needs only a context. The old dialog
                    // is given the target and relation directly.
                    if (enableNew) {
                        NewInviteGuardDialog().show(context)
                    } else {
                        InviteGuardDialog().apply {
                            // Without a view model the target is 0.
                            this.target = viewModel?.targetUid ?: 0
                            this.guardRelation = it
                            this.setGiftCallback(object : GiftQueryBalanceCallback() {
                                override fun onQueryBalanceSuccess(balance: Long, guardRelation: Guard.QueryGuardRelationResp?) {
                                    showGiftDialog(balance, guardRelation)
                                }
                            })
                        }.show(this@ChatFragment)
                    }
                } else {
                    ToastUtils.showToastRes(R.string.im_guard_invited_prohibit)
                }
            }
        }
    }

    private fun observeConnectStatus() {
        // LiveData.observe must run on the main thread. The observer is tied to
        // viewLifecycleOwner, so it is dropped when the view is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            ServiceHub.AxisServices.getService(IRPCService::class.java)?.let { service ->
                service.getSvcStatusFlow().asLiveData().observe(viewLifecycleOwner, Observer { state ->
                    if (state.isBinded) {
                        // Visibility is written only when it actually changes, so repeated status
                        // emissions leave the banner alone.
                        if (view!!.findViewById<TextView>(R.id.tv_net_error).visibility != View.GONE) {
                            view!!.findViewById<TextView>(R.id.tv_net_error).visibility = View.GONE
                        }
                    } else {
                        if (view!!.findViewById<TextView>(R.id.tv_net_error).visibility != View.VISIBLE) {
                            view!!.findViewById<TextView>(R.id.tv_net_error).visibility = View.VISIBLE
                        }
                    }
                })
            }
        }
    }

    private var chatFrom = 0

    private val adapter: SimplePagingAdapter by lazy {
        SimplePagingAdapter()
    }

    /**
     * 设置状态
     */
    private fun setMsgState(type: Int) {
        chatFrom = type
    }

    /**
     * 观察由LiveData[Boolean] 驱动的变化
     */
    private fun observeBooleanState() {
        // Every emitted value, true or false, is passed on to initFlippedChat.
        viewModel?.giftReceivedLiveData?.observe(this, Observer<Boolean> {
            initFlippedChat(it)
        })
    }

    /**
     * 发起1v1的视频或语音呼叫
     */
    private fun start1V1Chat(isVideoChat: Boolean, from: VideoChatFrom?) {
        lifecycleScope.launch {
            // A missing network ends the call attempt with a toast before any call service is
            // queried.
            if (!hasNet()) {
                ToastUtils.showToastRes(R.string.network_error)
                return@launch
            }
            val isLiveVideoing = ServiceHub.AxisServices.getService(IVideoChatService::class.java)?.hasJoinRoom()
            val isLiveRoom = ServiceHub.AxisServices.getService(IVideoChatService::class.java)?.hasJoinRoom()
            // Stops when a room is already joined, or when the fragment is detached, which also
            // keeps requireContext() below from throwing.
            if (isLiveVideoing == true || isLiveRoom == true || !isAdded) {
                ToastUtils.showToastRes(R.string.room_to_1v1)
                return@launch
            }
            LogFacade.info(logTag, "start1v1WithUid isVideoChat$isVideoChat")
            val type = if (isVideoChat) BusinessType.VIDEO_1V1 else BusinessType.AUDIO_1V1
            ServiceHub.AxisServices.getService(IVideoChatService::class.java)?.let {
                // Without a view model the target uid falls back to 0; a null source is reported
                // as an invite from IM.
                it.start1V1Chat(requireContext(), viewModel?.targetUid ?: 0, from ?: VideoChatFrom.INVITE_FROM_IM, type)
            }
        }

    }


    /**
     * 主动点击
     */
    private fun clickGuard(canShowOldStyle: Boolean = true) {
        viewModel?.checkFollowBeforeAction(context, true) {
            viewModel?.guardRelationLiveData?.value?.let {
                val enableNew = it.enableNew
                if (enableNew) {
                    MutualGuardStateDialog().show(context)
                } else if (canShowOldStyle) {
                    val target = viewModel?.targetUid ?: 0
                    // Missing avatars or nickname are passed as empty strings rather than null.
                    val myAvatar = ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarUrl ?: ""
                    val targetAvatar: String = viewModel?.userLiveData?.value?.avatarUrl
                            ?: ""
                    val nickname: String = viewModel?.userLiveData?.value?.nickname ?: ""
                    val guardRelation = it
                    GuardInfoDialog().apply {
                        this.榸(
                                target,
                                myAvatar,
                                targetAvatar,
                                nickname,
                                guardRelation
                        )
                    }.show(this@ChatFragment)
                }
            }
        }
    }


}
