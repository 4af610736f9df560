package com.dorvarex.girgir.im.ui.chat

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import com.dorvarex.girgir.commonresource.widget.ConfessionGiftScrollBar
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.SystemMsgInfo
import com.dorvarex.girgir.im.ui.widget.ChatBackgroundView
import com.dorvarex.girgir.im.util.span.RichTextTipBuilder
import com.dorvarex.girgir.profile.api.IUserService
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import log.LogUtil
import axis.ServiceHub
import auth.IdGenerator
import storage.AppStorage
import kotlin.math.max

class ChatFragment : AbsBaseFragment() {

    private var viewModel: ChatBusinessViewModel? = null

    private val logTag = "ChatFragment"

    fun initBackgroundPriority() {
        view?.findViewById<ChatBackgroundView>(R.id.cbv_background)?.setPreviousPriorityListener {
            // When the flipped-chat background loses its priority, the intimate animation is
            // stopped and hidden.
            if (it == ChatBackgroundView.BackgroundPriority.FLIPPED_CHAT_PRIORITY.type) {
                //相互喜欢关系becomePreviousPriority的时候
                requireView().findViewById<SVGAImageView>(R.id.svga_intimate).stopAnimation()
                requireView().findViewById<SVGAImageView>(R.id.svga_intimate).visibility = View.GONE
            }
        }
        viewModel?.getErrorLiveData()?.observe(this) {
            applyChatBackground(it)
        }
    }

    fun applyPageIndex(index: Int) {
        // Tips apply only when flipped chat is switched on, the chat partner's gender is 1 and the
        // current user's gender is 0. A missing user or service gives false.
        val needAddIntimateTip = if (AppConfigV2.getValue(AppConfigKey.FLIPPED_CHAT_OPEN) == 1 &&
            viewModel?.getUserLiveData()?.value?.gender == 1
        ) {
            (ServiceHub.AxisServices.getService(IUserService::class.java)?.currentUserInfo?.gender == 0) == true
        } else false

        // A null viewModel makes this check false, so no tip is sent and the later `!!` calls are
        // not reached.
        if (needAddIntimateTip && viewModel?.isFlippedChatValid() == false) {
            // The key combines the IdGenerator.generateId() value with the session id, so each
            // stored tip flag is kept per key rather than shared by all chats.
            val intimateTipTimeKey =
                "hasAddIntimateTipTime${IdGenerator.generateId()}${viewModel?.getSessionId()}"
            LogUtil.info(logTag, "intimateTipTimeKey $intimateTipTimeKey")
            // The stored value moves 0 -> 1 -> 2, so each tip is sent only once
            when (index) {
                3 -> {
                    val gFlags = AppStorage.instance
                    // Index 3 sends the first tip only from state 0. The flag is written before
                    // sending, so a failed send is not retried.
                    if (gFlags.getStore()?.getInt(intimateTipTimeKey, 0) == 0) {
                        LogUtil.info(logTag, "intimateTipTimeKey $intimateTipTimeKey value:0")
                        gFlags.getStore()?.setInt(intimateTipTimeKey, 1)
                        viewModel!!.sendSystemMsg(
                            Msg(viewModel!!.getSessionId()).apply {
                                systemMsgInfo = SystemMsgInfo(
                                    contentStr = RichTextTipBuilder.buildInviteGoldTip(
                                        viewModel?.getFlippedChatConfigLiveData()?.value?.beOpenCoinReward
                                            ?: 2000,
                                        viewModel?.getFlippedChatConfigLiveData()?.value?.missionCoinReward
                                            ?: 3000
                                    )
                                )
                            }
                        )
                    }
                }
                10 -> {
                    val gFlags = AppStorage.instance
                    // Index 10 sends the second tip only from state 1, so it can never come before
                    // the first tip or be sent twice.
                    if (gFlags.getStore()?.getInt(intimateTipTimeKey, 0) == 1) {

                        LogUtil.info(logTag, "intimateTipTimeKey $intimateTipTimeKey value:1")
                        gFlags.getStore()?.setInt(intimateTipTimeKey, 2)
                        viewModel!!.sendSystemMsg(
                            Msg(viewModel!!.getSessionId()).apply {
                                systemMsgInfo = SystemMsgInfo(
                                    contentStr = RichTextTipBuilder.buildInviteGoldTip(
                                        viewModel?.getFlippedChatConfigLiveData()?.value?.beOpenCoinReward
                                            ?: 2000,
                                        viewModel?.getFlippedChatConfigLiveData()?.value?.missionCoinReward
                                            ?: 3000
                                    )
                                )
                            }
                        )
                    }
                }
                else -> {}
            }
        }
    }

