package com.dorvarex.girgir.im.ui.chat

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.im.R
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.relation.nano.Guard
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.gone
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.setBottomMargin
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard
import com.dorvarex.girgir.im.ui.chat.keyboard.FirstRecordSendView
import com.dorvarex.girgir.im.ui.chat.keyboard.KeyBoardOutFunctionView
import com.dorvarex.girgir.im.ui.chat.keyboard.NextUnreadView
import com.dorvarex.girgir.im.ui.widget.ChatBackgroundView
import com.dorvarex.girgir.im.ui.widget.GuardEntranceView
import com.yy.spf.proto.nano.SpfMission
import app.axis.AxisServices
import klog.KLog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import tv.athena.util.AppContextHolder
import tv.athena.util.NetworkUtils

class ChatFragment : AbsBaseFragment() {

  @JvmField
  var viewModel: ChatBusinessViewModel? = null

    companion object {

        fun hideRestrictedViews(fragment : ChatFragment,sessionWithUsers: SessionWithUsers){
            // userType 2 is treated as a male user throughout this file. For such peers the menu,
            // progress row and intimacy views are hidden.
            val isMaleUser = sessionWithUsers.user?.userType == 2
            if(isMaleUser){
                // These !! lookups require the fragment's view to exist.
                fragment.view?.findViewById<ImageView>(R.id.iv_chat_menu)!!.visibility = View.GONE
                fragment.view?.findViewById<LinearLayout>(R.id.ll_anti_and_progress)!!.visibility = View.GONE
                fragment.view?.findViewById<RelativeLayout>(R.id.rl_intimacy)?.gone()
                fragment.view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.hideKeyboard()
            }
        }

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
            // Positions 1 until itemCount exclude the top item and NO_POSITION (-1). The scroll
            // fires only when the list is idle and loadingData was stamped within the last 1000
            // ms.
            if (firstVisiblePos in 1 until itemCount) {
                if (fragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat)?.scrollState == RecyclerView.SCROLL_STATE_IDLE
                    && System.currentTimeMillis() - loadingData.element < 1000
                ) {
                    // Resetting to 0 makes the 1000 ms window fail on later layout changes, so one
                    // load triggers at most one scroll.
                    loadingData.element = 0
                    fragment.scrollChatList(500)
                }
            }
        }

        fun showLatestUnreceivedGift(fragment : ChatFragment,latestUnReceivedGift: ChatBusinessViewModel.LatestUnReceiveMsg?){
            KLog.i(fragment.logTag, "getLatestUnReceivedGift: $latestUnReceivedGift")
            // A gift is shown only with a nonzero uid and a non-empty avatar URL. Otherwise the
            // unread view keeps its previous data.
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

        fun updateIntimacyProgress(fragment : ChatFragment,msg: SpfMission.MissionProgressMsg?){
            msg ?: return
            msg.missionDetailProgressMsgList?.let { progressMsgs ->
                if (progressMsgs.isEmpty()) return@let
                val targetProgressMsg = progressMsgs[0]
                if(targetProgressMsg != null){
                    // The progress row is shown only when getGuardInitialized() returns false. A
                    // null view model or a null result leaves its visibility unchanged.
                    if(fragment.viewModel?.isFlippedChatValid() == true
                        && fragment.viewModel?.getGuardInitialized() == false){
                        fragment.view?.findViewById<RelativeLayout>(R.id.ll_progress)!!.visibility = View.VISIBLE
                    }
                    fragment.view?.findViewById<SeekBar>(R.id.pb_intimate)!!.run {
                        progress = targetProgressMsg.missionScore
                        max = targetProgressMsg.missionTargetScore
                        // Disabled so the bar only displays progress and cannot be dragged.
                        isEnabled = false
                    }

                    fragment.view?.findViewById<TextView>(R.id.tv_award)!!.text = msg.missionRewardMsg.rewardNum.toString()
                    // Completion means the score exactly equals the target. For example, 100/100
                    // gives a pink badge, white text and tip2, while 80/100 gives a light badge,
                    // amber text and tip1.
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

        fun checkFreeVoucher(fragment:ChatFragment){
            fragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat)?.let {
                val linearLayoutManager = it.layoutManager as LinearLayoutManager
                val lastVisiblePos = linearLayoutManager.findLastVisibleItemPosition()
                // Requires an adapter with a snapshot; the !! throws otherwise.
                val msgCount = fragment.getAdapter()?.snapshot()?.size!!

                KLog.d(
                    fragment.logTag,
                    "checkFreeVoucher lastPos:$lastVisiblePos msgCount:$msgCount"
                )

                // The voucher check runs only when the newest message is not visible. With 20
                // messages and last visible position 17 it runs; at 19 it is skipped. With an
                // empty list both sides are -1, so it is skipped.
                if (lastVisiblePos != msgCount - 1) {
                    fragment.viewModel?.checkFreeVideoVoucher()
                }
            }
        }


        fun onActivityItemClick(fragment : ChatFragment,activities: List<GirgirLiveplay.GameplayAndActivityDetail>, pos: Int){
            // When offline it shows a toast and returns before the jump and the event, so no event
            // is logged. pos must be a valid index into activities.
            if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
                ToastUtil.showToastRes(com.dorvarex.girgir.commonresource.R.string.network_error)
                return
            }
            val item = activities[pos]
            fragment.handleJumpUrl(item.jumpUrl)
            // Sent after the jump, with the jump URL as the event value.
            AxisServices.getService(IHiido::class.java)?.sendEvent("20701", "0039", item.jumpUrl)
        }

        fun updateGuardStatus(fragment : ChatFragment,resp: Guard.QueryGuardRelationResp?){
            val url = resp?.guardStatus?.chatBackground
            // The guard background applies only with a non-empty URL and enableNew true. Otherwise
            // the guard-priority slot reverts to the default.
            if (!url.isNullOrEmpty() && isTrue(resp?.enableNew)) {
                fragment.view?.findViewById<ChatBackgroundView>(R.id.cbv_background)!!
                    .setBackgroundPriority(resp?.guardStatus?.chatBackground ?: "",
                        priority = ChatBackgroundView.BackgroundPriority.GUARD_PRIORITY.type)
            } else {
                fragment.view?.findViewById<ChatBackgroundView>(R.id.cbv_background)!!
                    .setDefaultBackground(ChatBackgroundView.BackgroundPriority.GUARD_PRIORITY.type)
            }

            fragment.view?.findViewById<GuardEntranceView>(R.id.gv_guard)?.run {
                // Requires resp to be non-null. A missing target uid is passed as 0.
                upData(fragment.viewModel?.getTargetUid() ?: 0L, resp!!)
            }
        }

        fun onSendCountChanged(fragment : ChatFragment,integer: Int?){
            integer?.let { count ->
                val selfIsMale = fragment.viewModel?.getCurrentUserInfo()?.gender == 1
                val firstSendLimit = AppConfigV2.getBoolean(AppConfigKey.IM_FEMALE_FIRST_SEND_MSG_TYPE_LIMIT)
                KLog.i(fragment.logTag,"count:$count, selfIsMale:$selfIsMale, firstSendLimit: $firstSendLimit")

                // The input collapses only when nothing is left to send, the current user is not
                // male, and the config flag is on. A null gender counts as not male.
                if (count <= 0 && !selfIsMale && firstSendLimit) {
                    // Expansion is judged by ll_input visibility, which both branches also set. It
                    // is the single state flag for this layout.
                    val expandLayout =  fragment.view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.findViewById<LinearLayout>(R.id.ll_input)?.visibility == View.VISIBLE
                    // Acts only if the input is currently expanded, so repeated counts don't redo
                    // the collapse.
                    if (expandLayout) {
                        fragment.view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.findViewById<LinearLayout>(R.id.ll_input)?.visibility = View.GONE
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<FirstRecordSendView>(R.id.firstRecordSendView)?.visibility = View.VISIBLE
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<LinearLayout>(R.id.ll_keyboard_out_root)?.setBackgroundResource(R.color.bg_26_f1f1f1)
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.visibleRvQuickReply(false)
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView).setBottomMargin(ScreenUtils.dip2px(0).toFloat())
                        // Here userType 2 marks the peer as male. The list then keeps a 200 dp
                        // bottom margin instead of 0.
                        val isMaleUser = fragment.viewModel?.getUserLiveData()?.value?.userType == 2
                        if(isMaleUser){
                            fragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat).setBottomMargin(ScreenUtils.dip2px(200).toFloat())
                        }else{
                            fragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat).setBottomMargin(0.toFloat())
                        }
                    }

                } else {
                    val expandLayout =  fragment.view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.findViewById<LinearLayout>(R.id.ll_input)?.visibility == View.VISIBLE
                    // The restore runs only if the input is collapsed. The quick reply icon below
                    // is refreshed on every non-restricted count.
                    if (!expandLayout) {
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<FirstRecordSendView>(R.id.firstRecordSendView)?.visibility = View.GONE
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<LinearLayout>(R.id.ll_keyboard_out_root)?.setBackgroundResource(R.color.transparent)
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.visibleRvQuickReply(true)
                        fragment.view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.findViewById<LinearLayout>(R.id.ll_input)?.visibility = View.VISIBLE
                        fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView).setBottomMargin(ScreenUtils.dip2px(114).toFloat())
                        // This is read after visibleRvQuickReply(true), so the chat margin follows
                        // whatever state that call leaves.
                        if (fragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)!!.findViewById<RecyclerView>(R.id.rv_quick_reply).visibility == View.VISIBLE) {
                            fragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat).setBottomMargin(ScreenUtils.dip2px(60).toFloat())
                        } else {
                            fragment.view?.findViewById<ChatRecyclerView>(R.id.rv_chat).setBottomMargin(0.toFloat())
                        }
                    }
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

    }

    @JvmField
    val logTag: String = "ChatFragment"

}
