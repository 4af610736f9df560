package com.dorvarex.girgir.im.ui.chat

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.duowan.voice.videochat.api.VideoChatFrom
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.widget.banner.ConvenientBanner
import com.dorvarex.girgir.framework.widget.paging.simple.SimplePagingAdapter
import com.dorvarex.girgir.framework.widget.setOnClick
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.event.ShowWebViewDialogEvent
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsEditText
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard
import com.dorvarex.girgir.im.ui.chat.keyboard.KeyBoardOutFunctionView
import com.dorvarex.girgir.im.ui.chat.keyboard.NextUnreadView
import com.dorvarex.girgir.im.ui.dialog.ChatControlBottomDialog
import com.dorvarex.girgir.im.ui.dialog.ChatLongClickPop
import com.dorvarex.girgir.im.ui.widget.ChatBackgroundView
import com.dorvarex.girgir.im.ui.widget.ChatFreeVideoTipsView
import com.dorvarex.girgir.im.ui.widget.GuardEntranceView
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.schemalaunch.IUriService
import com.yy.hiidostatis.defs.obj.Property
import axis.ServiceHub
import app.crash.TryCatchUtils
import app.log.LogFacade
import tv.athena.annotation.MessageBinding

class ChatFragment : AbsBaseFragment() {

    private val logTag = ChatFragment::class.java.simpleName
    private var hasLoaded = false
    private lateinit var messages: MutableList<Msg>
    private var longClickPop: ChatLongClickPop? = null
    private var chatFrom = 0
    private var isFreeChatMode = false

    var viewModel: ChatBusinessViewModel? = null

    private val adapter: SimplePagingAdapter by lazy {
        SimplePagingAdapter(lifecycleScope, this, ChatViewModel.DIFF).apply {
            addHeader { position ->
                if (position == HEADER_POSITION_EMPTY) null else ChatLoadingAdapter(this@ChatFragment)
            }
            addFooter { position ->
                if (position == FOOTER_POSITION_EMPTY) null else ChatFinishAdapter(this@ChatFragment)
            }
            register(ChatTextItemBinder(this@ChatFragment))
            register(ChatImageItemBinder(this@ChatFragment))
            register(ChatImageRevokeItemBinder(this@ChatFragment))
            register(ChatGiftItemBinder(this@ChatFragment))
            register(ChatVoiceItemBinder(this@ChatFragment))
            register(ChatImageExposeItemBinder(this@ChatFragment))
            register(ChatEmoticonItemBinder(this@ChatFragment))
            register(ChatTimeItemBinder())
            register(ChatEmptyItemBinder())
            register(ChatChargeItemBinder(this@ChatFragment))
            register(ChatVoiceChargeItemBinder(this@ChatFragment))
            register(ChatPrivatePhotoSendItemBinder(this@ChatFragment))
            register(ChatPrivatePhotoReceiveItemBinder(this@ChatFragment))
            register(ChatPrivatePhotoExpiredItemBinder(this@ChatFragment))
            register(ChatSweetKissSendItemBinder(this@ChatFragment))
            register(ChatSweetKissReceiveItemBinder(this@ChatFragment))
            register(ChatSweetKissClearedItemBinder(this@ChatFragment))
            register(ChatVideoSendItemBinder(this@ChatFragment))
            register(ChatVideoReceiveItemBinder(this@ChatFragment))
            register(ChatFriendCardItemBinder())
            register(ChatCustomizeItemBinder(this@ChatFragment))
            register(ChatNoticeSysTextItemBinder(this@ChatFragment))
            register(ChatNoticeSysJumpUrlBinder(this@ChatFragment))
            register(ChatVideoRecordPermissionBinder(this@ChatFragment))
            register(ChatVideoRecordStatusBinder(this@ChatFragment))
            register(ChatUnreadMsgItemBinder())
            register(ChatFlipCardItemBinder(this@ChatFragment))
        }
    }

    /**
     * Exposure is reported before super.onDestroyView(), while the view and adapter data still
     * exist.
     */
    override fun onDestroyView() {
        datasToTicketExposure()
        super.onDestroyView()
    }

    @SuppressLint("MissingSuperCall")
    override fun getRootViewLayoutResId2(): Int {
        // viewModel must be set before the layout is chosen; if it is null or the theme value is
        // unset or false, the white layout is used.
        return if (BooleanUtils.isTrue(viewModel?.useBlackThemeLive?.value)) {
            R.layout.im_layout_chat_fragment
        } else {
            R.layout.im_layout_chat_fragment_white
        }
    }

