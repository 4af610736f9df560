/*
 * Drives a one-to-one chat page. onCreate copies the intent extras into a ChatBusinessViewModel
 * scoped to the activity and starts its data load. initViews then wires a reversed paging list,
 * the input keyboard, banners and tips, while initObservers binds the view model's LiveData to
 * those views. Messages reach the screen through viewModel.getMsgList into SimplePagingAdapter;
 * user actions go back through keyboard callbacks, list click listeners and @MessageBinding
 * handlers into view-model calls, most of them gated by checkFollowBeforeAction or guardAction.
 * Companion functions take the fragment as a parameter and reach views through fragment.view, and
 * fields such as messages, msgList, isFirstPagingLoad and chatJob carry state between these paths.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick.ImQuickReplyDialog
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import axis.ServiceHub
import com.dorvarex.girgir.commonresource.util.FreeVideoVoucherManager
import com.dorvarex.girgir.commonresource.util.MoneyUtils
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.platform.StatusBarConfig
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.TypefaceCache
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.framework.widget.paging.simple.SimplePagingAdapter
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.ui.dialog.ChatLongClickPop
import com.dorvarex.girgir.im.ui.dialog.IntimateLevelDialog
import com.dorvarex.girgir.im.ui.dialog.LoversRewardDialog
import com.dorvarex.girgir.im.ui.dialog.UserProfileCardDialog
import com.dorvarex.girgir.im.ui.widget.ChatBackgroundView
import com.dorvarex.girgir.im.util.ViewAnimUtil
import com.dorvarex.girgir.profile.api.IUserService
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlinx.android.synthetic.main.fragment_chat.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import app.log.LogFacade
import kotlin.random.Random
import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.relation.nano.Guard
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.gone
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.setBottomMargin
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard
import com.dorvarex.girgir.im.ui.chat.keyboard.FirstRecordSendView
import com.dorvarex.girgir.im.ui.chat.keyboard.KeyBoardOutFunctionView
import com.dorvarex.girgir.im.ui.chat.keyboard.NextUnreadView
import com.dorvarex.girgir.im.ui.widget.GuardEntranceView
import com.yy.spf.proto.nano.SpfMission
import app.axis.AxisServices
import klog.KLog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import tv.athena.util.AppContextHolder
import tv.athena.util.NetworkUtils
import android.text.Html
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import auth.UserSession
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.kt.DownloadResult
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.showView
import com.dorvarex.girgir.framework.widget.bindClick
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.event.ChatCardEmptyEvent
import com.dorvarex.girgir.im.data.task.TaskType
import com.dorvarex.girgir.im.event.IMOpenStatusEvent
import com.dorvarex.girgir.im.ui.audio.QuickReplyView
import com.dorvarex.girgir.im.ui.chat.bean.ChatAlertScrollTextBean
import com.dorvarex.girgir.im.ui.dialog.FreeChatCardEmptyDialog
import com.dorvarex.girgir.im.util.TopicUtil
import gift.GuardGiftDescEvent
import guard.InviteGuardEvent
import log.MLog
import tv.athena.annotation.MessageBinding
import com.dorvarex.girgir.game.GameEntrance
import com.dorvarex.girgir.game.IGameService
import com.dorvarex.girgir.im.data.event.IncomeTipsClickEvent
import com.dorvarex.girgir.im.data.event.VoucherExchangeClickEvent
import com.dorvarex.girgir.im.data.event.WithdrawMsgClickEvent
import com.dorvarex.girgir.im.event.FlippedChatEvent
import com.dorvarex.girgir.im.event.MissYouClickEvent
import com.dorvarex.girgir.im.event.ShowGiftBarEvent
import com.dorvarex.girgir.im.event.SpanVideoChatEvent
import com.dorvarex.girgir.im.event.SweetKissMsgClickEvent
import com.dorvarex.girgir.im.ui.chat.sweetkiss.SweetKissDialog
import com.dorvarex.girgir.im.ui.dialog.IncomeRulesDialog
import com.dorvarex.girgir.im.ui.dialog.SameGenderIntimateExplainDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import events.IntimacyLevelEvent
import events.SendGuardGiftEvent
import android.content.Context
import android.net.ConnectivityManager
import android.view.Gravity
import com.dorvarex.girgir.commonresource.mediapreview.MediaEntry
import com.dorvarex.girgir.commonresource.mediapreview.PreviewActivity
import com.dorvarex.girgir.im.config.VipPrivilegeSwitch
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.norvino.zenlara.api.IGroupNavigationService
import com.yy.hiidostatis.defs.obj.Property
import log.LogUtil
import vip.VipLevelSwitch
import com.dorvarex.girgir.framework.widget.MarqueeTextView
import com.dorvarex.girgir.im.data.entity.ImageInfo
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.VideoInfo
import com.dorvarex.girgir.im.ui.dialog.IntimateChatDialog
import com.yy.imagepicker.image.bean.ImageItem
import android.annotation.SuppressLint
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvarex.girgir.framework.util.ScreenUtil
import com.dorvarex.girgir.game.GameType
import com.dorvarex.girgir.game.IGame
import com.dorvarex.girgir.im.data.entity.NoChatCardToastBean
import com.dorvarex.girgir.im.data.entity.info.IMGameData
import com.dorvarex.girgir.im.ui.chat.keyboard.record.RecordTracker
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.dialog.TemplatePreviewSendDialog
import androidx.paging.LoadState
import com.dorvarex.girgir.commonresource.widget.ConfessionGiftScrollBar
import com.dorvarex.girgir.im.data.entity.SystemMsgInfo
import com.dorvarex.girgir.im.util.span.RichTextTipBuilder
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import auth.IdGenerator
import storage.AppStorage
import kotlin.math.max
import android.widget.FrameLayout
import com.dorvarex.girgir.framework.widget.click
import com.dorvarex.girgir.framework.widget.banner.ConvenientBanner
import com.dorvarex.girgir.im.impl.InvisibleManager
import com.dorvarex.girgir.im.ui.chat.keyboard.DynamicView
import com.dorvarex.girgir.im.ui.chat.keyboard.record.FirstRecordView
import android.net.Uri
import androidx.recyclerview.widget.SimpleItemAnimator
import com.duowan.voice.videochat.api.VideoChatFrom
import com.dorvarex.girgir.framework.widget.setOnClick
import com.dorvarex.girgir.im.data.event.ShowWebViewDialogEvent
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsEditText
import com.dorvarex.girgir.im.ui.dialog.ChatControlBottomDialog
import com.dorvarex.girgir.im.ui.widget.ChatFreeVideoTipsView
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.schemalaunch.IUriService
import app.crash.TryCatchUtils
import androidx.lifecycle.asLiveData
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IVideoChatService
import com.dorvarex.girgir.framework.kt.isBinded
import com.dorvarex.girgir.framework.util.hasNet
import com.dorvarex.girgir.im.data.event.HideKeyBoardEvent
import com.dorvarex.girgir.im.data.event.IMQueryFreeMsgNumEvent
import com.dorvarex.girgir.im.ui.dialog.GuardInfoDialog
import com.dorvarex.girgir.im.ui.dialog.InviteGuardDialog
import com.dorvarex.girgir.im.ui.dialog.MutualGuardStateDialog
import com.dorvarex.girgir.im.ui.dialog.NewInviteGuardDialog
import com.dorvarex.girgir.service.IRPCService
import events.IntimacyDialogEvent
import events.OpenCardEvent

/**
 * 聊天界面
 */
class ChatFragment : AbsBaseFragment() {

  /**
   * Obtained from ViewModelProvider(requireActivity()) in onCreate, so it is shared with the
   * hosting activity and anything else scoped to it. It stays null until onCreate runs, and
   * initViews dereferences it with !!.
   */
  @JvmField
  var viewModel: ChatBusinessViewModel? = null

    private var isOnBackPress = false

    /**
     * The flipped-chat countdown coroutine. The getFlippedChatResult observer cancels the previous
     * job before launching a new one, onDestroy cancels it, and the job property exposes it
     * read-only.
     */
    private var chatJob: Job? = null

    /**
     * Zero means no intimate-chat background has been picked yet. Once the observer picks one of
     * three drawables at random the value sticks, so later emissions reuse the same picture
     * instead of rolling again.
     */
    private var backgroundRes: Int = 0

    /**
     * Read only by userIntimacyDataObserver, which asks the dialog to refresh while it is visible.
     */
    private var intimateLevelDialog: IntimateLevelDialog? = null

    private lateinit var longClickPop: ChatLongClickPop

    private val TAG = "ChatFragment"

    /**
     * True until the first scroll-to-newest is scheduled. Both the first paging emission in
     * initObservers and updateUserCard check it, and whichever runs first clears it, so the
     * one-off scroll is scheduled once.
     */
    private var isFirstPagingLoad = true

    private var hasLoaded = true

    /**
     * Entry source taken from the intent's chatFrom extra, SESSION when absent. setMsgState writes
     * it together with mChatFrom, and it feeds initData, the page-open analytics event and
     * DynamicView.
     */
    private var chatFrom: Int = ChatFrom.SESSION.value

    /**
     * Delegates to the lazy adapter, so both names reach one and the same instance.
     */
    private val simplePagingAdapter: SimplePagingAdapter by lazy { adapter }