    override fun initObservers() {
        super.initObservers()
        observeConnectStatus()

        viewModel?.getCardBoughtLiveData()?.observe(this) {
            handleRefreshAfterToHome(it)
        }
        viewModel?.getLoadingLiveData()?.observe(this) {
            onFreeMsgChanged(it)
        }
        viewModel?.getSessionUsersLiveData()?.observe(this) {
            hideRestrictedViews(it)
        }
        viewModel?.getMsgList()?.observe(this) { it ->
            onPagingDataChanged(it)
        }
        viewModel?.getInvisibleLiveData()?.observe(this) {
            onHideStateChanged(it)
        }
        viewModel?.getMsgWithUserLiveData()?.observe(this) { msgWithUser ->
            onUserCardMsgChanged(msgWithUser)
        }
        var resentLoadMore = 0L
        val enableImFastScroll =
            AppConfigV2.getJson(AppConfigKey.COMMON_CONFIG)?.optInt("enableImFastScroll", 0) ?: 0
        adapter.addLoadStateListener { loadState ->
            when (loadState.refresh) {
                // This records when a refresh starts. If no Loading state was seen, the start time
                // stays 0 and the duration check below fails.
                LoadState.Loading -> {
                    resentLoadMore = System.currentTimeMillis()
                }
                else -> {
                    // A refresh that ends within 2500 ms still waits until 2500 ms after its
                    // start, with at least 100 ms. For example, ending at 600 ms waits 1900 ms,
                    // and ending at 2450 ms waits 100 ms. A slower refresh skips the call.
                    val duration = System.currentTimeMillis() - resentLoadMore
                    if (duration < 2500)
                        view?.postDelayed(
                            {
                                LogUtil.debug(
                                    logTag,
                                    "loadStateListener $loadState"
                                )
                                initBackgroundPriority()
                            }, max(100L, 2500 - duration))
                }
            }
        }

        // Only the value 1 turns off jumping. 0, the default and any other value jump on every
        // layout change. The config is read once, when observers are set up.
        view?.findViewById<ChatRecyclerView>(R.id.rv_chat)?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            when (enableImFastScroll) {
                1 -> {}
                0 -> jumpToPosition()
                else -> jumpToPosition()
            }
        }
        viewModel?.getUserLiveData()?.observe(this) { user ->
            onChatUserUpdated(user)
        }
        // The flipped-chat observers are registered only if the config is on at this moment.
        // Turning it on later has no effect on this screen.
        if (AppConfigV2.getValue(AppConfigKey.FLIPPED_CHAT_OPEN) == 1) {
            viewModel?.getFlippedChatLiveData()?.observe(this) {
                onFlippedChatChanged(it)
            }
            viewModel?.getMissionProgress()?.observe(this) {
                updateIntimacyProgress(it)
            }
        }
        viewModel?.getUserIntimacyData()
            ?.observe(this) {
                onUserIntimacyChanged(it)
            }
        viewModel?.loadUserIntimacy()?.observe(this) {
            updateIntimacyValue(it)
        }
        viewModel?.fetchIMActivities(false)?.observe(this) { activities ->
            onActivityListChanged(activities)
        }

        observeNextUnread()

        LogUtil.info(logTag, "initObservers queryIMGames")
        viewModel?.queryIMGames()?.observe(this) {
            onGameBoxDataChanged(it)
        }
        viewModel?.getUnreadCountLiveData()?.observe(viewLifecycleOwner) { count ->
            updateLevelText(count)
        }

        viewModel?.syncUserCouplesPrivilege()

        viewModel?.getBusinessCardLiveData()?.observe(this) {
            showUserProfileCard(it)
        }
        viewModel?.getCouplesUnlockLiveData()?.observe(this) {
            onCouplesUnlockCast(it)
        }

        viewModel?.getSessionSendMsgCount()?.observe(this) {
            onSendCountChanged(it)
        }
        ServiceHub.AxisServices.getService(IIMChatService::class.java)?.getUnreadAllCount()?.observe(this) {
            updateUnreadMsgNum(it)
        }
        //当前会话接收到的的消息总数
        lifecycleScope.launch(Dispatchers.IO) {
            // This collects on the IO dispatcher until the fragment's lifecycleScope is cancelled.
            // A null viewModel throws here.
            IMDataRepository.getSessionRecieveMsgCountFlow(viewModel!!.getSessionId())
                ?.filter { it > 0 }
                ?.collect {
                    if (it > 0) {
                        LogUtil.debug(
                            logTag,
                            "getSessionRecieveMsgCountFlow ${viewModel!!.getSessionId()} $it"
                        )
                        ServiceHub.AxisServices.getService(IIMChatService::class.java)?.reLatestSessions()
                    }
                }
        }
        viewModel?.observeEvents(viewLifecycleOwner) { event ->
            onFreeVideoTimeChanged(event)
        }

        viewModel?.getGuardRelationLiveData()?.observe(viewLifecycleOwner) { resp ->
            updateGuardStatus(resp)
        }

        viewModel?.queryMatchMakerRelation()

        viewModel?.isEnabledLiveData()?.observe(this) {
            onDownloadHistoryResult(it)
        }

        viewModel?.getNoticeVisibleLiveData()?.observe(this) {
            onFreeVoucherChangedWrapper(it)
        }
    }

    fun initConfessionGiftBar() {
        val service = ServiceHub.AxisServices.getService(IIMChatService::class.java)
        service?.apply {
            setConfessionGiftDataSource(requireView().findViewById<ConfessionGiftScrollBar>(R.id.im_confession_gift_bar))
            requireView().findViewById<ConfessionGiftScrollBar>(R.id.im_confession_gift_bar)
                .initShow()

            val userService = ServiceHub.AxisServices.getService(IUserService::class.java)
            userService?.currentUserInfo?.also {
                // The event sends "1" for gender 1 and "2" for any other value. It is sent only
                // when current user info exists.
                ServiceHub.AxisServices.getService(IHiido::class.java)
                    ?.sendEvent("515002", "0005", if (it.gender == 1) "1" else "2")
            }
        }
    }

    fun scheduleFreeVoucherCheck() {
        LogUtil.info(logTag, "checkFreeVoucher")
        // No check is scheduled if the chat list view is absent.
        view?.findViewById<ChatRecyclerView>(R.id.rv_chat)?.postDelayed({
            checkFreeVoucher()
        }, 1000)

    }
}
