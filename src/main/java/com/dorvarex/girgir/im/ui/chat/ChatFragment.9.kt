package com.dorvarex.girgir.im.ui.chat

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import axis.ServiceHub
import log.LogUtil
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.ScreenUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.widget.click
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.framework.widget.banner.ConvenientBanner
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.impl.InvisibleManager
import com.dorvarex.girgir.im.ui.audio.QuickReplyView
import com.dorvarex.girgir.im.ui.chat.keyboard.DynamicView
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard
import com.dorvarex.girgir.im.ui.chat.keyboard.FirstRecordSendView
import com.dorvarex.girgir.im.ui.chat.keyboard.KeyBoardOutFunctionView
import com.dorvarex.girgir.im.ui.chat.keyboard.record.FirstRecordView
import com.dorvarex.girgir.im.util.TopicUtil
import com.dorvarex.girgir.profile.api.IUserService

class ChatFragment : AbsBaseFragment() {
    private val logTag = this::class.java.simpleName

    private var viewModel: ChatBusinessViewModel? = null

    private var chatFrom = 0

    fun applyTitle(title: String) {
        // Sends an empty gender string when the user service or its info is unavailable.
        ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent(
                "20603",
                "0029",
                ServiceHub.AxisServices.getService(IUserService::class.java)?.currentUserInfo?.gender?.toString() ?: ""
        )

        // A missing service, user or gender compares unequal to 0, so it reports "1".
        val isMale = ServiceHub.AxisServices.getService(IUserService::class.java)?.currentUserInfo?.gender == 0
        val gender = if (isMale) "0" else "1"

        ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent(
                "52005",
                "0004",
                title, gender, (viewModel?.uid ?: 0L).toString()
        )
    }

    /**
     * 初始化中间的告白系统通知(im礼物提醒)
     */
    fun initNoticeBar() {
        ServiceHub.AxisServices.getService(IIMChatService::class.java)?.apply {
            setConfessionDataFilter(confessionDataFilter())
            val observer = Observer<Boolean> {
                updateConfessionGiftBar(it)
            }
            // Reading viewLifecycleOwner requires the fragment's view to exist, so call this only
            // after the view is created.
            addNoticeBarObserver(viewLifecycleOwner, observer)
        }
    }