    /**
     * Messages this page has seen bounce for lack of a chat card while FreeChatCardEmptyDialog is
     * up. The first one opens the dialog and later ones are appended; the dialog's resend action
     * and its dismiss listener both empty the list.
     */
    private var messages: MutableList<Msg> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat
    }

    override fun initViews(bundle: Bundle?) {
        super.initViews(bundle)
        // guardInitialized switches the page to its dialog look: rounded top backgrounds, the
        // keyboard in dialog mode and the chat background view hidden. Otherwise the toolbar turns
        // white and the gift SVGA player is installed.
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
                source = IGiftUIService.SVGAData.From.IM
            }

            // installSVGAView attaches the gift player into fl_im_gift with source IM only when
            // IGiftUIService resolves; without the service the page has no gift animation.
            ServiceHub.AxisServices.getService(IGiftUIService::class.java)?.installSVGAView(
                requireContext(),
                svgaData,
                imGiftViewId = R.id.fl_im_gift
            )
        }


        // The keyboard is initialised here, before initKeyboard further down registers its click
        // callbacks on the same view.
        rootView.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.initView()
        // Change animations are switched off on this list, so rows updated in place, such as the
        // user card rebound by notifyItemChanged, redraw without a cross-fade.
        rootView.findViewById<ChatRecyclerView>(R.id.rv_chat)?.let {
            // Every scroll-to-newest in this class targets position 0 because of the reversed
            // layout. The overridden onLayoutChildren catches IndexOutOfBoundsException, logs it
            // and abandons that layout pass instead of letting it crash the page.
            val layoutManager = object : LinearLayoutManagerWrapper(it.context, RecyclerView.VERTICAL, true) {
                override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
                    try {
                        super.onLayoutChildren(recycler, state)
                    } catch (e: IndexOutOfBoundsException) {
                        LogFacade.info(logTag, "onLayoutChildren exception:${e.message}")
                    }
                }
            }
            // The reversed layout lays position 0 (the newest) at the bottom and stacks from there, so a
            // short conversation sits next to the input bar.
            it.layoutManager = layoutManager
            (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        // handleRecyclerTouch returns false, so the list still receives and scrolls with the
        // touch; only ACTION_DOWN resets the keyboard.
        rootView.findViewById<ViewGroup>(R.id.rv_chat)?.setOnTouchListener {view , ev ->
            handleRecyclerTouch(view,ev)
        }
        // Reading adapter here creates it if needed, which registers the header, the footer and
        // every item binder before the list receives it.
        rootView.findViewById<ChatRecyclerView>(R.id.rv_chat).adapter = adapter
        // A page that starts loading shows the overlay; once the list lays the page out it is
        // scrolled to the newest message.
        val loadingData = Ref.LongRef()
        // The LongRef is shared by LoadStatesObserver and the layout listener below.
        // onChatLayoutChangeScrollCheck reads it as a millisecond timestamp and zeroes it once it
        // has acted, so one load can trigger at most one scroll.
        adapter.addLoadStateListener(LoadStatesObserver(loadingData, this)::onLoadStates)
        rootView.findViewById<ChatRecyclerView>(R.id.rv_chat).addOnLayoutChangeListener { v, l, t, r, b, ol, ot, or, ob ->
            onChatLayoutChangeScrollCheck(this, adapter.itemCount, loadingData, v, l, t, r, b, ol, ot, or, ob)
        }
        // Starting from an empty list gives the adapter defined data before the first page arrives
        // from getMsgList.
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

            it.setOnClickListener {
                // Tapping the page background closes the keyboard or any open panel.
                rootView.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.reset()
            }
        }


        // The tips view's button starts a video call tagged IM_FREE_VIDEO_VOUCHER_TIPS. The view's
        // own visibility is driven by freeVideoVoucherLiveData in initObservers.
        val freeTipsView = rootView.findViewById<ChatFreeVideoTipsView?>(R.id.view_free_video_tips)
        freeTipsView?.findViewById<ImageView>(R.id.img_video_now)?.let {
            it.setOnClick {
                LogFacade.info(logTag, "view_free_video_tips click")
                start1V1Chat(true, VideoChatFrom.IM_FREE_VIDEO_VOUCHER_TIPS)
            }
        }

        initKeyboard()
        // The page-open event carries the target uid, session status and entry source under key1
        // to key3. viewModel!! relies on onCreate having assigned the view model, which it does
        // before its login check.
        val property = Property()
        property.putString("key1", viewModel!!.targetUid.toString())
        property.putString("key2", viewModel!!.sessionStatus.toString())
        property.putString("key3", chatFrom.toString())

        ServiceHub.AxisServices.getService(IHiido::class.java)?.apply {
            sendEvent("20601", "0001", property)
        }

        initKeyboardOutView()
        // Order matters here: removeAntiFraudTips hides the tips row first, and showAntiFraudTips
        // makes it visible again only when the config switch is on and the gender-specific text
        // list is non-empty.
        removeAntiFraudTips()
        showAntiFraudTips()

        initGuardEntrance()
        updateInputHint()
        observeBooleanState()
        initNoticeBar()
        observeMsgWithUserLiveData()
    }

    override fun initObservers() {
        // Each emission replaces the adapter's data wholesale, then re-applies the user card and,
        // only when a card is present, the gift flag. The first emission also schedules
        // refreshMessages and refreshMsgWithUser 500 ms later.
        viewModel?.getMsgList()?.observe(viewLifecycleOwner, Observer {
            LogFacade.info(TAG, "paging data = $it.")
            simplePagingAdapter.setData(lifecycleScope, it)
            viewModel?.msgWithUserLiveData?.value?.let {
                simplePagingAdapter.setMsgWithUser(it)
                viewModel?.giftReceivedLiveData?.value?.let {
                    simplePagingAdapter.setGiftMsg(it)
                }
            }
            if (isFirstPagingLoad) {
                isFirstPagingLoad = false
                rv_chat.postDelayed({
                    refreshMessages()
                    refreshMsgWithUser()
                }, 500L)
            }
            LogFacade.info(TAG, "getMsgList setData. adapter size = ${simplePagingAdapter.itemCount}}")
        })

        // What this user has sent in the chat: none sent, the first message's recorder may stand for the input.
        IMDataRepository.getSessionSendMsgCountFlow(viewModel?.getSessionId() ?: 0L)?.asLiveData()
            ?.observe(viewLifecycleOwner) { onSendCountChanged(this, it) }

        // When the flipped chat ends in the future, this picks a background and plays the intimate
        // SVGA; otherwise it restores the default for the flipped-chat priority and hides the
        // animation. With endTime exactly equal to nowTime, only that reset runs: neither the
        // active branch nor the expired message fires.
        viewModel?.getFlippedChatResult?.observe(viewLifecycleOwner, Observer { chat ->
            val nowTime = ServiceHub.getService(IUserService::class.java)!!.getNowTime()
            if ((chat?.endTime ?: 0L) > nowTime) {
                var leftTime = chat!!.endTime - nowTime
                // Less than one day left: run the countdown
                if (leftTime < 86400000L) {
                    // The countdown starts only below one day, 86400000 ms. With 5000 ms left the
                    // loop ticks five times, about five seconds, then ends; with 90000000 ms left
                    // no job starts. launchWhenResumed pauses the ticking while the page is not
                    // resumed.
                    chatJob?.cancel()
                    chatJob = viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                        while (leftTime > 0) {
                            delay(1000L)
                            leftTime -= 1000L
                        }
                    }
                }

                // The random index is 0 to 2, one per drawable, and it is drawn only on the first
                // active emission.
                if (backgroundRes == 0) {
                    backgroundRes = intArrayOf(
                        R.drawable.bg_im_intimate_chat1,
                        R.drawable.bg_im_intimate_chat2,
                        R.drawable.bg_im_intimate_chat3
                    )[Random.nextInt(3)]
                }

                // The SVGA starts only when setBackgroundPriority returns true for the
                // flipped-chat priority. A false result leaves the animation view as it was.
                if (cbv_background.setBackgroundPriority(
                        resourceId = backgroundRes,
                        priorityType = ChatBackgroundView.BackgroundPriority.FLIPPED_CHAT_PRIORITY.type
                    )
                ) {
                    svga_intimate.visibility = View.VISIBLE
                    SVGAParser(context).decodeFromAssets("im_intimate.svga", object : SVGAParser.ParseCompletion {
                        override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                            // Decoding completes later on a callback, so a fragment that has been
                            // detached in the meantime skips setting and starting the animation.
                            if (!isAdded) return
                            svga_intimate.setVideoItem(svgaVideoEntity)
                            svga_intimate.startAnimation()
                        }

                        override fun onError() {
                            LogFacade.info(TAG, "showSVGA fail")
                        }
                    })
                }
            } else {
                cbv_background.setDefaultBackground(ChatBackgroundView.BackgroundPriority.FLIPPED_CHAT_PRIORITY.type)
                svga_intimate.stopAnimation()
                svga_intimate.visibility = View.GONE
            }
            // Only strictly past end times send the expired-intimacy message through the view
            // model; a null result sends nothing.
            if (chat != null && chat.endTime < nowTime) {
                viewModel?.sendIntimateExpiredMsg()
            }
        })

        // A null value leaves the label as it was. Otherwise the number is shown in the
        // DINCond-Black typeface, formatted by MoneyUtils into the chat_intimate_item_value
        // string.
        viewModel?.userIntimacyData?.observe(viewLifecycleOwner, Observer { userIntimacy ->
            if (userIntimacy != null) {
                tv_intimacy_value?.visibility = View.VISIBLE
                tv_intimacy_value?.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
                tv_intimacy_value?.text = ResourceUtil.getString(R.string.chat_intimate_item_value)
                    .format(MoneyUtils.format(userIntimacy.intimacy))
            }
        })

        // Each handled value is written back as null, so the same unlock is not shown again when
        // the LiveData re-delivers its value, for example after the view is recreated. Type 4 is
        // dropped without a dialog when the SHOW_USER_CARD switch is off.
        viewModel?.unlockCouplesLiveData?.observe(viewLifecycleOwner, Observer {
            LogFacade.info(TAG, "unLockCouplesPUniCastData $it")
            if (it == null) {
                return@Observer
            }

            if (it.type == 4 && !BooleanUtils.isTrue(AppConfigV2.getBoolean(AppConfigKey.SHOW_USER_CARD))) {
                LogFacade.info(TAG, "unLockCouplesPUniCastData 名片解锁如果没开的话，不展示弹窗")
                viewModel?.unlockCouplesLiveData?.value = null
                return@Observer
            }

            if ("tcqianshou" == "tcqianshou") {
                viewModel?.unlockCouplesLiveData?.value = null
                return@Observer
            }

            val lovsDialog = LoversRewardDialog()
            lovsDialog.bind(it, viewModel?.getUser()?.value?.avatarUrl ?: "")
                    .show(requireActivity())

            viewModel?.unlockCouplesLiveData?.value = null
        })

        // Peers with userType 2 get a reduced page: the menu, the anti-fraud and progress row and
        // the function row are hidden, the list's bottom margin is set to 0 and the keyboard is
        // closed. Other peers get the function row back. The title colour is text_76_ff3434 when
        // the peer has vipLevelInfo and text_0_1d1d1d otherwise.
        viewModel?.currentChatter?.observe(viewLifecycleOwner, Observer { user ->
            if (user != null) {
                LogFacade.info(TAG, "update user type:${user.userType}")
                tv_title.text = user.nickname
                tv_title.setTextColor(
                    ContextCompat.getColor(
                        AppContextHolder.appContext,
                        if (user.vipLevelInfo != null) R.color.text_76_ff3434 else R.color.text_0_1d1d1d
                    )
                )
                GlideUtilsKt.loadHeadImage(civ_target, user.avatarUrl)
                if (user.userType == 2) {
                    iv_chat_menu.visibility = View.GONE
                    ll_anti_and_progress.visibility = View.GONE
                    imKeyBoardOutFunctionView.visibility = View.GONE
                    ViewLayoutUtils.setBottomMargin(rv_chat, 0f)
                    keyboard?.hideKeyboard()
                } else {
                    imKeyBoardOutFunctionView.visibility = View.VISIBLE
                }
            }
        })

        // The bar is shown only when it is not already visible, so repeated true values do not
        // restart it; a value that is not true hides it through hideSelf.
        viewModel?.shouldShowConfessionGiftBar?.observe(viewLifecycleOwner, Observer { shouldShow ->
            if (shouldShow && im_confession_gift_bar.visibility != View.VISIBLE) {
                showConfessionGiftBar()
            } else if (!BooleanUtils.isTrue(shouldShow)) {
                im_confession_gift_bar.hideSelf()
            }
        })

        // Only a response with code 0 opens the profile card. The intimacy falls back to 0 and the
        // nickname to an empty string while that data has not loaded.
        viewModel?.targetBusinessCard?.observe(viewLifecycleOwner, Observer { resp ->
            if (resp?.code == 0) {
                val intimacy = viewModel?.userIntimacyData?.value?.intimacy ?: 0L
                UserProfileCardDialog().setCardInfo(
                    viewModel?.targetUid ?: 0L,
                    resp.emotion,
                    resp.wechat,
                    intimacy,
                    viewModel?.getUser()?.value?.nickname ?: "",
                    resp.explanation,
                    resp.totalIntimacy,
                    resp.unlock
                ).show(requireContext())
            }
        })

        // Empty or null URLs are ignored here; the guard background is reset only by
        // updateGuardStatus.
        viewModel?.guardBackground?.observe(viewLifecycleOwner, Observer {
            if (!it.isNullOrEmpty()) {
                cbv_background.setBackgroundPriority(
                    it,
                    priorityType = ChatBackgroundView.BackgroundPriority.GUARD_PRIORITY.type
                )
            }
        })

        // Zero hides the badge, and counts above 99 read "99+", so 150 shows "99+" and 7 shows
        // "7".
        viewModel?.unreadMsgNum?.observe(viewLifecycleOwner, Observer {
            tv_msg_num?.visibility = if (it == 0) View.GONE else View.VISIBLE
            tv_msg_num?.text = if (it > 99) "99+" else it.toString()
        })

        // Nothing changes unless the voucher has a non-zero duration and is enabled. true animates
        // the tips in and reports it; false animates them out only if they are currently visible.
        viewModel?.freeVideoVoucherLiveData?.observe(viewLifecycleOwner, Observer {
            LogFacade.info(TAG, "showFreeVideoVoucher $it duration:${FreeVideoVoucherManager.getDuration()}")
            if (FreeVideoVoucherManager.getDuration() != 0L && FreeVideoVoucherManager.isEnabled()) {
                if (it) {
                    ViewAnimUtil.show(view_free_video_tips)
                    ServiceHub.getService(IHiido::class.java)?.sendEvent("513009", "0001")
                } else if (view_free_video_tips?.visibility == View.VISIBLE) {
                    ViewAnimUtil.hide(view_free_video_tips)
                }
            }
        })
    }

    /**
     * Scrolls the list back to the newest message once it is idle.
     */
    fun refreshMessages(delay: Long = 0L) {
        // Posts the scroll after delay ms and checks the state again when it runs. A detached
        // fragment, or a list the user is dragging or flinging, is left alone; otherwise position
        // 0, the newest message, is brought into view.
        rv_chat?.postDelayed({
            if (!isAdded) {
                return@postDelayed
            }
            if (rv_chat?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                (rv_chat?.layoutManager as LinearLayoutManagerWrapper).scrollToPosition(0)
            }
        }, delay)
    }

    fun showConfessionGiftBar() {
        im_confession_gift_bar.visibility = View.VISIBLE
    }

    /**
     * The loading dialog covers the query on the IO dispatcher. Back on Main it is dismissed
     * whatever the outcome, and the level dialog opens only when the result carries resp1, so a
     * failed query just closes the spinner.
     */
    fun showIntimacyLevelDialog() {
        LogFacade.info(logTag, "showIntimacyLevelDialog")
        LoadingDialogUtil.show(context)
        lifecycleScope.launch(Dispatchers.IO) {
            val corner = viewModel?.queryIntimateLevelData()
            LogFacade.info(logTag, "showIntimacyLevelDialog ${corner?.resp1 != null}")
            withContext(Dispatchers.Main) {
                LoadingDialogUtil.dismiss(context)
                corner?.resp1?.let { it ->
                    IntimateLevelDialog().apply {
                        setMyIntimacyLevelData(it)
                        setMyIntimacyInfo(corner.intimacyBean, viewModel?.targetUid ?: 0)
                        show(this@ChatFragment)
                    }
                }
            }
        }
    }

    fun refreshMsgWithUser() {
    }

    companion object {

        /**
         * For a session whose user has userType 2, this hides the menu, the anti-fraud and
         * progress row and the intimacy entry, and closes the keyboard. Other sessions are left as
         * they are. The first two lookups use !!, so the fragment must have a view.
         */
        fun hideRestrictedViews(fragment : ChatFragment,sessionWithUsers: SessionWithUsers){
            val isMaleUser = sessionWithUsers.user?.userType == 2
            if(isMaleUser){
                fragment.view?.findViewById<ImageView>(R.id.iv_chat_menu)!!.visibility = View.GONE
                fragment.view?.findViewById<LinearLayout>(R.id.ll_anti_and_progress)!!.visibility = View.GONE
                fragment.view?.findViewById<RelativeLayout>(R.id.rl_intimacy)?.gone()
                fragment.view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.hideKeyboard()
            }
        }

        /**
         * Runs on every layout of the chat list. It scrolls back to the newest message only when a
         * load was stamped less than 1000 ms ago, the list is idle, and the first completely
         * visible item is between 1 and itemCount - 1. Example: with itemCount 20, first visible 3
         * and a stamp 400 ms old, the stamp is zeroed and a scroll follows 500 ms later. The same
         * layout 1500 ms after the load, or with position 0 or -1 reported, does nothing.
         */
        fun onChatLayoutChangeScrollCheck(
            fragment : ChatFragment,
            itemCount:Int,
            loadingData:Ref.LongRef,
            v: View?,
            left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
        ){
            val manager = fragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat)!!
                .layoutManager as LinearLayoutManagerWrapper
            val firstVisiblePos = manager.findFirstCompletelyVisibleItemPosition()
            if (firstVisiblePos in 1 until itemCount) {
                if (fragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat)?.scrollState == RecyclerView.SCROLL_STATE_IDLE
                    && System.currentTimeMillis() - loadingData.element < 1000
                ) {
                    loadingData.element = 0
                    fragment.scrollChatList(500)
                }
            }
        }

        /**
         * The gift hint is set only for an entry with a non-zero uid and a non-empty avatar;
         * otherwise the current hint stays in place.
         */
        fun showLatestUnreceivedGift(fragment : ChatFragment,latestUnReceivedGift: ChatBusinessViewModel.LatestUnReceiveMsg?){
            KLog.i(fragment.logTag, "getLatestUnReceivedGift: $latestUnReceivedGift")
            if (latestUnReceivedGift != null && latestUnReceivedGift.uid != 0L && !TextUtils.isEmpty(latestUnReceivedGift.avatarUrl)) {
                fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.run {
                    findViewById<NextUnreadView>(R.id.next_unread_view)
                        ?.setUnreadGiftMsgData(
                            NextUnreadView.UnReadGiftData(
                                latestUnReceivedGift.uid,
                                latestUnReceivedGift.avatarUrl
                            )
                        )
                }
            }
        }

        /**
         * Only the first mission entry drives the bar. The progress row is made visible only while
         * the flipped chat is valid and guardInitialized is false, though the bar and labels
         * update either way. The SeekBar is disabled so it serves as a display only. Example: a
         * score of 30 of 30 gives bg_pink_rad_half, white text and the tip2 string; 10 of 30 gives
         * bg_white_light_rad_half, #F7B500 text and tip1.
         */
        fun updateIntimacyProgress(fragment : ChatFragment,msg: SpfMission.MissionProgressMsg?){
            msg ?: return
            msg.missionDetailProgressMsgList?.let { progressMsgs ->
                if (progressMsgs.isEmpty()) return@let
                val targetProgressMsg = progressMsgs[0]
                if(targetProgressMsg != null){
                    if(fragment.viewModel?.isFlippedChatValid() == true
                        && fragment.viewModel?.guardInitialized == false){
                        fragment.view?.findViewById<RelativeLayout>(R.id.ll_progress)!!.visibility = View.VISIBLE
                    }
                    fragment.view?.findViewById<SeekBar>(R.id.pb_intimate)!!.run {
                        progress = targetProgressMsg.missionScore
                        max = targetProgressMsg.missionTargetScore
                        isEnabled = false
                    }

                    fragment.view?.findViewById<TextView>(R.id.tv_award)!!.text = msg.missionRewardMsg.rewardNum.toString()
                    if(targetProgressMsg.missionScore == targetProgressMsg.missionTargetScore){
                        fragment.view?.findViewById<TextView>(R.id.tv_award)!!.setBackgroundResource(
                            R.drawable.bg_pink_rad_half
                        )
                        fragment.view?.findViewById<TextView>(R.id.tv_award)!!.setTextColor(
                            Color.parseColor("#FFFFFF")
                        )

                        fragment.view?.findViewById<TextView>(R.id.tv_progress)!!.text = fragment.getString(
                            R.string.im_intimate_progress_tip2, msg.missionRewardMsg?.rewardNum)
                    }else{
                        fragment.view?.findViewById<TextView>(R.id.tv_award)!!.setBackgroundResource(
                            R.drawable.bg_white_light_rad_half
                        )
                        fragment.view?.findViewById<TextView>(R.id.tv_award)!!.setTextColor(
                            Color.parseColor("#F7B500")
                        )

                        fragment.view?.findViewById<TextView>(R.id.tv_progress)!!.text = fragment.getString(
                            R.string.im_intimate_progress_tip1, msg.missionRewardMsg?.rewardNum)
                    }

                }

            }
        }

        /**
         * In the reversed list, findLastVisibleItemPosition is the topmost row on screen. The
         * voucher check runs unless that position equals the snapshot size minus one: with 30
         * messages, position 12 triggers the check and 29 skips it.
         */
        fun checkFreeVoucher(fragment:ChatFragment){
            fragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat)?.let {
                val linearLayoutManager = it.layoutManager as LinearLayoutManager
                val lastVisiblePos = linearLayoutManager.findLastVisibleItemPosition()
                val msgCount = fragment.adapter?.snapshot()?.size!!

                KLog.d(
                    fragment.logTag,
                    "checkFreeVoucher lastPos:$lastVisiblePos msgCount:$msgCount"
                )

                if (lastVisiblePos != msgCount - 1) {
                    fragment.viewModel?.checkFreeVideoVoucher()
                }
            }
        }

        /**
         * Without a network the toast is shown and nothing opens. Otherwise the item's jumpUrl
         * goes through handleJumpUrl and is reported; pos must index into activities.
         */
        fun onActivityItemClick(fragment : ChatFragment,activities: List<GirgirLiveplay.GameplayAndActivityDetail>, pos: Int){
            if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
                ToastUtil.showToastRes(com.dorvarex.girgir.commonresource.R.string.network_error)
                return
            }
            val item = activities[pos]
            fragment.handleJumpUrl(item.jumpUrl)
            AxisServices.getService(IHiido::class.java)?.sendEvent("20701", "0039", item.jumpUrl)
        }

        /**
         * The guard background applies only when the response carries a non-empty chat background
         * URL and enableNew is true; in every other case the guard priority is reset to its
         * default. The entrance view is then refreshed with the response.
         */
        fun updateGuardStatus(fragment : ChatFragment,resp: Guard.QueryGuardRelationResp?){
            val url = resp?.guardStatus?.chatBackground
            if (!url.isNullOrEmpty() && isTrue(resp?.enableNew)) {
                fragment.view?.findViewById<ChatBackgroundView>(R.id.cbv_background)!!
                    .setBackgroundPriority(resp?.guardStatus?.chatBackground ?: "",
                        priorityType = ChatBackgroundView.BackgroundPriority.GUARD_PRIORITY.type)
            } else {
                fragment.view?.findViewById<ChatBackgroundView>(R.id.cbv_background)!!
                    .setDefaultBackground(ChatBackgroundView.BackgroundPriority.GUARD_PRIORITY.type)
            }

            fragment.view?.findViewById<GuardEntranceView>(R.id.gv_guard)?.run {
                upData(fragment.viewModel?.targetUid ?: 0L, resp!!)
            }
        }

        /**
         * Decides between the text input and the first-record view. When this user has sent
         * nothing (count 0 or less), their gender is not 1 and the
         * IM_FEMALE_FIRST_SEND_MSG_TYPE_LIMIT switch is on, a visible input row is swapped for
         * FirstRecordSendView. Otherwise a hidden input row is restored. Example: count 0, gender
         * 0, switch on and input shown gives the record view; a later emission with count 1 brings
         * the input back. A null count does nothing.
         */
        fun onSendCountChanged(fragment : ChatFragment,integer: Int?){
            integer?.let { count ->
                val selfIsMale = fragment.viewModel?.currentUserInfo?.gender == 1
                val firstSendLimit = AppConfigV2.getBoolean(AppConfigKey.IM_FEMALE_FIRST_SEND_MSG_TYPE_LIMIT)
                KLog.i(fragment.logTag,"count:$count, selfIsMale:$selfIsMale, firstSendLimit: $firstSendLimit")

                if (count <= 0 && !selfIsMale && firstSendLimit) {
                    val expandLayout =  fragment.view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.findViewById<LinearLayout>(R.id.ll_input)?.visibility == View.VISIBLE
                    if (expandLayout) {
                        fragment.view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.findViewById<LinearLayout>(R.id.ll_input)?.visibility = View.GONE
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<FirstRecordSendView>(R.id.firstRecordSendView)?.visibility = View.VISIBLE
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<LinearLayout>(R.id.ll_keyboard_out_root)?.setBackgroundResource(R.color.bg_26_f1f1f1)
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.visibleRvQuickReply(false)
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView).setBottomMargin(ScreenUtils.dip2px(0).toFloat())
                        // With the input hidden, the list keeps 200 dp of bottom room when the
                        // peer has userType 2 and none otherwise.
                        val isMaleUser = fragment.viewModel?.userLiveData?.value?.userType == 2
                        if(isMaleUser){
                            fragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat).setBottomMargin(ScreenUtils.dip2px(200).toFloat())
                        }else{
                            fragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat).setBottomMargin(0.toFloat())
                        }
                    }

                } else {
                    val expandLayout =  fragment.view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.findViewById<LinearLayout>(R.id.ll_input)?.visibility == View.VISIBLE
                    if (!expandLayout) {
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<FirstRecordSendView>(R.id.firstRecordSendView)?.visibility = View.GONE
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<LinearLayout>(R.id.ll_keyboard_out_root)?.setBackgroundResource(R.color.transparent)
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.visibleRvQuickReply(true)
                        fragment.view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.findViewById<LinearLayout>(R.id.ll_input)?.visibility = View.VISIBLE
                        // Restoring the input row gives the function row a 114 dp bottom margin.
                        // The list gets 60 dp of bottom room only while the quick-reply strip is
                        // shown.
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView).setBottomMargin(ScreenUtils.dip2px(114).toFloat())
                        if (fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)!!.findViewById<RecyclerView>(R.id.rv_quick_reply).visibility == View.VISIBLE) {
                            fragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat).setBottomMargin(ScreenUtils.dip2px(60).toFloat())
                        } else {
                            fragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat).setBottomMargin(0.toFloat())
                        }
                    }
                    // Runs on every emission that is not restricted, even when the input was
                    // already visible, so the quick-reply icon is refreshed each time.
                    fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)!!.visibleQuickReplyIcon()
                }
            }
        }

        fun handleRefreshAfterToHome(fragment : ChatFragment,ret: Boolean){
            if (ret) {
                val refreshAfterToHome = AppConfigV2.getBoolean(AppConfigKey.REFRESH_AFTER_TO_HOME)
                fragment.lifecycleScope.launch {
                    if (refreshAfterToHome) {
                    }
                }
            }
        }

        /**
         * Header position meaning "no header": the header lambda in adapter returns null for it
         * and a ChatLoadingAdapter for any other value.
         */
        const val HEADER_POSITION_EMPTY = 0

        /**
         * Same rule for the footer: null at this position, ChatFinishAdapter at any other.
         */
        const val FOOTER_POSITION_EMPTY = 0

        private const val PAY_TYPE_SUPER_VIP = 0

        private const val PAY_TYPE_VIP = 1

        /**
         * Exposed as a static for Java callers; returns a new ChatFactory typed as Any.
         */
        @JvmStatic
        fun createFactory(): Any = ChatFactory()

    }

    /**
     * A public field, so companion functions and helper callbacks can log under the fragment's tag
     * through fragment.logTag.
     */
    @JvmField
    val logTag: String = "ChatFragment"

    /**
     * Set by applyChatMode; updateInputHint reads it to choose between the blank free-chat hint
     * and the normal hints.
     */
    private var isFreeChatMode = false

    /**
     * Handles a send rejected for lack of a chat card. It ignores events for other receivers and
     * message types outside getCanReadTypeArray, and acts only if the message is in the list's
     * current snapshot, matched on msgId, uuid and insertTime together. Example: three rejections
     * in a row open one dialog while messages grows to [m1], then [m1, m2, m3]; the resend action
     * sends all three and empties the list.
     */
    @MessageBinding(scheduler = 0)
    fun chatCardEmptyEvent(event: ChatCardEmptyEvent) {
        activity?.let {
            val toId = event.msg.recieveUid
            if (toId != viewModel?.targetUid) {
                return
            }
            if (IMDataRepository.getCanReadTypeArray().contains(event.msg.msgType)) {
                val needAddToDialog = adapter.snapshot().items
                    .any { item ->
                        with((item as MsgWithUser).msg) {
                            event.msg.msgId == msgId && event.msg.uuid == uuid && event.msg.insertTime == insertTime
                        }
                    }
                if (needAddToDialog) {
                    if (messages.isEmpty()) {
                        val dialog = FreeChatCardEmptyDialog.newInstance(
                            "2",
                            event.content,
                            event.bean.buttonToast
                        )
                        // The resend action copies the list before clearing it, so updateMsgs
                        // works on a stable copy even though the dismiss listener also clears
                        // messages.
                        dialog.setResendAction {
                            val toResend = messages.toMutableList()
                            messages.clear()
                            MLog.info(logTag, "toResend list.size:${toResend.size}")
                            updateMsgs(toResend, isNeedScrollToBottom = true)
                        }
                        // The toast action hands the collected messages to onNoChatCardToast,
                        // which buys a card and resends them.
                        dialog.setToastAction {
                            onNoChatCardToast(event.bean)
                        }
                        dialog.setOnDismissListener {
                            messages.clear()
                        }
                        dialog.show(it)
                        // The first message is added right after show, so the dialog's actions,
                        // which run later, find it in the list.
                        messages.add(event.msg)
                    } else {
                        messages.add(event.msg)
                    }
                }
            }
        }
    }

    /**
     * Only events for the current peer are handled, and with canShowOldStyle false nothing opens
     * unless the relation has enableNew.
     */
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

    /**
     * The view model is fetched before the login check, so it is assigned even when the activity
     * is finished early. Only after the check are the target uid and flags read from the intent.
     * fromSource defaults to -1 and is used only for the opening report, while chatFrom defaults
     * to SESSION and drives behaviour.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(requireActivity()).get(ChatBusinessViewModel::class.java)

        val fromSource = activity?.intent?.getIntExtra(
            ChatActivity.chatFromExtraKey(),
            -1
        ) ?: -1
        MLog.info(logTag, "from source = $fromSource. ")

        // An inactive member finishes the activity and returns, so the rest of onCreate runs only
        // for an active member.
        if (!viewModel?.isMemberActive().isTrue()) {
            MLog.info(logTag, "user not login ${savedInstanceState != null}")
            requireActivity().finish()
            return
        }

        viewModel?.targetUid = activity?.intent?.getLongExtra(ChatActivity.uidExtraKey(), 0L) ?: 0L
        viewModel?.isCallbackPending =
            activity?.intent?.getBooleanExtra(ChatActivity.callbackExtraKey(), false) ?: false
        viewModel?.isSpecialFateFlag =
                activity?.intent?.getBooleanExtra(ChatActivity.specialFateExtraKey(), false) ?: false

        activity?.intent?.getIntExtra(
            ChatActivity.chatFromExtraKey(),
            ChatFrom.SESSION.value
        )?.run {
            // setMsgState stores the entry source before initData reads chatFrom below. The same
            // value sets isGuardInitialized for ROOM_DIALOG and shouldSendImMsg for SPECIAL_FATE.
            setMsgState(this)
            viewModel?.isGuardInitialized = this == ChatFrom.ROOM_DIALOG.value
            viewModel?.shouldSendImMsg =
                this == ChatFrom.SPECIAL_FATE.value
        }

        MLog.info(
            logTag,
            "ChatFragment onCreate uid:${viewModel?.targetUid} viewModel: $viewModel chatFrom:$chatFrom"
        )

        MLog.info(logTag, "initData")
        // initData receives chatFrom as read from the intent, SESSION when the extra was absent.
        viewModel?.initData(chatFrom)

        ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent(
            "20603",
            "0001",
            viewModel?.targetUid.toString(), "", fromSource.toString(), ""
        )
    }

    /**
     * Maps the downloaded count. 0 opens a dialog saying the history is empty, a positive count
     * shows a success toast, and a negative one shows the view model's failure dialog. The report
     * sends "1" for both 0 and positive counts and "0" for the failure case.
     */
    private fun onDownloadHistoryResult(result: DownloadResult<Int>) {
        val count = result.value
        LoadingDialogUtil.hide(context)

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

    /**
     * On teardown the session row may be deleted from the repository: a free session with
     * TaskType.DELETE, or a deletable session with no sent and no received messages with
     * TaskType.DELETEALL. Any other session is kept. Listeners and child views are then released.
     */
    override fun onDestroy() {
        super.onDestroy()

        viewModel?.run {
            sessionLiveData?.value?.session?.let {
                if (isFreeSession()) {
                    IMDataRepository.deleteSession(it, TaskType.DELETE)
                } else if (isSessionDeletable() && it.sendMsgNum == 0 && it.recieveMsgNum == 0) {
                    IMDataRepository.deleteSession(it, TaskType.DELETEALL)
                }
            }
        }

        // removeObservers(this) drops this fragment's observers from the unread-count LiveData.
        ServiceHub.AxisServices.getService(IIMChatService::class.java)
            ?.unreadSessionCount?.removeObservers(this)
        chatJob?.cancel()
        imKeyBoardOutFunctionView?.findViewById<NextUnreadView>(R.id.next_unread_view)
            ?.setListener(null)
        imKeyBoardOutFunctionView?.removeAllViews()
        keyboard?.removeAllViews()
        view?.run {
            (this as ViewGroup).removeAllViews()
        }
    }

    /**
     * The exposure log runs before super.onDestroyView tears the view down.
     */
    override fun onDestroyView() {
        datasToTicketExposure()
        super.onDestroyView()
    }

    /**
     * Keeps the peer's user card as the adapter's last item, which the reversed list shows at the
     * top. If the last item already is a USERCARD, its user is swapped in place; otherwise the
     * card is appended and the gift flag re-applied. With an empty adapter the card is appended
     * without refreshUserCard. The first call that finds isFirstPagingLoad still true schedules a
     * scroll to the newest message 300 ms later.
     */
    private fun updateUserCard(userCard: MsgWithUser?) {
        if (userCard == null) {
            return
        }
        if (adapter.itemCount > 0) {
            val lastMsg = adapter.getData(adapter.itemCount - 1)
            if (lastMsg != null) {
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
        if (isFirstPagingLoad) {
            isFirstPagingLoad = false
            rv_chat.postDelayed({
                scheduleScrollToBottom()
            }, 300)
        }
        MLog.info(logTag, "getMsgList userCardMsgData = ${adapter.itemCount}}")
    }

    /**
     * Rebuilds the quick-reply view for the new intimacy, the current uid, the target and the full
     * topic list, and records the pair's intimacy in TopicUtil; a null value counts as 0. If the
     * intimacy-level dialog is showing, couple privileges are re-synced and the dialog refreshed.
     */
    private val userIntimacyDataObserver =
        androidx.lifecycle.Observer<GirgirNotice.UserIntimacy> { userIntimacyData ->
            MLog.info(logTag, "userIntimacyData ${userIntimacyData?.intimacy}")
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

            if (intimateLevelDialog?.isVisible == true) {
                viewModel?.syncUserCouplesPrivilege()
                MLog.info("IntimateLevelDialog", "userIntimacyChanged refresh")
                intimateLevelDialog?.refresh()
            }
        }

    /**
     * true shows the flipped-chat entry with a click handler that does nothing. false leaves the
     * view as it is, so once shown it stays shown.
     */
    private fun initFlippedChat(hide: Boolean) {
        if (hide) {
            tv_intimate_chat?.showView()
            tv_intimate_chat?.bindClick { }
        }
    }

    /**
     * Asks for the message list again when IM reports open; a closed status is ignored.
     */
    @MessageBinding
    fun onIMOpenEvent(event: IMOpenStatusEvent) {
        MLog.info(logTag, "onIMOpenEvent $event")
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
        // Counts finished scroll rounds and, every ct.scrollCount rounds, switches to the next
        // text by antiFraudTipsShowTimes modulo the list size. Example with 3 texts and
        // ct.scrollCount 2: after rounds 2, 4 and 6 the indexes are 1, 2 and 0. A single text
        // never rotates.
        val size = txtList.size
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

    /**
     * Passes the list, possibly null, straight to NextUnreadView.
     */
    private fun updateNextUnreadUidList(nextUnreadUidList: List<String>?) {
        MLog.info(logTag, "getNextUnreadUidList ${nextUnreadUidList?.size} $this")
        imKeyBoardOutFunctionView?.run {
            findViewById<NextUnreadView>(R.id.next_unread_view)?.setNextUnreadUidList(
                nextUnreadUidList
            )
        }
    }

    /**
     * Clears the current chat uid that onResume registered before finishing, so the chat service
     * no longer holds this peer as the open chat.
     */
    private fun onBackClick(view: View) {
        MLog.info(logTag, "ChatFragment iv_back click")
        ServiceHub.AxisServices.getService(IIMChatService::class.java)?.clearCurrentChatUid()
        activity?.finish()
    }

    /**
     * A copy of chatFrom written by setMsgState; onResume reads it to pick the game entrance.
     */
    private var mChatFrom: Int = 0

    @MessageBinding
    fun onIncomeTipsMsgClickEvent(event: IncomeTipsClickEvent) {
        LogFacade.info(
            logTag, "onIncomeTipsMsgClickEvent ${event.recordId} ${event.senderUid} ${event.insertTime} ${event.coinNum}"
        )
        // Record id, sender and insert time must all be non-zero, or no rules dialog opens.
        if (event.recordId != 0L && event.senderUid != 0L && event.insertTime != 0L) {
            IncomeRulesDialog().setArgs(event.recordId, event.senderUid, event.insertTime, event.coinNum)
                ?.show(this)
        }
    }

    @MessageBinding
    fun onMissYouMsgClickEvent(event: MissYouClickEvent) {
        LogFacade.info(logTag, "onMissYouMsgClickEvent ${event.targetUid} ${event.msgUuid}")
        // A zero target uid is ignored; otherwise the result goes to MissYouClickCallback.
        if (event.targetUid != 0L) {
            ChatRepository.missYouClick(event.targetUid, missYouClickCallback(event))
        }
    }

    override fun onResume() {
        super.onResume()
        // VIDEO_CHAT maps to ROOM_1v1, ROOM_DIALOG and ROOM map to ROOM, and every other source
        // maps to IM_ENTRANCE.
        ServiceHub.AxisServices.getService(IGameService::class.java)?.setCurrentEntrance(
            when (mChatFrom) {
                ChatFrom.VIDEO_CHAT.value -> GameEntrance.ROOM_1v1
                ChatFrom.ROOM_DIALOG.value,
                ChatFrom.ROOM.value -> GameEntrance.ROOM
                else -> GameEntrance.IM_ENTRANCE
            }
        )

        // Registers this peer as the open chat on each resume; onBackClick removes it again. A
        // null view model registers uid 0.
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
        // An empty uuid does nothing. Otherwise a loading dialog covers the exchange, and the
        // result goes to voucherExchangeUpdate, which moves back to Main for
        // VoucherExchangeResultHandler.
        if (event.uuid.isEmpty().not()) {
            LoadingDialogUtil.show(context)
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
        // Puts the withdrawn text back into the input so it can be edited and sent again; the !!
        // requires the keyboard view to exist.
        view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)!!.setText(event.content)
    }

    @MessageBinding
    fun openFlippedChatEvent(event: FlippedChatEvent) {
        // The loading dialog is shown for both branches. The invite path dismisses it in
        // inviteImMsgCallback when the response arrives; the open path dismisses it at once before
        // openFlippedChat.
        LoadingDialogUtil.show(context)
        if (event.isInviteOrOpen) {
            viewModel?.sendInviteImMsg(inviteImMsgCallback(event, this))
        } else {
            LoadingDialogUtil.dismiss(context)
            openFlippedChat("4")
        }
    }

    @MessageBinding
    fun openIntimacyLevelDialog(event: IntimacyLevelEvent) {
        // Same gender or user type 2 gets the explanation dialog instead of the level dialog
        if (viewModel?.currentUserInfo?.gender == viewModel?.userLiveData?.value?.gender || viewModel?.userLiveData?.value?.userType == 2) {
            // Genders are compared as read, so when neither gender is known yet (both null) the
            // explanation dialog opens as well.
            SameGenderIntimateExplainDialog().setData(
                viewModel?.userIntimacyData?.value?.intimacy ?: 0L,
                viewModel?.userLiveData?.value?.avatarUrl ?: "",
                viewModel?.targetUid?:0L
            ).show(this)
        } else showIntimacyLevelDialog()
    }

    @MessageBinding
    fun sendGuardGift(event: SendGuardGiftEvent) {
        // The gift id, count and uid list are only logged; sendGuardGiftAction dismisses the
        // loading dialog and opens the gift bar with source "7".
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
    fun showGiftBarByMessage(event: ShowWebViewDialogEvent) {
        // Opens the charge dialog for the current peer with source SYSTEM_OR_SCHEME. The two
        // showGiftBarByMessage handlers share a name and differ only in their event type.
        ServiceHub.AxisServices.getService(IPayUIService::class.java)?.showChargeDialog(
            requireActivity(),
            targetUid = viewModel?.targetUid,
            paySource = IPaySource.SYSTEM_OR_SCHEME
        )
    }

    @MessageBinding
    fun showGiftBarByMessage(event: ShowGiftBarEvent) {
        val keyBoard = view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)
        // The keyboard is reset before the gift bar opens. autoNavigateToGuardTab true selects tab
        // index 2; false or null leaves the default tab.
        keyBoard?.reset()
        showGiftBar(event.from, if (event.autoNavigateToGuardTab == true) 2 else null)
    }

    @MessageBinding
    fun spanVideoChatEvent(event: SpanVideoChatEvent) {
        // The first-charge flag only adds a report; the video call starts in every case.
        if (BooleanUtils.isTrue(event.firstCharge)) {
            ServiceHub.AxisServices.getService(IHiido::class.java)
                ?.sendEvent("52002", "0004")
        }
        startVideoChat(true)
    }

    /**
     * Rebuilt on every long click, so the isShowing check further down looks at the new instance.
     */
    lateinit var chatLongClickPop: ChatLongClickPop

    /**
     * Installs the list's click, child-click and long-click handlers on adapter. Most child
     * handlers check position against 0 until itemCount before reading the row at that position.
     */
    fun setItemClickListener() {
        rv_chat.setOnClickListener(::onResetKeyboardClick)
        adapter.setOnItemClickListener { adapter, _, position ->
            LogUtil.info(TAG, "setOnItemClickListener() position: $position")
            keyboard?.reset()
            // Rows whose view type equals USERCARD's ordinal open the peer's profile with from "3"
            // and report both genders and the target uid.
            if (adapter.getItemViewType(position) == MsgType.USERCARD.ordinal) {
                ServiceHub.getService(IUserService::class.java)?.toProfile(
                    viewModel?.targetUid ?: 0L, from = "3"
                )
                ServiceHub.getService(IHiido::class.java)?.sendEvent(
                    "20603", "0036",
                    ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender?.toString() ?: "", viewModel?.userLiveData?.value?.gender.toString(), viewModel?.targetUid.toString()
                )
            }
        }

        adapter.setOnItemChildClickListener { adapter, view, position ->
            LogUtil.info(TAG, "setOnItemChildClickListener() view: $view, position: $position")
            when (view.id) {
                // Every thumbnail tap is reported, but only VIDEO messages go further. A video
                // still flagged as paid starts payment through VideoPayCallback and stops there;
                // otherwise it opens in PreviewActivity as a single MediaEntry, with any absent
                // URL passed as an empty string.
                R.id.iv_thumbnail -> {
                    val property = Property()
                    property.putString(
                        "key2",
                        ServiceHub.getService(IUserService::class.java)
                            ?.getCurrentUserInfo()?.gender.toString()
                    )
                    ServiceHub.getService(IHiido::class.java)?.sendEvent("20603", "0013", property)

                    val msg = (adapter.getData(position) as MsgWithUser).msg
                    if (msg.msgType == MsgType.VIDEO) {
                        msg.paidVideoRecordData?.let {
                            if (it.needShowVideoPaidFlag) {
                                viewModel?.payForVideoImMsg(msg, VideoPayCallback(this))
                                return@setOnItemChildClickListener
                            }
                        }

                        // Only videos sent by the other user add the playback report, tagged "1"
                        // when the current user's gender is 1 and "2" otherwise.
                        if (msg.senderUid != UserSession.getUid()) {
                            val isCallfromMan = ServiceHub.getService(IUserService::class.java)
                                ?.getCurrentUserInfo()?.gender == 1
                            ServiceHub.getService(IHiido::class.java)?.sendEvent(
                                "54001", "0005",
                                if (isCallfromMan) "1" else "2",
                                "${msg.senderUid}",
                                "3"
                            )
                        }

                        LogUtil.info(TAG, "playVideo paid msgUUid:${msg.uuid}")
                        val media: MutableList<MediaEntry> = ArrayList()
                        val coverUrl = msg.videoInfo?.coverUrl ?: ""
                        val coverThumbUrl = msg.videoInfo?.coverThumbUrl ?: ""
                        val videoUrl = msg.videoInfo?.videoUrl ?: ""
                        media.add(MediaEntry(1, coverThumbUrl, videoUrl, coverUrl))
                        PreviewActivity.open(requireActivity(), media, 0)
                    }
                }
                R.id.portraitImageView -> {
                    if (position < 0 || position >= adapter.itemCount)
                        return@setOnItemChildClickListener
                    val msg = (adapter.getData(position) as MsgWithUser)
                    // Portraits of userType 2 users open nothing; any other portrait opens its
                    // sender's profile.
                    if (msg.user?.userType == 2) {
                        return@setOnItemChildClickListener
                    }
                    ServiceHub.getService(IUserService::class.java)?.toProfile(
                        msg.msg.senderUid, from = "3",
                        fromCtx = requireActivity()
                    )
                }
                // The sweet-kiss, gift and router buttons each run their callback only after
                // checkFollowBeforeAction lets the action through.
                R.id.tv_sweet_kiss -> {
                    viewModel?.checkFollowBeforeAction(
                        context, true, SweetKissCallback(this)
                    )
                }
                R.id.tv_send_gift -> {
                    viewModel?.checkFollowBeforeAction(
                        context, true, UnblockVideoGiftAction(this, adapter, position)
                    )
                }
                R.id.tv_open_router -> {
                    viewModel?.checkFollowBeforeAction(
                        context, true, OpenRouterCallback(this)
                    )
                }
                R.id.tvTips -> {
                    if (position < 0 || position >= adapter.itemCount)
                        return@setOnItemChildClickListener
                    val msg = (adapter.getData(position) as MsgWithUser)
                    // Only SYSTEM_MSG rows open the VIP charge, with source "2".
                    if (msg.msg.msgType == MsgType.SYSTEM_MSG) {
                        showVipCharge("2")
                    }
                }
                R.id.ll_resend_msg -> {
                    if (position < 0 || position >= adapter.itemCount)
                        return@setOnItemChildClickListener
                    val context = context
                    if (context == null) {
                        LogUtil.info(TAG, "context is null")
                        return@setOnItemChildClickListener
                    }
                    // The resend is refused with a toast when there is no active network or it is
                    // neither connected nor connecting. Otherwise checkBeforeResendMsg decides,
                    // and ResendCallback receives the adapter, the position and the view.
                    val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                            as ConnectivityManager
                    val networkInfo = connMgr.activeNetworkInfo
                    val isNetWorkConnected = networkInfo?.isConnectedOrConnecting ?: false
                    if (!BooleanUtils.isTrue(isNetWorkConnected)) {
                        ToastUtils.showToastRes(com.dorvarex.girgir.framework.R.string.network_error)
                        LogUtil.info(TAG, "ll_resend_msg network_error")
                        return@setOnItemChildClickListener
                    }
                    viewModel?.checkBeforeResendMsg(
                        this.context, callback = ResendCallback(adapter, position, this, view)
                    )
                }
                R.id.cl_groupchat_root -> {
                    if (position < 0 || position >= adapter.itemCount)
                        return@setOnItemChildClickListener
                    val item = adapter.getData(position) as MsgWithUser
                    // FAMILY_INVITE rows with group info open the group's detail page with the
                    // inviter's uid; other rows, or rows without group info, do nothing.
                    if (item.msg.msgType == MsgType.FAMILY_INVITE) {
                        val groupChatMsgInfo = item.msg.groupChatMsgInfo
                        if (groupChatMsgInfo != null) {
                            ServiceHub.getService(IGroupNavigationService::class.java)?.toGroupDetailActivity(
                                requireContext(),
                                groupChatMsgInfo.groupId,
                                groupChatMsgInfo.groupInviterUid
                            )
                        }
                    }
                }
                else -> {
                }
            }
        }

        // A long press works only on a message's contentFrameLayout within range, and PHOTO_TEXT
        // rows get no menu. The pop receives three flags (withdraw, copy, report) and four
        // listeners whose bodies are below.
        adapter.setOnItemLongClickListener { adapter, view, position ->
            if (view.id == R.id.contentFrameLayout && position >= 0
                && position < adapter.itemCount
            ) {
                if (getContext() == null) {
                    LogUtil.info(TAG, "context is null")
                    return@setOnItemLongClickListener
                }
                val msgWithUser = adapter.getData(position) as MsgWithUser
                val msgType = msgWithUser.msg?.msgType ?: MsgType.UNKNOWN
                if (msgType == MsgType.PHOTO_TEXT) {
                    return@setOnItemLongClickListener
                }
                LogUtil.info(TAG, "longClick item: $position uuid:${msgWithUser.msg?.uuid}")
                viewModel?.currentUserInfo?.let {
                    // Withdraw needs all of these: the current user sent the message, it is less
                    // than 300000 ms (five minutes) old by IUserService.getNowTime, and its type
                    // is in getCanWithdrawTypeArray. Example: a message sent 240000 ms ago
                    // qualifies; one sent 360000 ms ago does not. The VIP privilege config must
                    // then have msgWithdrawSwitch on, and a missing config counts as off.
                    var canWithDraw =
                        msgWithUser.msg.senderUid == UserSession.getUid() && ServiceHub.getService(
                            IUserService::class.java
                        )!!.getNowTime() - msgWithUser.msg.insertTime < 300000L && IMDataRepository.getCanWithdrawTypeArray().contains(
                            msgWithUser.msg.msgType
                        )
                    if (canWithDraw) {
                        val vipPrivileges = AppConfigV2.getValue(AppConfigKey.VIP_PRIVILEGE_SWITCH, VipPrivilegeSwitch::class.java)
                        canWithDraw = vipPrivileges?.msgWithdrawSwitch ?: false
                    }
                    // Copy follows the SENIOR VIP switch. Report needs the current user to be the
                    // message's receiver and the row's user not to have userType 2.
                    val canCopy = VipLevelSwitch.isEnabled(UserVipLevel.SENIOR)
                    val canReport = (it.uid == msgWithUser.msg.recieveUid) && (msgWithUser.user?.userType != 2)
                    chatLongClickPop = ChatLongClickPop(requireContext(), false, canWithDraw, canCopy, canReport,
                        object : ChatLongClickPop.OnCopyListener {
                            override fun onCopy() {
                                // Image messages pass the local image when one is attached, else
                                // the origin URL or, if that is blank, the thumb URL, to
                                // LocalImageUtil.CopyImage. Other messages pass their text
                                // content.
                                if (msgType == MsgType.IMAGE) {
                                    val localImageItem =
                                        msgWithUser.msgExtraWithLocalImage?.localImageItem
                                    if (localImageItem != null) {
                                        LocalImageUtil.CopyImage(
                                            view.context,
                                            localImageItem,
                                            Const.getImgUrl(msgWithUser.msg.imageInfo?.originUrl, 0, 0)
                                        )
                                        ToastUtils.s(R.string.im_imge_does_not_support_copying)
                                    } else {
                                        var imgUrl = msgWithUser.msg.imageInfo?.originUrl
                                        if (imgUrl.isNullOrBlank()) {
                                            imgUrl = msgWithUser.msg.imageInfo?.thumbUrl
                                        }
                                        LocalImageUtil.CopyImage(view.context, null, imgUrl)
                                        ToastUtils.s(R.string.im_imge_does_not_support_copying)
                                    }
                                } else {
                                    LocalImageUtil.CopyImage(view.context, null, msgWithUser.msg.textInfo?.content)
                                }
                            }
                        },
                        object : ChatLongClickPop.OnCopyListener {
                            override fun onCopy() {
                                // This listener sends the message again through sendMsgSecretly.
                                viewModel?.sendMsgSecretly(msgWithUser.msg)
                            }
                        },
                        object : ChatLongClickPop.OnCopyListener {
                            // Users below SENIOR get ForbiddenUserDialog and nothing is reported.
                            // For the rest, the report goes through IManager.UserManager with the
                            // sender, type value and text, and the success toast shows at once
                            // rather than after a reply.
                            override fun onCopy() {
                                // forbidden user
                                if (!VipLevelSwitch.isEnabled(UserVipLevel.SENIOR)) {
                                    ForbiddenUserDialog().show(
                                        requireActivity().supportFragmentManager,
                                        "ForbiddenUserDialog"
                                    )
                                    return
                                }

                                viewModel?.currentUserInfo?.let {
                                    IManager.UserManager.report(
                                            UserSession.getUid(),
                                            msgWithUser.msg.senderUid,
                                            msgWithUser.msg.msgType.value,
                                            msgWithUser.msg.textInfo?.content
                                        )
                                    ToastUtils.s(R.string.im_report_successfully)
                                }
                            }
                        },
                        object : ChatLongClickPop.OnCopyListener {
                            // Only the sender's own messages can be withdrawn. The "withdrawing"
                            // toast shows right away; an IResult.Success result marks the local
                            // message withdrawn, and any other result shows the network-failure
                            // toast.
                            override fun onCopy() {
                                // withdraw msg
                                if (msgWithUser.msg.senderUid != UserSession.getUid()) {
                                    ToastUtils.s(R.string.im_systemmsg_cannot_withdraw)
                                    return
                                }
                                viewModel?.withdrawMsg(msgWithUser, this@ChatFragment)?.observe(
                                    this@ChatFragment, Observer { result ->
                                        if (result is IResult.Success) {
                                            viewModel?.updateMsgWithdraw(msgWithUser.msg)
                                                ?.observe(
                                                    this@ChatFragment
                                                ) { }
                                            LogUtil.info(TAG, "withdrawMsg.Success uuid:${msgWithUser.msg.uuid}")
                                        } else {
                                            ToastUtils.s(R.string.im_network_can_not_withdraw)
                                            LogUtil.info(TAG, "withdrawMsg.Fail uuid:${msgWithUser.msg?.uuid}")
                                        }
                                    })
                                ToastUtils.s(R.string.im_withdrawing)
                            }
                        })

                    // Skips showing when this instance is already on screen. The pop is forced
                    // left-to-right and measured first so its size is known; x is half the width
                    // difference and y lifts it above the view. Example: a 200x80 px view, a
                    // 120x50 px pop and 4 dp = 12 px give x 40 and y -142, leaving the pop's
                    // bottom 12 px above the view's top.
                    if (!chatLongClickPop.isShowing) {
                        chatLongClickPop.contentView.layoutDirection = View.LAYOUT_DIRECTION_LTR
                        chatLongClickPop.showMeasure()
                        val xOffset = (view.width - chatLongClickPop.contentView.measuredWidth) / 2
                        val yOffset =
                            -((chatLongClickPop.contentView.measuredHeight + view.height + ScreenUtils.dpToPx(4f)))
                        LogUtil.info(TAG, "chatLongClickPop showAsDropDown")
                        chatLongClickPop
                            .showAsDropDown(view, xOffset, yOffset, Gravity.CENTER)
                    }
                }
            }
        }
    }

    fun setHideOnlineStatusVisible(visible: Boolean) {
        iv_user_hide_online_status.visibility = if (visible) View.VISIBLE else View.GONE
    }

    //显示亲密度详情
    fun showIntimacyDialog() {
        // Reports whether the flipped chat is valid ("1" or "2") and the current gender. It then
        // opens IntimateChatDialog for peers of a different gender who are not userType 2, and
        // SameGenderIntimateExplainDialog otherwise, the same choice openIntimacyLevelDialog
        // makes.
        val hiidoSvc = ServiceHub.getService(IHiido::class.java)
        hiidoSvc?.sendEvent("30700", "0001",
                if (viewModel?.isFlippedChatValid() == true) "1" else "2",
                viewModel?.currentUserInfo?.gender?.toString() ?: "")

        if (viewModel?.currentUserInfo?.gender != viewModel?.userLiveData?.value?.gender
                && viewModel?.userLiveData?.value?.userType != 2) {
            IntimateChatDialog()
                    .setData(viewModel?.userIntimacyData?.value?.intimacy ?: 0L, viewModel?.targetUid ?: 0L)
                    .show(this)
        } else {
            SameGenderIntimateExplainDialog()
                    .setData(viewModel?.userIntimacyData?.value?.intimacy ?: 0L, viewModel?.userLiveData?.value?.avatarUrl
                            ?: "", viewModel?.targetUid ?: 0L)
                    .show(this)
        }
    }

    fun parsePhoto(resultList: List<ImageItem>) {
        resultList.forEach { imageInfo ->
            LogFacade.info(logTag, "parsePhoto ${imageInfo.mimeType} ${imageInfo.path} ${imageInfo.size}")
            // A mime type starting with "image" or ending with "gif" counts as an image, one
            // starting with "video" as a video. Any other type, such as an audio one, is skipped
            // without sending anything.
            val isImgType =
                    imageInfo.mimeType.startsWith("image") || imageInfo.mimeType.endsWith("gif")
            if (isImgType) {
                // The return leaves parsePhoto itself, since forEach is inline, so items after an
                // oversized image are skipped while earlier ones stay sent. The size is in bytes and
                // the limit is 50 MB.
                if (imageInfo.size > 50 * 1024 * 1024) {
                    LogFacade.info(logTag, "parsePhoto img size too big")
                    ToastUtils.showToastRes(R.string.im_send_image_too_big)
                    return
                }
                // Both image URLs start as the local path. The message goes to sendMsg with
                // needInsert false and, in its callback, on to sendPhotoMsg on the IO dispatcher.
                val msg = Msg(viewModel?.targetUid ?: 0).apply {
                    this.imageInfo =
                            ImageInfo(imageInfo.path, imageInfo.path, imageInfo.width, imageInfo.height)
                    this.status = MsgStatus.SENDING
                }
                viewModel?.sendMsg(msg, needInsert = false, sendCallback = { localMsg ->
                    LogFacade.info(logTag, "parsePhoto sendMsg photo")
                    val scope = lifecycleScope
                    scope.launch(Dispatchers.IO) {
                        sendPhotoMsg(localMsg)
                    }
                })
            } else if (imageInfo.mimeType.startsWith("video")) {
                // VideoInfo is built from the local path, two empty strings, dpToPx(50f) and
                // dpToPx(100f); coverWidth and coverHeight then take the picked item's dimensions.
                val msg = Msg(viewModel?.targetUid ?: 0).apply {
                    videoInfo = VideoInfo(imageInfo.path, "", "", ScreenUtils.dpToPx(50f), ScreenUtils.dpToPx(100f))
                    videoInfo?.coverWidth = imageInfo.width
                    videoInfo?.coverHeight = imageInfo.height
                    status = MsgStatus.SENDING
                }
                viewModel?.sendMsg(msg, needInsert = false, sendCallback = { localMsg ->
                    LogFacade.info(logTag, "parsePhoto sendMsg video")
                    val scope = lifecycleScope
                    scope.launch(Dispatchers.IO) {
                        sendVideoMsg(localMsg)
                    }
                })
            }
        }
    }

    /**
     * Each message is marked SUCCESS and given the caller's notPopUpForNoChatCard flag before
     * sendMsg inserts it. The send callback schedules resendMsg and reports, and a negative result
     * code shows the long failure toast.
     */
    fun resendMsgForChatCard(resultList: List<Msg>, notPopUpForNoChatCard: Boolean) {
        resultList.forEach { msgBootom ->
            msgBootom.status = MsgStatus.SUCCESS
            msgBootom.notPopUpForNoChatCard = notPopUpForNoChatCard
            viewModel?.sendMsg(msgBootom, needInsert = true, sendCallback = {
                lifecycleScope.launch {
                    resendMsg(msgBootom)
                }
                ServiceHub.getService(IHiido::class.java)?.sendEvent("54001", "0003", "", "1")
            }, result = {
                if (it < 0) {
                    ToastUtils.showToastLong(R.string.im_chat_card_send_fail_tips)
                }
            })
        }
    }

    /**
     * Texts come from imFemaleAlertText when the current user's gender is 0 and from
     * imMaleAlertText otherwise. Nothing shows when the switch is off or the chosen list is null
     * or empty.
     */
    fun showAntiFraudTips() {
        val isOpen = AppConfigV2.getBoolean(AppConfigKey.IM_ANTI_FRAUD_TIPS_OPEN)
        val alert = AppConfigV2.getValue(AppConfigKey.IM_ALERT_SCROLL_TEXT, ChatAlertScrollTextBean::class.java)
        val textList: List<String>? = if (viewModel?.currentUserInfo?.gender == 0) {
            alert?.imFemaleAlertText
        } else {
            alert?.imMaleAlertText
        }
        if (!isOpen || !BooleanUtils.isTrue(textList?.isNotEmpty())) {
            LogFacade.info(logTag, "isAntiFraudTips is not open $isOpen")
            return
        }
        // Trace with two texts: text 0 shows first, and after scroll rounds 1, 2, 3 and 4 the
        // listener shows texts 0, 1, 0, 1. scrollCount is never reset, so after the first round it
        // stays ahead of antiFraudTipsShowTimes and every finished round advances one text,
        // wrapping to 1 once past the list size.
        var antiFraudTipsShowTimes = 0
        var scrollCount = 0

        val tvAntiFraudTips = requireView().findViewById<MarqueeTextView>(R.id.tv_anti_fraud_tips)
        val llAntiFraudTips = requireView().findViewById<LinearLayout>(R.id.ll_anti_fraud_tips)

        // 每轮滚动结束后切换到下一条提示文案
        tvAntiFraudTips.setOnScrollTextFinishListener {
            scrollCount++
            if (scrollCount >= antiFraudTipsShowTimes) {
                antiFraudTipsShowTimes++
                if (antiFraudTipsShowTimes > (textList?.size
                                ?: 0)) {
                    antiFraudTipsShowTimes = 1
                }
                tvAntiFraudTips.text = Html.fromHtml(textList?.get(antiFraudTipsShowTimes - 1))
                // scrollScreenWidthTime is configured in seconds and set in milliseconds; a
                // missing alert gives 0.
                tvAntiFraudTips.scrollScreenWidthTime = (alert?.scrollScreenWidthTime
                        ?: 0) * 1000
                tvAntiFraudTips.isScreenWidthScroll(true)
                tvAntiFraudTips.startScroll()
            }
        }

        llAntiFraudTips.visibility = View.VISIBLE
        // The early return guarantees that textList is non-empty. Because textList comes from
        // alert, alert is non-null too, so both !! find values here.
        tvAntiFraudTips.text = Html.fromHtml(textList!![0])
        tvAntiFraudTips.scrollScreenWidthTime = alert!!.scrollScreenWidthTime * 1000
        tvAntiFraudTips.isScreenWidthScroll(true)
        tvAntiFraudTips.startScroll()

        tvAntiFraudTips.setOnClickListener {
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    fun initKeyboard() {
        // The recorder tracker is keyed by the current uid and the session's string form, or by an
        // empty string when there is no session.
        RecordTracker.getInstance()
            .track(UserSession.getUid().toString(), viewModel?.let { viewModel?.sessionLiveData?.value?.session?.toString() }
                ?: "", requireContext())
        val keyboardView = view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)
        keyboardView?.addKeyBoardClickListener(object : EmoticonsKeyBoard.IKeyBoardCallback {
            override fun onClickAudioChat() {
                LogUtil.info(logTag, "onClickAudioChat")
                // Audio and video calls, photo picking, the extra games and the photo-select
                // result each go through a follow check or guardAction, with an action object
                // bound to this fragment, rather than acting directly.
                viewModel?.checkFollowBeforeAction(context, true, AudioChatAction(this@ChatFragment))
            }

            override fun onClickEmoticons() {
                LogUtil.info(logTag, "onClickEmoticons")
                scrollToBottom()
            }

            override fun onClickPhoto() {
                LogUtil.info(logTag, "onClickPhoto")
                // Without a network the photo picker does not open.
                if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
                    ToastUtil.showToastRes(R.string.network_error)
                    return
                }
                viewModel?.checkFollowBeforeAction(context, true, PhotoAction(this@ChatFragment))
            }

            override fun onClickRecord(wavPath: String?, recordTime: Int) {
                LogUtil.info(logTag, "onClickRecord ${wavPath} ${recordTime}")
                // A null or empty recording path is dropped; otherwise the path and duration go
                // through guardAction as a RecordAction.
                wavPath?.let {
                    if (it.isNotEmpty()) {
                        viewModel?.guardAction(
                            context,
                            act = RecordAction(this@ChatFragment, wavPath, recordTime)
                        )
                    }
                }
            }

            override fun onClickSend(text: String) {
                LogUtil.info(logTag, "onClickSend:" + text)
                if (!TextUtils.isEmpty(text)) {
                    // Empty text sends nothing. When the ll_model panel is open, its bottom margin
                    // becomes 10 dp plus the keyboard's heightIncrement before sending: at 3x
                    // density with a 600 px increment, that is 30 + 600 = 630 px.
                    val bagOpen =
                        this@ChatFragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<ConstraintLayout>(R.id.ll_model)?.visibility == View.VISIBLE
                    if (bagOpen) {
                        // 面板展开时按键盘高度调整 ll_model 的底部边距
                        this@ChatFragment.view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.let { keyboard ->
                            val bagHeight = keyboard.heightIncrement
                            ViewLayoutUtils.setBottomMargin(
                                this@ChatFragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<ConstraintLayout>(R.id.ll_model),
                                (ScreenUtil.dip2px(10) + bagHeight).toFloat()
                            )
                        }
                    }
                    viewModel?.guardAction(
                        context,
                        act = SendAction(this@ChatFragment, text)
                    )
                }
            }

            override fun onClickSendPasteTemplate(
                position: Int,
                data: GirgirNotice.CustomizeImTopicV1
            ) {
                LogUtil.info(logTag, "onClickSendPasteTemplate $position ${data.id}")
                onTopicUpdate(position, data)
            }

            override fun onClickTopic(position: Int, data: GirgirNotice.CustomizeImTopicV1) {
                LogUtil.info(logTag, "onClickPhoto $position")
                onTopicClick(position, data)
            }

            override fun onClickTopicSecond(topicList: List<GirgirNotice.CustomizeImTopicV1>, position: Int) {
                TemplatePreviewSendDialog().apply {
                    // The topic list is cast to ArrayList for the preview dialog, whose send
                    // listener is a TopicSendListener bound to this fragment.
                    setTopicList(topicList as ArrayList<GirgirNotice.CustomizeImTopicV1>)
                    sendListener = TopicSendListener(this@ChatFragment)
                    showAtPosition(this@ChatFragment.context, position)
                }
            }

            override fun onClickVideoChat() {
                LogUtil.info(logTag, "onClickVideoChat")
                ServiceHub.getService(IHiido::class.java)?.sendEvent("20603", "0033", viewModel?.userLiveData?.value?.gender.toString(),
                    viewModel?.isSessionActive()?.toString() ?: "")
                viewModel?.checkFollowBeforeAction(context, true, VideoChatAction(this@ChatFragment))
            }

            override fun onGameItemClick(jumpUrl: String) {
                LogUtil.info(logTag, "onGameItemClick $jumpUrl")
                var gameType = GameType.BAG_SHEAR

                // Only the BAG_SHEAR and DICE values start an in-chat game; any other jumpUrl is
                // handed to onJumpUrl. The initial value of gameType is overwritten by every
                // branch.
                when (jumpUrl) {
                    GameType.BAG_SHEAR.value -> {
                        gameType = GameType.BAG_SHEAR
                    }
                    GameType.DICE.value -> {
                        gameType = GameType.DICE
                    }
                    else -> {
                        gameType = GameType.UNKNOW
                    }
                }

                if (gameType in arrayOf(GameType.BAG_SHEAR, GameType.DICE)) {
                    viewModel?.let {
                        val uid = UserSession.getUid()
                        // This return leaves onGameItemClick itself, because let is inline, so a
                        // uid of 0 also skips the report below.
                        if (uid == 0L) {
                            LogUtil.info(logTag, "sender uid is 0, ignored.")
                            return
                        }
                        val toUid = it.targetUid
                        // A null game session from IGameService sends no game message, but the
                        // report still goes out.
                        val gameSession = ServiceHub.getService(IGameService::class.java)?.startGame(uid, toUid, gameType, GameEntrance.IM_ENTRANCE)
                        gameSession?.let {
                            LogUtil.info(logTag, "ready to send game message. type = $gameType, toUid = $toUid.")

                            val gameMsg = Msg(toUid)
                            gameMsg.imGameData = IMGameData(IGame.getGameType(gameType), gameSession.gameId)
                            viewModel?.sendMessage(gameMsg, true)
                        }
                    }

                    // The report tags DICE as "2" and BAG_SHEAR as "3".
                    var gameTypeStr = ""
                    if (gameType == GameType.DICE) {
                        gameTypeStr = "2"
                    } else if (gameType == GameType.BAG_SHEAR) {
                        gameTypeStr = "3"
                    }
                    if (!TextUtils.isEmpty(gameTypeStr)) {
                        ServiceHub.getService(IHiido::class.java)?.sendEvent("20701", "0037", gameTypeStr)
                    }
                } else {
                    onJumpUrl(jumpUrl)
                }
            }

            override fun onKeyboardShowOrHide(isShow: Boolean) {
                // Any show or hide scrolls to the newest message. Only showing sets isChatMode;
                // onFuncViewVisibleToggle sets it back to false when no panel is open.
                scrollToBottom()
                if (isShow) {
                    isChatMode = true
                }
            }

            override fun onMoreGameBoxClick() {
                LogUtil.info(logTag, "onMoreGameBoxClick")
                viewModel?.checkFollowBeforeAction(context, true, MoreGameAction(this@ChatFragment))
            }

            override fun onPhoto(photos: List<ImageItem>) {
                LogUtil.info(logTag, "onPhoto ${photos.size}")
                viewModel?.guardAction(
                    context,
                    act = PhotoSelectAction(this@ChatFragment, photos)
                )
            }

            override fun onClickGift() {
                showGiftPanel("3")
            }

            override fun onFuncViewVisibleToggle(openView: View?) {
                isChatMode = openView != null
            }
        })

        val userService = ServiceHub.getService(IUserService::class.java)
        // The observer keeps selfAvatar in step with the current user's info for the fragment's
        // lifetime.
        userService?.observeCurrentUserInfo(this) { userInfo ->
            loadSelfAvatar(userInfo)
        }
    }

    /**
     * 兑换禁聊卡片并且动态补偿消息
     * @param bean NoChatCardToastBean
     */
    fun buyCardAndResend(bean: NoChatCardToastBean) {
        LogUtil.info(logTag, "buy card toResend")

        activity?.let {
            // The loading dialog cannot be cancelled while the purchase runs on IO. After a
            // further 2000 ms, refreshAfterBuy dismisses it on the main dispatcher. On success a
            // snapshot of msgList is resent and the list cleared; on failure the list is only
            // cleared, so its messages are dropped.
            LoadingDialogUtil.show(it, cancelable = false)

            lifecycleScope.launch(Dispatchers.IO) {

                val success = viewModel?.buyNoChatCard(bean)
                delay(2000)

                lifecycleScope.launch {
                    refreshAfterBuy(this@ChatFragment)
                }

                if (success == true) {
                    ToastUtil.showShortToast("兑换成功")

                    val failList = msgList.toList()
                    msgList.clear()
                    LogUtil.info(logTag, "buy card toResend list.size:${failList.size}")
                    resendMessages(failList)
                } else {
                    msgList.clear()
                    ToastUtil.showShortToast("兑换失败")
                }
            }
        }
    }

    /**
     * Does nothing unless IM_NEXT_UNREAD_ENABLE is on. Both LiveData are observed with the
     * fragment itself as owner, and both listener clicks forward to ChatActivity only while the
     * activity is neither finishing nor destroyed.
     */
    fun observeNextUnread() {
        if (!(AppConfigV2.getBoolean(AppConfigKey.IM_NEXT_UNREAD_ENABLE))) {
            return
        }
        viewModel?.uidListLiveData?.observe(this) { it ->
            updateNextUnreadUidList(it)
        }
        viewModel?.latestUnReceiveMsgLiveData?.observe(this) {
            showLatestUnreceivedGift(this, it)
        }
        val nextUnreadView = view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<NextUnreadView>(R.id.next_unread_view)
        nextUnreadView?.setListener(object : NextUnreadView.OnChatClickListener {
            override fun onNextMsgClick() {
                LogUtil.info(logTag, "onNextMsgClick")
                activity?.let {
                    if (!it.isFinishing && !it.isDestroyed) {
                        (it as ChatActivity).jumpToNextMsg()
                    }
                }
            }

            override fun onGiftMsgClick(uid: Long) {
                LogUtil.info(logTag, "onGiftMsgClick ${uid}")
                activity?.let {
                    if (!it.isFinishing && !it.isDestroyed) {
                        (it as ChatActivity).jumpToGiftMsg(uid)
                    }
                }
            }
        })
    }

    fun initBackgroundPriority() {
        // When the flipped-chat priority is reported as the previous one, its SVGA is stopped and
        // hidden.
        view?.findViewById<ChatBackgroundView>(R.id.cbv_background)?.setPreviousPriorityListener {
            if (it == ChatBackgroundView.BackgroundPriority.FLIPPED_CHAT_PRIORITY.type) {
                //相互喜欢关系becomePreviousPriority的时候
                requireView().findViewById<SVGAImageView>(R.id.svga_intimate).stopAnimation()
                requireView().findViewById<SVGAImageView>(R.id.svga_intimate).visibility = View.GONE
            }
        }
        // Values from getErrorLiveData go to applyChatBackground, which ignores null or empty
        // strings.
        viewModel?.getErrorLiveData()?.observe(this) {
            applyChatBackground(it)
        }
    }

    fun applyPageIndex(index: Int) {
        // The tip applies only when FLIPPED_CHAT_OPEN is 1, the peer's gender is 1 and the current
        // user's gender is 0. The flipped chat must also be reported as not valid; a null validity
        // skips it too.
        val needAddIntimateTip = if (AppConfigV2.getValue(AppConfigKey.FLIPPED_CHAT_OPEN) == 1 &&
            viewModel?.userLiveData?.value?.gender == 1
        ) {
            (ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender == 0) == true
        } else false

        if (needAddIntimateTip && viewModel?.isFlippedChatValid() == false) {
            // The storage key joins IdGenerator.generateId() and the session id. The stored flag
            // gates index 3 on value 0 and index 10 on value 1, and each branch moves it forward
            // before sending the system message.
            val intimateTipTimeKey =
                "hasAddIntimateTipTime${IdGenerator.generateId()}${viewModel?.getSessionId()}"
            LogUtil.info(logTag, "intimateTipTimeKey $intimateTipTimeKey")
            // The stored value moves 0 -> 1 -> 2, so each tip is sent only once
            when (index) {
                3 -> {
                    val gFlags = AppStorage.instance
                    if (gFlags.getStore()?.getInt(intimateTipTimeKey, 0) == 0) {
                        LogUtil.info(logTag, "intimateTipTimeKey $intimateTipTimeKey value:0")
                        gFlags.getStore()?.putInt(intimateTipTimeKey, 1)
                        viewModel!!.sendSystemMsg(
                            Msg(viewModel!!.getSessionId()).apply {
                                // Reward amounts come from the flipped-chat config, with 2000 and
                                // 3000 used when that config has not loaded.
                                systemMsgInfo = SystemMsgInfo(
                                    content = RichTextTipBuilder.buildInviteGoldTip(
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
                    if (gFlags.getStore()?.getInt(intimateTipTimeKey, 0) == 1) {

                        LogUtil.info(logTag, "intimateTipTimeKey $intimateTipTimeKey value:1")
                        gFlags.getStore()?.putInt(intimateTipTimeKey, 2)
                        viewModel!!.sendSystemMsg(
                            Msg(viewModel!!.getSessionId()).apply {
                                systemMsgInfo = SystemMsgInfo(
                                    content = RichTextTipBuilder.buildInviteGoldTip(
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

    fun initConfessionGiftBar() {
        // The bar's data source is set before initShow; the report tags gender 1 as "1" and
        // anything else as "2".
        val service = ServiceHub.AxisServices.getService(IIMChatService::class.java)
        service?.apply {
            setConfessionGiftDataSource(requireView().findViewById<ConfessionGiftScrollBar>(R.id.im_confession_gift_bar))
            requireView().findViewById<ConfessionGiftScrollBar>(R.id.im_confession_gift_bar)
                .initShow()

            val userService = ServiceHub.AxisServices.getService(IUserService::class.java)
            userService?.getCurrentUserInfo()?.also {
                ServiceHub.AxisServices.getService(IHiido::class.java)
                    ?.sendEvent("515002", "0005", if (it.gender == 1) "1" else "2")
            }
        }
    }

    fun scheduleFreeVoucherCheck() {
        LogUtil.info(logTag, "checkFreeVoucher")
        // Runs checkFreeVoucher 1000 ms later, by which time the list positions it compares have
        // been laid out.
        view?.findViewById<ChatRecyclerView>(R.id.rv_chat)?.postDelayed({
            checkFreeVoucher(this)
        }, 1000)

    }

    fun applyTitle(title: String) {
        // Sends two reports: one with the current gender, and one with the title, a gender flag
        // ("0" when the current gender is 0, "1" otherwise) and the view model's uid, 0 when
        // absent.
        ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent(
                "20603",
                "0029",
                ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender?.toString() ?: ""
        )

        val isMale = ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender == 0
        val gender = if (isMale) "0" else "1"

        ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent(
                "52005",
                "0004",
                title, gender, (viewModel?.uid ?: 0L).toString()
        )
    }

    fun initNoticeBar() {
        // A tap on the container opens the first banner item's jumpUrl, not necessarily the page
        // on screen. An item of another type, or an empty URL, does nothing.
        rootView.findViewById<FrameLayout>(R.id.im_activities_banner_container).setOnClickListener {
            val jumpUrl = (rootView.findViewById<ConvenientBanner<*>>(R.id.im_activities_banner)?.datas?.get(0) as? GirgirLiveplay.GameplayAndActivityDetail)?.jumpUrl
                ?: return@setOnClickListener
            if (jumpUrl.isNotEmpty()) {
                handleJumpUrl(jumpUrl)
            }
        }
        // With shouldShowBanner true, the container shows unless MeInfoModel reports gifts as
        // receivable; in that case it is hidden and the show event reported. A null receivable
        // flag shows it.
        viewModel?.condition?.observe(viewLifecycleOwner){
            val isGiftReceivable = MeInfoModel.imInfo?.isGiftReceivable
            LogFacade.info(logTag, "unreadChatMsgIds isGiftReceivable : ${isGiftReceivable} ")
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

    /**
     * 无新消息 回到顶部时
     */
    fun scrollChatList(delayTime: Long = 0) {
        // A detached fragment does nothing. A zero delay scrolls to position 0 at once; any other
        // delay posts scrollChatToTop, which checks isAdded again when it runs. In the reversed
        // list, position 0 is the newest message at the bottom.
        if (!isAdded) {
            return
        }
        if (delayTime == 0L) {
            (view?.findViewById<ChatRecyclerView>(R.id.rv_chat)?.layoutManager as LinearLayoutManagerWrapper).scrollToPosition(0)
        } else {
            view?.findViewById<ChatRecyclerView>(R.id.rv_chat)?.postDelayed({
                scrollChatToTop()
            }, delayTime)
        }
    }

    fun showGiftBar(from: String, targetTabIndex: Int? = null) {
        LogUtil.info(logTag, "showGiftBar $from $targetTabIndex")
        // Without a network only the toast shows. Otherwise the follow check runs first, then
        // checkGiftLock, whose answer GiftLockStatusCallback handles.
        if (!BooleanUtils.isNetworkConnected()) {
            ToastUtil.showToastRes(R.string.network_error)
            return
        }

        viewModel?.checkFollowBeforeAction(context, true){
            viewModel?.checkGiftLock(showGiftBarCallback(from, targetTabIndex))
        }
    }

    /**
     * 初始化游戏情景banner
     */
    fun initActivityBanner(itemList: List<GirgirLiveplay.GameplayAndActivityDetail>) {

        val count = itemList.size

        val owner = viewModel?.userLiveData?.value

        // No banner work happens until the peer's user data has loaded, and in that case the
        // container's visibility is left unchanged.
        if (owner == null) {
            LogUtil.info(logTag, "initActivityBanner on null user, ignored.")
            return
        }

        LogUtil.info(logTag, "activities items = ${itemList.toTypedArray().contentToString()}")

        // do-while(false) acts as a block that break can leave. An empty list, or shouldShowBanner
        // not true, breaks to the line after the loop, which hides the container, while a finished
        // setup returns before reaching it.
        do {
            if (count == 0) break

            val bShouldShow = viewModel?.shouldShowBanner()

            if (!BooleanUtils.isTrue(bShouldShow)) break

            val container = requireView().findViewById<FrameLayout>(R.id.im_activities_banner_container)
            val bottomMarginLP = container.layoutParams as? RelativeLayout.LayoutParams

            // The bottom margin is 105 dp when the current gender is 0 and 145 dp otherwise;
            // requestLayout applies the changed params.
            if (viewModel?.currentUserInfo?.gender == 0) {
                bottomMarginLP?.bottomMargin = ScreenUtil.dpToPx(105f)
            } else {
                bottomMarginLP?.bottomMargin = ScreenUtil.dpToPx(145f)
            }

            container.requestLayout()
            container.visibility = View.VISIBLE

            val pageIndicatorResId = intArrayOf(R.drawable.bg_im_banner_indicator_un_sel, R.drawable.bg_im_banner_indicator_sel)

            val banner = view?.findViewById<View>(R.id.im_activities_banner) as ConvenientBanner<GirgirLiveplay.GameplayAndActivityDetail>
            // Pages turn every 5000 ms, with a centred indicator built from the two drawables and
            // a 2 dp spacing.
            banner.setPages(
                            { GameplayAndActivityViewHolder() },
                            itemList
                    )
                    .setPageIndicator(pageIndicatorResId,
                            ScreenUtil.dpToPx(2f))
                    .startTurning(5000)
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)

            banner.setOnItemClickListener {
                onActivityItemClick(this, itemList, it)
            }

            // With a single item, turning stops, looping is switched off and the indicator is
            // hidden.
            if (count == 1) {
                banner.stopTurning()
                banner.setCanLoop(false)
                banner.setPointViewVisible(false)
            }

            val closeBtn = requireView().findViewById<ImageView>(R.id.im_activities_banner_close)

            // Closing hides the container, saves the close time through the view model and
            // reports.
            closeBtn.click {
                requireView().findViewById<FrameLayout>(R.id.im_activities_banner_container).visibility = View.GONE
                viewModel?.saveCloseBannerTime()
                ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("20701", "0038")
            }

            return
        } while (false)

        requireView().findViewById<FrameLayout>(R.id.im_activities_banner_container).visibility = View.GONE
    }

    fun initKeyboardOutView() {
        requireView().findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView).apply {

            // DynamicView is told the view model's uid and whether this page was opened from
            // DYNAMIC.
            findViewById<DynamicView>(R.id.dynamic_view)?.updateView((viewModel?.uid ?: 0L), chatFrom == ChatFrom.DYNAMIC.value)

            // A tap on the quick-reply view goes to onKeyboardOutViewClick; a template sent from
            // this view goes through the follow check before sendTopicAfterLogin.
            findViewById<QuickReplyView>(R.id.iv_model).setOnClickListener({ onKeyboardOutViewClick(it) }){ templateId, item ->
                viewModel?.checkFollowBeforeAction(this@ChatFragment.context, true){
                    sendTopicAfterLogin(templateId, item)
                }
            }

            // Both FirstRecordSendView callbacks go through the keyboard's keyChangedCallBack, so
            // a topic or recording from the first-record view takes the same path as one made on
            // the keyboard.
            findViewById<FirstRecordSendView>(R.id.firstRecordSendView).setTopicCallback { topicList, index ->
                requireView().findViewById<EmoticonsKeyBoard>(R.id.keyboard).keyChangedCallBack?.onClickTopicSecond(topicList, index)
            }
            // 设置语音发送回调
            findViewById<FirstRecordSendView>(R.id.firstRecordSendView)?.findViewById<FirstRecordView>(R.id.firstRecordView)?.callback = { audioPath, audioDuration ->
                requireView().findViewById<EmoticonsKeyBoard>(R.id.keyboard).keyChangedCallBack?.onClickRecord(audioPath, audioDuration)
            }

            // Picking a quick reply sets it as the title, sends it after the follow check and
            // removes the list's bottom margin.
            updateQuickReplyData{
                setTitle(it)
                viewModel?.checkFollowBeforeAction(this@ChatFragment.context){
                    quickReplyAfterLogin(it)
                }
                ViewLayoutUtils.setBottomMargin(this@ChatFragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat), 0f)
            }

            // While the quick-reply strip is visible, the list keeps 60 dp of bottom room.
            if (findViewById<RecyclerView>(R.id.rv_quick_reply).visibility == View.VISIBLE) {
                ViewLayoutUtils.setBottomMargin(this@ChatFragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat), ScreenUtil.dip2px(60).toFloat())
            }
        }
    }

    fun updateTopicItem(templateId: Int, item: GirgirNotice.CustomizeImTopicV1) {
        // The topic is sent through the view model, then the list jumps to the newest message.
        viewModel?.sendImTopic(templateId, item)
        scrollChatList()
    }

    fun onTopicClick(templateId: Int, item: GirgirNotice.CustomizeImTopicV1) {
        // TopicUtil decides the mode: with direct send on, the topic is sent; with it off, the
        // template is pasted into the input for editing. The report records which mode ran, as "1"
        // or "2".
        val isDirectSend = TopicUtil.isDirectSendEnabled()
        if (isDirectSend) {
            updateTopicItem(templateId, item)
        } else {
            LogUtil.debug(logTag, "paste $templateId")
            view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.pasteTemplate(templateId, item)
        }

        ServiceHub.AxisServices.getService(IHiido::class.java)
                ?.sendEvent("59007", "0002", if (isDirectSend) "1" else "2")

    }

    /**
     * 设置隐身状态
     */
    fun initInvisibleStatus() {
        // The icon shows when InvisibleManager marks the view model's uid as invisible and is
        // hidden otherwise; without a view model, uid 0 is checked.
        val uid = viewModel?.uid?:0L
        LogUtil.info(logTag, "initInvisibleStatus with uid = $uid.")
        val isInvisible = InvisibleManager.isInvisible(uid)
        requireView().findViewById<ImageView>(R.id.iv_user_hide_online_status).visibility = if (isInvisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private val adapter: SimplePagingAdapter by lazy {
        // A paging adapter with ChatViewModel.DIFF, header and footer lambdas, and one binder per
        // kind of row. ChatImageRevokeItemBinder is registered twice, the second instance with
        // MsgType.TEXT.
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
            register(ChatImageRevokeItemBinder(this@ChatFragment, MsgType.TEXT))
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
            register(ChatUnblockVideoItemBinder(this@ChatFragment))
            register(ChatCustomizeItemBinder(this@ChatFragment))
            register(ChatNoticeSysTextItemBinder(this@ChatFragment))
            register(ChatNoticeSysJumpUrlBinder(this@ChatFragment))
            register(ChatVideoRecordPermissionBinder(this@ChatFragment))
            register(ChatVideoRecordStatusBinder(this@ChatFragment))
            register(ChatUnreadMsgItemBinder())
            register(ChatFlipCardItemBinder(this@ChatFragment))
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun getRootViewLayoutResId2(): Int {
        // A true useBlackThemeLive picks im_layout_chat_fragment; false, or a value not set yet,
        // picks the white layout.
        return if (BooleanUtils.isTrue(viewModel?.useBlackThemeLive?.value)) {
            R.layout.im_layout_chat_fragment
        } else {
            R.layout.im_layout_chat_fragment_white
        }
    }

    override fun getConfig(): StatusBarConfig {
        // The black theme keeps the base status-bar config; the white one builds a config with
        // configStatusBarForegroundColor(false).
        return if (BooleanUtils.isTrue(viewModel?.useBlackThemeLive?.value)) {
            super.getConfig()
        } else {
            StatusBarConfig.newBuilder()
                .configStatusBarForegroundColor(false)
                .build()
        }
    }

    /**
     * 主动点击
     */
    private fun clickGuard(canShowOldStyle: Boolean = true) {
        // Runs after the follow check and only once a guard relation has loaded. enableNew opens
        // MutualGuardStateDialog; without it, GuardInfoDialog opens only when canShowOldStyle is
        // true, fed with both avatars and the peer's nickname.
        viewModel?.checkFollowBeforeAction(context, true) {
            viewModel?.guardRelationLiveData?.value?.let {
                val enableNew = it.enableNew
                if (enableNew) {
                    MutualGuardStateDialog().show(context)
                } else if (canShowOldStyle) {
                    val target = viewModel?.targetUid ?: 0
                    val myAvatar = ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.avatarUrl ?: ""
                    val targetAvatar: String = viewModel?.userLiveData?.value?.avatarUrl
                            ?: ""
                    val nickname: String = viewModel?.userLiveData?.value?.nickname ?: ""
                    val guardRelation = it
                    GuardInfoDialog().apply {
                        this.setGuardInfo(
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

    private fun clickInviteGuard() {
        // An empty or absent invite list only shows the prohibited toast. Otherwise enableNew
        // picks NewInviteGuardDialog; the older InviteGuardDialog gets the target and the
        // relation, and a successful balance query from it opens the gift bar with source "6".
        viewModel?.checkFollowBeforeAction(context, true) {
            viewModel?.guardRelationLiveData?.value?.let {
                val enableNew = it.enableNew
                if (it.inviteList?.isNotEmpty() == true) {
                    if (enableNew) {
                        NewInviteGuardDialog().show(context)
                    } else {
                        InviteGuardDialog().apply {
                            this.targetUid = viewModel?.targetUid ?: 0
                            this.updateGuardRelation(it)
                            this.giftCallback = (object : GiftQueryBalanceCallback() {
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

    fun initGuardEntrance() {
        rootView.findViewById<GuardEntranceView>(R.id.gv_guard)?.run {
            // Both entrance listeners use the same follow-gated handlers as the event-bus guard
            // events.
            setClickInviteGuardListen {
                clickInviteGuard()
            }
            setClickGuardListen {
                clickGuard()
            }
        }
    }

    fun applyChatMode(isFreeChat: Boolean) {
        // Free mode hides the banner, the ll_model panel and the next-unread hint. Normal mode
        // shows the banner only when it holds data and shouldShowBanner allows it, and sizes
        // ll_model to 10 dp plus the keyboard's heightIncrement. The input hint is refreshed in
        // both modes.
        isFreeChatMode = isFreeChat
        if (isFreeChat) {
            // 免费聊天模式：隐藏 banner、ll_model 和未读提示
            rootView.findViewById<FrameLayout>(R.id.im_activities_banner_container).visibility = View.GONE
            rootView.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<ConstraintLayout>(R.id.ll_model)?.visibility = View.GONE
            rootView.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<NextUnreadView>(R.id.next_unread_view)?.visibility = View.GONE
        } else {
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
                ViewLayoutUtils.setHeight(
                    rootView.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<ConstraintLayout>(R.id.ll_model),
                    (ScreenUtils.dip2px(10) + increment).toFloat()
                )
            }
        }
        updateInputHint()
    }

    fun updateInputHint() {
        // Free mode clears the hint and sets its colour to #bbbbbb. Otherwise the hint text
        // depends on whether the repository holds free messages for the peer; the colour is set
        // only on the free-mode branch. Without a view model the hint is left as it is.
        if (isFreeChatMode) {
            rootView.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.let {
                it.findViewById<EmoticonsEditText>(R.id.et_chat)?.hint = ""
            }
            rootView.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.let {
                it.findViewById<EmoticonsEditText>(R.id.et_chat)?.setHintTextColor(Color.parseColor("#bbbbbb"))
            }
        } else {
            val targetUid = viewModel?.targetUid ?: return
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

    fun handleJumpUrl(jumpUrl: String) {
        // Only links whose host equals the sweet-kiss dialog host get "?from=im" appended; a link
        // ending in /path becomes /path?from=im. The resulting URL is passed to the URI service.
        var url = jumpUrl
        val host = Uri.parse(jumpUrl).host
        if (host == ServiceHub.AxisServices.getService(IUriService::class.java)?.sweetKissDialogHost) {
            url += "?from=im"
        }
        TryCatchUtils.tryCatch({
            LogFacade.info(logTag, "handleJumpUrl url: $url")
        })
        ServiceHub.AxisServices.getService(IUriService::class.java)?.handlerUri(url)
    }

    private fun openFlippedChat(url: String) {
        // checkFlippedChat decides whether the link opens. An exception thrown from that call is
        // logged and printed instead of propagating.
        try {
            viewModel?.checkFlippedChat {
                handleJumpUrl(url)
            }
        } catch (e: Exception) {
            LogFacade.info(logTag, "openFlippedChat exception:${e.message}")
            e.printStackTrace()
        }
    }

    override fun getTags(): String = logTag

    /**
     * Read-only access to the countdown job.
     */
    val job: Job?
        get() = chatJob

    @MessageBinding
    fun hideKeyBoardEvent(event: HideKeyBoardEvent) {
        view?.let {
            // Closes the keyboard and any open panel when the event arrives.
            it.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.reset()
        }
    }

    @MessageBinding
    fun intimacyDialogEvent(event: IntimacyDialogEvent) {
        showIntimacyDialog()
    }

    @MessageBinding(scheduler = 0)
    fun onIMQueryFreeMsgNumEvent(event: IMQueryFreeMsgNumEvent) {
        // The hint is recomputed because it depends on the free-message state.
        updateInputHint()
    }

    @MessageBinding
    fun openCard(event: OpenCardEvent) {
        // Only asks the view model to fetch; the card dialog opens from the targetBusinessCard
        // observer in initObservers when a response with code 0 arrives.
        viewModel?.fetchProfileCardInfo()
    }

    /**
     * A fixed layout, unlike getRootViewLayoutResId2, which follows useBlackThemeLive.
     */
    override fun getRootViewLayoutResId() = R.layout.im_layout_chat_fragment

    private fun observeConnectStatus() {
        // The error bar follows the RPC service status: hidden while bound, visible otherwise.
        // Visibility is written only when it differs from the wanted state.
        lifecycleScope.launch(Dispatchers.Main) {
            ServiceHub.AxisServices.getService(IRPCService::class.java)?.let { service ->
                service.svcStatusFlow.asLiveData().observe(viewLifecycleOwner, Observer { state ->
                    if (state.isBinded) {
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

    /**
     * 设置状态
     */
    private fun setMsgState(type: Int) {
        // chatFrom and mChatFrom are kept equal here.
        chatFrom = type
        mChatFrom = type
    }

    /**
     * 观察由LiveData[Boolean] 驱动的变化
     */
    private fun observeBooleanState() {
        // Every giftReceived value goes to initFlippedChat, which acts only on true.
        viewModel?.giftReceivedLiveData?.observe(this, Observer<Boolean> {
            initFlippedChat(it)
        })
    }

    /**
     * 发起1v1的视频或语音呼叫
     */
    fun start1V1Chat(isVideoChat: Boolean, from: VideoChatFrom?) {
        // Refuses with a toast when offline, already in a call room, or detached. The call type is
        // VIDEO_1V1 or AUDIO_1V1 by isVideoChat, and a null source defaults to INVITE_FROM_IM.
        lifecycleScope.launch {
            if (!hasNet()) {
                ToastUtils.showToastRes(R.string.network_error)
                return@launch
            }
            val isLiveVideoing = ServiceHub.AxisServices.getService(IVideoChatService::class.java)?.hasJoinRoom()
            val isLiveRoom = ServiceHub.AxisServices.getService(IVideoChatService::class.java)?.hasJoinRoom()
            if (isLiveVideoing == true || isLiveRoom == true || !isAdded) {
                ToastUtils.showToastRes(R.string.room_to_1v1)
                return@launch
            }
            LogFacade.info(logTag, "start1v1WithUid isVideoChat$isVideoChat")
            val type = if (isVideoChat) BusinessType.VIDEO_1V1 else BusinessType.AUDIO_1V1
            ServiceHub.AxisServices.getService(IVideoChatService::class.java)?.let {
                it.start1V1Chat(requireContext(), viewModel?.targetUid ?: 0, from ?: VideoChatFrom.INVITE_FROM_IM, type)
            }
        }

    }

    // The members below are called in this class but were missing from it.

    /** The page's root view (the inflated chat layout). */
    private val rootView: View
        /**
         * requireView throws IllegalStateException when there is no view, so rootView can be read
         * only between onCreateView and onDestroyView.
         */
        @JvmName("requireRootView") get() = requireView()

    /** Whether the user is typing (the keyboard or a panel is open). */
    var isChatMode = false

    /** The messages that failed for want of a chat card, resent once a card is bought. */
    private val msgList: MutableList<Msg> = ArrayList()

    /**
     * Written through setOverlayShown and read through isOverlayShown.
     */
    private var overlayShown = false

    /**
     * The current user's avatar URL, updated by the observer that initKeyboard registers.
     */
    private var selfAvatar: String? = null

    fun isOverlayShown() = overlayShown

    /** The page's view with [id] (the look-up the synthetic view accessors compile to). */
    fun `_$_findCachedViewById`(id: Int): View? = view?.findViewById(id)

    fun setOverlayShown(shown: Boolean) {
        overlayShown = shown
    }

    /** Scrolls to the newest message once the list has taken new pages. */
    fun scheduleMsgRefresh() = refreshMessages(300L)

    private fun setupClickListeners() {
        // Order: the item listeners first, then the next-unread observers and listener, then the
        // background-priority listener and error observer.
        setItemClickListener()
        observeNextUnread()
        initBackgroundPriority()
    }

    /** A touch on the list closes the keyboard; the list still gets the touch. */
    private fun handleRecyclerTouch(view: View, ev: android.view.MotionEvent): Boolean {
        if (ev.action == android.view.MotionEvent.ACTION_DOWN) {
            keyboard?.reset()
        }
        return false
    }

    private fun onResetKeyboardClick(view: View) {
        // A tap on the list itself closes the keyboard.
        keyboard?.reset()
    }

    private fun onUserCardClick(view: View) {
        // The title opens the peer's profile with from "3", as the user-card row does.
        ServiceHub.getService(IUserService::class.java)?.toProfile(viewModel?.targetUid ?: 0L, from = "3")
    }

    private fun onIntimacyLayoutClick(view: View) {
        showIntimacyDialog()
    }

    private fun removeAntiFraudTips() {
        rootView.findViewById<LinearLayout>(R.id.ll_anti_fraud_tips)?.visibility = View.GONE
    }

    /** The user card at the end of the chat follows the other user's data. */
    private fun observeMsgWithUserLiveData() {
        // Each user-card emission goes through updateUserCard.
        viewModel?.msgWithUserLiveData?.observe(viewLifecycleOwner, Observer { updateUserCard(it) })
    }

    /**
     * Both helpers target position 0, the newest message at the bottom of the reversed list: this
     * one at once, the next one 300 ms later.
     */
    private fun scrollToBottom() = scrollChatList()

    private fun scheduleScrollToBottom() = scrollChatList(300L)

    private fun scrollChatToTop() {
        // Rechecks isAdded because it runs from a posted callback; the safe cast leaves the list
        // alone if its layout manager is of another type.
        if (!isAdded) return
        (view?.findViewById<ChatRecyclerView>(R.id.rv_chat)?.layoutManager as? LinearLayoutManagerWrapper)?.scrollToPosition(0)
    }

    private fun loadSelfAvatar(userInfo: com.girgir.proto.nano.GirgirUser.UserInfo?) {
        // Null user info clears the stored avatar.
        selfAvatar = userInfo?.avatarUrl
    }

    private fun showGiftPanel(from: String) = showGiftBar(from)

    private fun onJumpUrl(jumpUrl: String) = handleJumpUrl(jumpUrl)

    /** The quick-reply icon: the saved templates, a picked one sent through the keyboard's onClickTopic. */
    private fun onKeyboardOutViewClick(view: View) {
        keyboard?.reset()
        // The dialog receives the keyboard's callback, so a template picked in it follows the
        // keyboard's onClickTopic path.
        ImQuickReplyDialog().setTarget(viewModel?.uid ?: 0L, keyboard?.keyChangedCallBack).show(this)
    }

    private fun sendTopicAfterLogin(templateId: Int, item: GirgirNotice.CustomizeImTopicV1) = updateTopicItem(templateId, item)

    private fun quickReplyAfterLogin(text: String) {
        // The text is sent through the view model and the list jumps to the newest message.
        viewModel?.sendText(text)
        scrollChatList()
    }

    private fun onTopicUpdate(position: Int, data: GirgirNotice.CustomizeImTopicV1) = updateTopicItem(position, data)

    private fun updateMsgs(msgs: List<Msg>, isNeedScrollToBottom: Boolean) {
        resendMessages(msgs)
        if (isNeedScrollToBottom) scrollChatList()
    }

    private fun onNoChatCardToast(bean: NoChatCardToastBean) {
        // msgList takes a copy of the collected messages because the dialog's dismiss listener
        // clears messages; buyCardAndResend then resends from msgList.
        msgList.addAll(messages)
        buyCardAndResend(bean)
    }

    private fun refreshUserCard() {
        // The user card is the adapter's last item (see updateUserCard), so only that row is
        // rebound.
        if (adapter.itemCount > 0) adapter.notifyItemChanged(adapter.itemCount - 1)
    }

    /** Logs how many messages were on screen when the page closes. */
    private fun datasToTicketExposure() {
        MLog.info(logTag, "exposure ${adapter.itemCount}")
    }

    private fun resendMsg(msg: Msg) {
        // resendMsg only scrolls to the newest message.
        scrollChatList()
    }

    private fun resendMessages(msgs: List<Msg>) {
        // Each message is sent through sendMsg with its default arguments.
        msgs.forEach { viewModel?.sendMsg(it) }
    }

    /** Sends the photo at its local path (the message picked in parsePhoto). */
    private fun sendPhotoMsg(localMsg: Msg) {
        // The picked photo, and in sendVideoMsg the picked video, is sent with needInsert true.
        viewModel?.sendMsg(localMsg, needInsert = true)
    }

    private fun sendVideoMsg(localMsg: Msg) {
        viewModel?.sendMsg(localMsg, needInsert = true)
    }

    private fun applyChatBackground(url: String?) {
        // An empty or null URL leaves the background as it is; otherwise the URL goes to
        // setBackgroundPriority without a priority type.
        if (!url.isNullOrEmpty()) cbv_background?.setBackgroundPriority(url)
    }

    private fun startVideoChat(isVideo: Boolean) = start1V1Chat(isVideo, null)

    private fun showVipCharge(from: String) {
        // Needs an attached activity; the charge opens with the given source and an empty string
        // as the third argument.
        activity?.let { viewModel?.showVipCharge(it, from, "") }
    }

    /**
     * The balance and relation are not read; the gift bar opens with source "6".
     */
    private fun showGiftDialog(balance: Long, guardRelation: Guard.QueryGuardRelationResp?) = showGiftBar("6")

    /** Opens the gift panel (locked gifts bought automatically when isLock) once the gift lock is known. */
    private fun showGiftBarCallback(from: String, targetTabIndex: Int?): (Boolean) -> Unit =
        GiftLockStatusCallback(this, from, targetTabIndex)

    /**
     * Adapts MissYouClickCallback to the (success, errMsg) function type that
     * ChatRepository.missYouClick takes.
     */
    private fun missYouClickCallback(event: MissYouClickEvent): (Boolean, String) -> Unit = { success, errMsg ->
        MissYouClickCallback(event).onMissYouResult(success, errMsg)
    }

    /**
     * Only dismisses the loading dialog; the response itself is not read.
     */
    private fun inviteImMsgCallback(event: FlippedChatEvent, fragment: ChatFragment): (com.yy.spf.proto.nano.SpfImdock.SendInviteImMsgResp) -> Unit = { resp ->
        LoadingDialogUtil.dismiss(fragment.context)
    }

    private fun voucherExchangeUpdate(fragment: ChatFragment, result: com.dorvarex.girgir.service.request.Result2<com.girgir.proto.nano.FindYouPrivilege.VideoVoucherExchangeInImResp>?) {
        // Switches to the main dispatcher before running VoucherExchangeResultHandler, since
        // onVoucherExchangeEvent calls this from the IO dispatcher.
        fragment.lifecycleScope.launch(Dispatchers.Main) { VoucherExchangeResultHandler(fragment, result).handle() }
    }

    private suspend fun sendGuardGiftAction(event: SendGuardGiftEvent, fragment: ChatFragment) {
        // Dismisses the loading dialog shown by sendGuardGift before opening the gift bar.
        LoadingDialogUtil.dismiss(fragment.context)
        fragment.showGiftBar("7")
    }

    private fun refreshAfterBuy(fragment: ChatFragment) {
        // Dismisses the non-cancelable loading dialog shown by buyCardAndResend.
        LoadingDialogUtil.dismiss(fragment.context)
    }
}
