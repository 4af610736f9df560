package com.dorvarex.girgir.im.ui.chat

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
import tv.athena.util.u559b
import kotlin.random.Random

class ChatFragment : AbsBaseFragment() {

    private var viewModel: ChatBusinessViewModel? = null

    private var isOnBackPress = false

    private var chatJob: Job? = null

    private var backgroundRes: Int = 0

    private var intimateLevelDialog: IntimateLevelDialog? = null

    private lateinit var longClickPop: ChatLongClickPop

    private val TAG = "ChatFragment"

    private var isFirstPagingLoad = true

    private var hasLoaded = true

    private var chatFrom: Int = ChatFrom.SESSION.value

    private val simplePagingAdapter: SimplePagingAdapter by lazy { SimplePagingAdapter() }

    private var messages: MutableList<Msg> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat
    }

    override fun initViews(savedInstanceState: Bundle?) {
        rv_chat.layoutManager = LinearLayoutManagerWrapper(requireContext())
        rv_chat.adapter = simplePagingAdapter
        // Touching the message list closes the emoticon keyboard
        rv_chat.setOnTouchListener { _, _ ->
            rv_chat?.performClick()
            keyboard?.reset()
            false
        }
        rl_intimacy.setOnClickListener {
            LogFacade.info(TAG, "rl_intimacy click")
            showIntimacyLevelDialog()
        }
        civ_target.setOnClickListener {
            ServiceHub.getService(IUserService::class.java)?.toPersonalPage(
                viewModel?.targetUid ?: 0L,
                source = "3",
                activity = requireActivity()
            )
        }
    }

    override fun initObservers() {
        viewModel?.getMsgList()?.observe(viewLifecycleOwner, Observer {
            LogFacade.info(TAG, "paging data = $it.")
            simplePagingAdapter.setData(lifecycleScope, it)
            viewModel?.getMsgWithUserLiveData()?.value?.let {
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

        viewModel?.getFlippedChatResult?.observe(viewLifecycleOwner, Observer { chat ->
            val nowTime = ServiceHub.getService(IUserService::class.java)!!.getNowTime()
            if ((chat?.endTime ?: 0L) > nowTime) {
                var leftTime = chat!!.endTime - nowTime
                // Less than one day left: run the countdown
                if (leftTime < 86400000L) {
                    chatJob?.cancel()
                    chatJob = viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                        while (leftTime > 0) {
                            delay(1000L)
                            leftTime -= 1000L
                        }
                    }
                }

                if (backgroundRes == 0) {
                    backgroundRes = intArrayOf(
                        R.drawable.bg_im_intimate_chat1,
                        R.drawable.bg_im_intimate_chat2,
                        R.drawable.bg_im_intimate_chat3
                    )[Random.nextInt(3)]
                }

                if (cbv_background.setBackgroundPriority(
                        res = backgroundRes,
                        priority = ChatBackgroundView.BackgroundPriority.FLIPPED_CHAT_PRIORITY.type
                    )
                ) {
                    svga_intimate.visibility = View.VISIBLE
                    SVGAParser(context).decodeFromAssets("im_intimate.svga", object : SVGAParser.ParseCompletion {
                        override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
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
            if (chat != null && chat.endTime < nowTime) {
                viewModel?.sendIntimateExpiredMsg()
            }
        })

        viewModel?.userIntimacyData?.observe(viewLifecycleOwner, Observer { userIntimacy ->
            if (userIntimacy != null) {
                tv_intimacy_value?.visibility = View.VISIBLE
                tv_intimacy_value?.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
                tv_intimacy_value?.text = ResourceUtil.getString(R.string.chat_intimate_item_value)
                    .format(MoneyUtils.format(userIntimacy.intimacy))
            }
        })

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

        viewModel?.currentChatter?.observe(viewLifecycleOwner, Observer { user ->
            if (user != null) {
                LogFacade.info(TAG, "update user type:${user.userType}")
                tv_title.text = user.nickname
                tv_title.setTextColor(
                    ContextCompat.getColor(
                        u559b.忹(),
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

        viewModel?.shouldShowConfessionGiftBar?.observe(viewLifecycleOwner, Observer { shouldShow ->
            if (shouldShow && im_confession_gift_bar.visibility != View.VISIBLE) {
                showConfessionGiftBar()
            } else if (!BooleanUtils.isTrue(shouldShow)) {
                im_confession_gift_bar.hideSelf()
            }
        })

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

        viewModel?.guardBackground?.observe(viewLifecycleOwner, Observer {
            if (!it.isNullOrEmpty()) {
                cbv_background.setBackgroundPriority(
                    it,
                    priority = ChatBackgroundView.BackgroundPriority.GUARD_PRIORITY.type
                )
            }
        })

        viewModel?.unreadMsgNum?.observe(viewLifecycleOwner, Observer {
            tv_msg_num?.visibility = if (it == 0) View.GONE else View.VISIBLE
            tv_msg_num?.text = if (it > 99) "99+" else it.toString()
        })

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

    fun showIntimacyLevelDialog() {
    }

    fun refreshMsgWithUser() {
    }
}