    /**
     * 无新消息 回到顶部时
     */
    fun scrollChatList(delayTime: Long = 0) {
        // Without this guard, the view lookups below would run on a fragment that is not attached.
        if (!isAdded) {
            return
        }
        // A zero delay scrolls straight to position 0. Any other delay posts the scroll onto the
        // recycler view, and nothing is posted if the view is gone.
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
        // The network check comes first, so offline users get a toast and never reach the follow
        // or gift-lock checks.
        if (!BooleanUtils.isNetworkConnected()) {
            ToastUtil.showToastRes(R.string.network_error)
            return
        }

        // The gift bar callback runs only after the follow check passes and the gift lock has been
        // checked.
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

        // Returns before the do block, so with no user the container keeps whatever visibility it
        // already had.
        if (owner == null) {
            LogUtil.info(logTag, "initActivityBanner on null user, ignored.")
            return
        }

        LogUtil.info(logTag, "activities items = ${itemList.toTypedArray().contentToString()}")

        // The do/while(false) block works as a breakable block. Each break (no items, or
        // shouldShowBanner not true) falls through and hides the container. Only the fully set-up
        // path returns early and leaves it visible.
        do {
            if (count == 0) break

            val bShouldShow = viewModel?.shouldShowBanner()

            if (!BooleanUtils.isTrue(bShouldShow)) break

            val container = requireView().findViewById<FrameLayout>(R.id.im_activities_banner_container)
            val bottomMarginLP = container.layoutParams as? RelativeLayout.LayoutParams

            // Gender 0 gets a 105 dp bottom margin and every other value, including null, gets 145
            // dp.
            if (viewModel?.currentUserInfo?.gender == 0) {
                bottomMarginLP?.bottomMargin = ScreenUtil.dpToPx(105f)
            } else {
                bottomMarginLP?.bottomMargin = ScreenUtil.dpToPx(145f)
            }

            container.requestLayout()
            container.visibility = View.VISIBLE

            val pageIndicatorResId = intArrayOf(R.drawable.bg_im_banner_indicator_un_sel, R.drawable.bg_im_banner_indicator_sel)

            val banner = view?.findViewById<View>(R.id.im_activities_banner) as ConvenientBanner<GirgirLiveplay.GameplayAndActivityDetail>
            banner.setPages(
                            { GameplayAndActivityViewHolder() },
                            itemList
                    )
                    .setPageIndicator(pageIndicatorResId,
                            ScreenUtil.dpToPx(2f))
                    .startTurning(5000)
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)

            banner.setOnItemClickListener {
                onActivityItemClick(itemList, it)
            }

            // startTurning(5000) above has already begun paging every 5000 ms. With a single item
            // this undoes it: paging stops, looping is off and the indicator dots are hidden.
            if (count == 1) {
                banner.stopTurning()
                banner.setCanLoop(false)
                banner.setPointViewVisible(false)
            }

            val closeBtn = requireView().findViewById<ImageView>(R.id.im_activities_banner_close)

            closeBtn.click {
                // Closing hides the container and stores the close time through the view model.
                // The close event is reported after both.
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

            // The second argument is true only when the chat was opened from ChatFrom.DYNAMIC.
            findViewById<DynamicView>(R.id.dynamic_view)?.updateView((viewModel?.uid ?: 0L), chatFrom == ChatFrom.DYNAMIC.value)

            findViewById<QuickReplyView>(R.id.iv_model).setOnClickListener({ onKeyboardOutViewClick(it) }){ templateId, item ->
                viewModel?.checkFollowBeforeAction(this@ChatFragment.context, true){
                    sendTopicAfterLogin(templateId, item)
                }
            }

            findViewById<FirstRecordSendView>(R.id.firstRecordSendView).setTopicCallback { topicList, index ->
                requireView().findViewById<EmoticonsKeyBoard>(R.id.keyboard).keyChangedCallBack?.onClickTopicSecond(topicList, index)
            }
            // 设置语音发送回调
            findViewById<FirstRecordSendView>(R.id.firstRecordSendView)?.findViewById<FirstRecordView>(R.id.firstRecordView)?.callback = { audioPath, audioDuration ->
                requireView().findViewById<EmoticonsKeyBoard>(R.id.keyboard).keyChangedCallBack?.onClickRecord(audioPath, audioDuration)
            }

            updateQuickReplyData{
                setTitle(it)
                viewModel?.checkFollowBeforeAction(this@ChatFragment.context){
                    quickReplyAfterLogin(it)
                }
                ViewLayoutUtils.setBottomMargin(this@ChatFragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat), 0f)
            }

            // Reserves 60 dp under the chat list while the quick-reply row is visible. Picking a
            // reply resets this margin to 0.
            if (findViewById<RecyclerView>(R.id.rv_quick_reply).visibility == View.VISIBLE) {
                ViewLayoutUtils.setBottomMargin(this@ChatFragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat), ScreenUtil.dip2px(60))
            }
        }
    }

    fun updateTopicItem(templateId: Int, item: GirgirNotice.CustomizeImTopicV1) {
        viewModel?.sendImTopic(templateId, item)
        scrollChatList()
    }

    fun onTopicClick(templateId: Int, item: GirgirNotice.CustomizeImTopicV1) {
        val isDirectSend = TopicUtil.isDirectSendEnabled()
        // Direct send posts the topic at once. Otherwise the template is pasted into the keyboard
        // for editing. The event records "1" or "2" to match.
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
        val uid = viewModel?.uid?:0L
        LogUtil.info(logTag, "initInvisibleStatus with uid = $uid.")
        val isInvisible = InvisibleManager.isInvisible(uid)
        requireView().findViewById<ImageView>(R.id.iv_user_hide_online_status).visibility = if (isInvisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
