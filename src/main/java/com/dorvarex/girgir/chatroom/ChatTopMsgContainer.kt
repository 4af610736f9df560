/*
 * Shows chat messages one at a time as a banner that slides in from the left edge, counts down how
 * long it stays, then slides back out. Messages come from ChatTopMsgManager through the callback
 * registered in initView. showMessage fills in the avatar, nickname and text and starts the
 * slide-in. The end of the slide-in starts the countdown, the countdown's finish starts the
 * slide-out, and the end of the slide-out asks the manager for the next message. The stay time is
 * read once from the chat room common config, in seconds.
 */
package com.dorvarex.girgir.chatroom

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.dorvarex.girgir.BlinddateViewModel
import com.duowan.voice.room.roomuserinfo.entities.ChatRoomCommonConfig
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.widget.ViewClickBinder
import com.dorvarex.girgir.publicscreen.ui.viewholder.ChatInfoKeys
import com.dorvarex.girgir.usercard.IUserCard
import com.jxinsurance.tcqianshou.R
import kotlinx.android.synthetic.main.blinddate_view_chat_top_msg_container.view.*
import app.log.LogFacade
import tv.athena.live.api.chatroom.ChatExtendInfo
import tv.athena.live.api.chatroom.IChatInfo
import tv.athena.util.common.ScreenUtils

class ChatTopMsgContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "ChatTopMsgContainer"
    }

    private var mViewModel: BlinddateViewModel? = null

    /**
     * Last message passed to showMessage; the click handler reads its uid to open the user card.
     */
    private var mCurrentShowInfo: ChatExtendInfo? = null

    /**
     * Seconds each message stays on screen; 0 when the config or its stay field is absent.
     */
    private var delayTime = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.blinddate_view_chat_top_msg_container, this)
        initView()
    }

    private fun initView() {
        visibility = View.GONE
        // The context must be a FragmentActivity, so the view model is the one scoped to the
        // hosting activity.
        mViewModel = ViewModelProviders.of(context as FragmentActivity)?.get(BlinddateViewModel::class.java)
        delayTime = AppConfigV2.getConfig(AppConfigKey.CHAT_ROOM_COMMON_CONFIG, ChatRoomCommonConfig::class.java)?.chatRoomTopMsgStaySecond?:0

        // Setting the callback replaces any earlier one on the shared manager, so the latest
        // container receives every popped message.
        ChatTopMsgManager.setCallback(object : ChatTopMsgManager.ICallback{
            override fun onPopQueue(msgInfo: IChatInfo) {
                showMessage(msgInfo)
            }
        })

        // Clicking the shown message opens the sender's user card
        ViewClickBinder.bind(this) {
            val info = mCurrentShowInfo?:return@bind
            val vm = mViewModel?:return@bind
            vm.getApi(IUserCard::class.java)?.showUserCard(info.uid)
        }
    }

    private fun showMessage(info: IChatInfo?) {
        val itemInfo = info as ChatExtendInfo
        mCurrentShowInfo = itemInfo
        av_icon.updateAvatarAndFrameUrl(itemInfo.mInfoMap[ChatInfoKeys.KEY_AVATAR_URL], itemInfo.mInfoMap[ChatInfoKeys.KEY_FRAME_URL])
        // Uses the sender nickname field, and falls back to the info map entry when that field is
        // null or empty.
        val nickname = if (TextUtils.isEmpty(itemInfo.mSenderNickName)) itemInfo.mInfoMap[ChatInfoKeys.KEY_NICKNAME] else itemInfo.mSenderNickName
        tv_nickname.text = "$nickname:"
        tv_msg.text = itemInfo.message
        tv_left_time.text = "${delayTime}s"

        // Slides in from the negative of ScreenUtils.getScreenWidth() to the resting offset 0; the countdown only
        // starts once the slide has ended.
        ObjectAnimator.ofFloat(rl_root, "translationX", (-ScreenUtils.getScreenWidth()).toFloat(), 0F)
                .apply {
                    addListener(object : Animator.AnimatorListener{
                        override fun onAnimationRepeat(animation: Animator?) {

                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            startCountdown()
                        }

                        override fun onAnimationCancel(animation: Animator?) {

                        }

                        override fun onAnimationStart(animation: Animator?) {
                            // The view starts GONE and only becomes visible once the slide begins.
                            visibility = View.VISIBLE
                        }
                    })
                    duration = 300
                    interpolator =  OvershootInterpolator(0.50F)
                }.start()
    }

    private var mCountTimer : CountDownTimer? = null
    private fun startCountdown() {
        // Cancelling first keeps a single timer running if a new countdown starts before the old
        // one has finished.
        mCountTimer?.cancel()
        // Ticks once per second across delayTime seconds; with delayTime 0 the timer finishes at
        // once, so the message is hidden right after it slides in.
        mCountTimer = object : CountDownTimer(1000L * delayTime, 1000) {
            override fun onFinish() {
                LogFacade.info(TAG, "count down start finish")
                hideMessage()
            }

            override fun onTick(millisUntilFinished: Long) {
                LogFacade.info(TAG, "count down start tick,millisUntilFinished:$millisUntilFinished")
                // Rounds the time left up to whole seconds and caps it at delayTime. With
                // delayTime 5, 4980 ms gives 4 + 1 = 5, and 5000 ms would give 6, which is shown
                // as 5.
                val left = ((millisUntilFinished/1000) + 1).toInt()
                tv_left_time.text = "${if(left > delayTime) delayTime else left }s"
            }

        }
        mCountTimer?.start()
    }

    private fun hideMessage() {
        ObjectAnimator.ofFloat(rl_root, "translationX", 0F, (-ScreenUtils.getScreenWidth()).toFloat())
                .apply {
                    addListener(object : Animator.AnimatorListener{
                        override fun onAnimationEnd(animation: Animator?) {
                            // The banner is hidden and moved back to its resting offset, and only
                            // then is the manager told it may pop the next message, which restarts
                            // the cycle through the callback.
                            visibility = View.GONE
                            rl_root.translationX = 0F
                            ChatTopMsgManager.showNext()
                        }

                        override fun onAnimationCancel(animation: Animator?) {

                        }

                        override fun onAnimationStart(animation: Animator?) {

                        }

                        override fun onAnimationRepeat(animation: Animator?) {

                        }
                    })
                    duration = 300
                }.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Empties the shared queue and drops the callback so nothing is delivered to a detached
        // view; cancelling the timer stops the pending hide.
        ChatTopMsgManager.destroy()
        mCountTimer?.cancel()
    }
}