    override fun getConfig(): StatusBarConfig {
        // The black theme keeps the default status bar config; the white one builds a config with
        // the foreground colour flag set to false.
        return if (BooleanUtils.isTrue(viewModel?.useBlackThemeLive?.value)) {
            super.getConfig()
        } else {
            StatusBarConfig.newBuilder()
                .configStatusBarForegroundColor(false)
                .build()
        }
    }

    override fun initViews(bundle: Bundle?) {
        super.initViews(bundle)
        // guardInitialized decides dialog mode: rounded backgrounds, the keyboard told it is in a
        // dialog, the chat background hidden, and no SVGA gift view installed.
        val fromDialog = viewModel?.guardInitialized == true
        if (fromDialog) {
            rootView.findViewById<RelativeLayout>(R.id.rl_chat_root).setBackgroundResource(R.drawable.shape_f1f1f1_rad_left_right_12)
            rootView.findViewById<RelativeLayout>(R.id.rl_tool).setBackgroundResource(R.drawable.shape_white_rad_top_12)
            rootView.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.setFromDialog(true)
            rootView.findViewById<ChatBackgroundView>(R.id.cbv_background)?.visibility = View.GONE
            rootView.findViewById<RelativeLayout>(R.id.rl_chat_fragment_root)?.setBackgroundResource(R.drawable.shape_white_rad_top_12)
        } else {

            rootView.findViewById<RelativeLayout>(R.id.rl_tool).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
            // 带 svg
            val svgaData = IGiftUIService.SVGAData().apply {
                setSource(IGiftUIService.SVGAData.From.IM)
            }

            // The gift animation view is only installed outside dialog mode, into fl_im_gift.
            ServiceHub.AxisServices.getService(IGiftUIService::class.java)?.installSVGAView(
                requireContext(),
                svgaData,
                containerId = R.id.fl_im_gift
            )
        }


        rootView.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.initView()
        rootView.findViewById<ChatRecyclerView>(R.id.rv_chat)?.let {
            val layoutManager = object : LinearLayoutManager(it.context) {
                // An IndexOutOfBoundsException during layout is logged and swallowed, so that
                // layout pass is dropped instead of crashing.
                override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
                    try {
                        super.onLayoutChildren(recycler, state)
                    } catch (e: IndexOutOfBoundsException) {
                        LogFacade.info(logTag, "onLayoutChildren exception:${e.message}")
                    }
                }
            }
            // Items stack from the bottom, so a short conversation sits next to the input bar.
            layoutManager.stackFromEnd = true
            it.layoutManager = layoutManager
            (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        // The listener returns handleRecyclerTouch's result; when it returns true the RecyclerView
        // does not get the event.
        rootView.findViewById<ViewGroup>(R.id.rv_chat)?.setOnTouchListener {view , ev ->
            handleRecyclerTouch(view,ev)
        }
        rootView.findViewById<ChatRecyclerView>(R.id.rv_chat).adapter = adapter
        // The list starts empty; paged data replaces it later.
        adapter.setData(lifecycleScope, arrayListOf())

        setupClickListeners()

        rootView.findViewById<ImageView>(R.id.iv_chat_menu).setOnClickListener {
            ChatControlBottomDialog().show(context)
        }

        rootView.findViewById<TextView>(R.id.tv_title).setOnClickListener {
            onUserCardClick(it)
        }

        rootView.findViewById<RelativeLayout>(R.id.rl_intimacy).setOnClickListener {
            onIntimacyLayoutClick(it)
        }

        rootView.findViewById<ImageView>(R.id.iv_back).let {
            it.setOnClickListener {
                onBackClick(it)
            }
        }

        rootView.findViewById<RelativeLayout>(R.id.rl_chat_root).let {

            // Tapping the chat background resets the keyboard.
            it.setOnClickListener {
                rootView.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.reset()
            }
        }


        val freeTipsView = rootView.findViewById<ChatFreeVideoTipsView?>(R.id.view_free_video_tips)
        freeTipsView?.findViewById<ImageView>(R.id.img_video_now)?.let {
            it.setOnClick {
                LogFacade.info(logTag, "view_free_video_tips click")
                start1V1Chat(true, VideoChatFrom.IM_FREE_VIDEO_VOUCHER_TIPS)
            }
        }

        initKeyboard()
        val property = Property()
        // viewModel is required from here on; the !! throws if it was never set, while the lines
        // above tolerate null.
        property.putString("key1    ", viewModel!!.targetUid.toString())
        property.putString("key2", viewModel!!.sessionStatus.toString())
        property.putString("key3", chatFrom.toString())

        ServiceHub.AxisServices.getService(IHiido::class.java)?.apply {
            sendEvent("20601", "0001", property)
        }

        initKeyboardOutView()
        removeAntiFraudTips()
        showAntiFraudTips()

        initGuardEntrance()
        updateInputHint()
        observeBooleanState()
        initNoticeBar()
        observeMsgWithUserLiveData()
    }

    fun initNoticeBar() {
        rootView.findViewById<FrameLayout>(R.id.im_activities_banner_container).setOnClickListener {
            // Only the first banner item is used; a non-Msg item or a missing jump URL ends the
            // click, and an empty URL does nothing.
            val jumpUrl = (rootView.findViewById<ConvenientBanner<*>>(R.id.im_activities_banner)?.datas?.get(0) as? Msg)?.content?.imNotice?.jumpUrl
                ?: return@setOnClickListener
            if (jumpUrl.isNotEmpty()) {
                handleJumpUrl(jumpUrl)
            }
        }
        viewModel?.condition?.observe(viewLifecycleOwner){
            val isGiftReceivable = MeInfoModel.imInfo?.isGiftReceivable
            LogFacade.info(logTag, "unreadChatMsgIds isGiftReceivable : ${isGiftReceivable} ")
            // The banner shows only when shouldShowBanner() is true and gift receiving is not
            // true; when gift receiving is true it stays hidden and the show event is still
            // reported.
            if (BooleanUtils.isTrue(viewModel?.shouldShowBanner())) {
                if (BooleanUtils.isTrue(isGiftReceivable)) {
                    ServiceHub.AxisServices.getService(DirectMessageService::class.java)?.sxPosHiidoPV(
                        TimServerErrorCode._HIIDO_ID_NOTIC_SHOW,
                        TimServerErrorCode._HIIDO_KEY_NOTIC_SHOW_ENTER_CHAT
                    )
                    rootView.findViewById<FrameLayout>(R.id.im_activities_banner_container).visibility = View.GONE
                } else {
                    rootView.findViewById<FrameLayout>(R.id.im_activities_banner_container).visibility = View.VISIBLE
                }
            } else {
                rootView.findViewById<FrameLayout>(R.id.im_activities_banner_container).visibility = View.GONE
            }
        }
    }

    fun clickGuard(isGuarded: Boolean = false) {
        if (isGuarded) {
            // isGuarded defaults to false, so the guard view's listener opens the user page on the
            // guard tab; only an explicit true shows GuardInfoDialog.
            val dialogFragment: BaseChatCenterDialog = GuardInfoDialog(viewModel?.targetId, "im_chat_gv_guard").applyParentFragment(this@ChatFragment)
            dialogFragment.show(childFragmentManager, "GuardInfoDialog")
        } else {
            ServiceHub.AxisServices.getService(IUriService::class.java)
                ?.handlerUri("immuid://?targetUid=${viewModel?.targetId}&srcFrom=im_chat_gv_guard&baseFragmentListFirstTab=guard")
        }
    }

    private fun clickInviteGuard() {
        // With an expired privilege the privilege purchase page is shown; otherwise the guard gift
        // panel opens.
        if (GirgirMonitor.INSTANCE.isPrivilegeExpired) {
            ServiceHub.AxisServices.getService(IPayUIService::class.java)?.let {
                val subType = if (BooleanUtils.isTrue(MeInfoModel.isSuperVipUser())) {
                    PAY_TYPE_VIP
                } else {
                    PAY_TYPE_SUPER_VIP
                }
                it.showAyKPrivilege(
                    activity = requireActivity(),
                    financeId = targetId,
                    from = AYKPrivilegeEntryType.GUARD_DIALOG,
                    babyId = null,
                    activityId = 0,
                    position = AYKBannerPosition.CHAT_GUARD_POSITION,
                    type = subType
                )
            }
        } else {
            ServiceHub.AxisServices.getService(IGuardUIService::class.java)
                ?.showSendGuardGift(
                    requireActivity(), targetId, null, null,
                    GuardGiftFrom.IM_GUARD_SEND_ENTER.reportFrom)
        }
    }

    fun initGuardEntrance() {
        rootView.findViewById<GuardEntranceView>(R.id.gv_guard)?.run {
            setClickInviteGuardListen {
                clickInviteGuard()
            }
            setClickGuardListen {
                clickGuard()
            }
        }
    }

    /**
     * Free-chat mode hides the banner, ll_model and the unread indicator; normal mode restores
     * them and recomputes the banner.
     */
    fun applyChatMode(isFreeChat: Boolean) {
        isFreeChatMode = isFreeChat
        if (isFreeChat) {
            // 免费聊天模式：隐藏 banner、ll_model 和未读提示
            rootView.findViewById<FrameLayout>(R.id.im_activities_banner_container).visibility = View.GONE
            rootView.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<ConstraintLayout>(R.id.ll_model)?.visibility = View.GONE
            rootView.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<NextUnreadView>(R.id.next_unread_view)?.visibility = View.GONE
        } else {
            // The banner container is shown only if the banner holds at least one item and
            // shouldShowBanner() is true.
            if (rootView.findViewById<ConvenientBanner<*>>(R.id.im_activities_banner).let { it.datas?.size ?: 0 } > 0) {
                if (BooleanUtils.isTrue(viewModel?.shouldShowBanner())) {
                    rootView.findViewById<FrameLayout>(R.id.im_activities_banner_container).visibility = View.VISIBLE
                } else {
                    rootView.findViewById<FrameLayout>(R.id.im_activities_banner_container).visibility = View.GONE
                }
            } else {
                rootView.findViewById<FrameLayout>(R.id.im_activities_banner_container).visibility = View.GONE
            }
            rootView.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<ConstraintLayout>(R.id.ll_model)?.visibility = View.VISIBLE
            rootView.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<NextUnreadView>(R.id.next_unread_view)?.visibility = View.VISIBLE
            rootView.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.let {
                val increment = it.heightIncrement
                // ll_model height is 10dp plus the keyboard's heightIncrement, e.g. at density 3.0
                // with an increment of 20px: 30 + 20 = 50px.
                ViewLayoutUtils.setHeight(
                    rootView.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<ConstraintLayout>(R.id.ll_model),
                    ScreenUtils.dip2px(10) + increment
                )
            }
        }
        // The hint depends on isFreeChatMode, so it is refreshed after every mode change.
        updateInputHint()
    }

    fun updateInputHint() {
        // Free-chat mode clears the hint text and sets the hint colour to #bbbbbb.
        if (isFreeChatMode) {
            rootView.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.let {
                it.findViewById<EmoticonsEditText>(R.id.et_chat)?.hint = ""
            }
            rootView.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.let {
                it.findViewById<EmoticonsEditText>(R.id.et_chat)?.setHintTextColor(Color.parseColor("#bbbbbb"))
            }
        } else {
            // Without a target uid the current hint is left unchanged.
            val targetUid = viewModel?.targetUid ?: return
            // The hint tells the user whether a free message is still available to this target.
            val hasFreeMsg = IMDataRepository.mFreeMessageRepository.hasFreeMsgToUser(targetUid)
            if (hasFreeMsg) {
                rootView.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.let {
                    it.findViewById<EmoticonsEditText>(R.id.et_chat)?.hint = ResourceUtil.getString(R.string.im_free_send_message_tips)
                }
            } else {
                rootView.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.let {
                    it.findViewById<EmoticonsEditText>(R.id.et_chat)?.hint = ResourceUtil.getString(R.string.im_send_message_tips)
                }
            }
        }
    }

    private fun handleJumpUrl(jumpUrl: String) {
        var url = jumpUrl
        val host = Uri.parse(jumpUrl).host
        if (host == ServiceHub.AxisServices.getService(IUriService::class.java)?.sweetKissDialogHost) {
            url += "?from=im"
        }
        // Logging is wrapped so a failure while building the log line cannot stop the jump.
        TryCatchUtils.tryCatch({
            LogFacade.info(logTag, "handleJumpUrl url: $url")
        })
        ServiceHub.AxisServices.getService(IUriService::class.java)?.handlerUri(url)
    }

    private fun openFlippedChat(url: String) {
        try {
            // The jump only happens inside the checkFlippedChat callback; exceptions thrown
            // synchronously here are logged, not rethrown.
            viewModel?.checkFlippedChat {
                handleJumpUrl(url)
            }
        } catch (e: Exception) {
            LogFacade.info(logTag, "openFlippedChat exception:${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * On ShowWebViewDialogEvent the charge dialog opens for the current target with source
     * SYSTEM_OR_SCHEME; the event's fields are not read.
     */
    @MessageBinding
    fun showGiftBarByMessage(event: ShowWebViewDialogEvent) {
        ServiceHub.AxisServices.getService(IPayUIService::class.java)?.showChargeDialog(
            requireActivity(),
            targetUid = viewModel?.targetUid,
            paySource = IPaySource.SYSTEM_OR_SCHEME
        )
    }

    companion object {
        /**
         * Header and footer factories treat position 0 as "no header" and "no footer".
         */
        const val HEADER_POSITION_EMPTY = 0
        const val FOOTER_POSITION_EMPTY = 0

        /**
         * These values are passed as the type of the privilege page opened from the guard invite.
         */
        private const val PAY_TYPE_SUPER_VIP = 0
        private const val PAY_TYPE_VIP = 1
    }
}
