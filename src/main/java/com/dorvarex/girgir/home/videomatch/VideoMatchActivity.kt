/*
 * Shows the waiting screen for a random 1v1 video match while a looping avatar carousel and
 * rolling tips play. onCreate wires the VideoMatchViewModel observers and the views, loads data,
 * and starts matching after a 2 second delay. A 30 second timer then shows a dialog that offers a
 * rematch or exit. When a nonzero matched uid arrives, it cancels the timer, pauses the carousel,
 * detaches and hands off to IVideoChatService. On return, onResume finishes if a 1v1 call is still
 * active, or else schedules a rematch after 11 seconds.
 */
package com.dorvarex.girgir.home.videomatch

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import axis.ServiceHub
import log.LogUtil
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.VideoChatFrom
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.setOnClick
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoMatchActivity: BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, VideoMatchActivity::class.java))
        }

        private const val TAG = "VideoMatchActivity"
    }

    /**
     * Set in onCreate before any observer or timer can use it.
     */
    private var viewModel: VideoMatchViewModel? = null
    private var waitingDialog: CommonDialog? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val avatarAdapter = LoopingAvatarAdapter(R.layout.home_layout_video_match_loop_avatar)
    private var loopAnimator: ValueAnimator? = null
    /**
     * Last carousel value sent to the layout manager, kept so that repeated frames with the same
     * value are skipped.
     */
    private var avatarPosition: Int = 0
    //超时后弹出等待提示框
    private val waitingTipsTask = Runnable {
        showWaitingDialog()
    }
    /**
     * Posted with a delay from onResume, so it checks that the activity is still alive before
     * matching again.
     */
    private val rematchTask = Runnable {
        if (!isDestroyed && !isFinishing) {
            rematch()
        } else {
            LogUtil.info(TAG, "try rematch but host is invalid.")
        }
    }
    //滚动提示定时器
    private var tipsRoller: TipsRoller? = null
    //超时时长
    private val timeoutMillis = 30 * 1000L

    /**
     * Stays true until the delayed start in fetchInitializeData clears it, so the onResume that
     * follows onCreate does not schedule a rematch before the first match begins.
     */
    private var skipResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(VideoMatchViewModel::class.java)
        setContentView(R.layout.home_layout_video_match)
        bindViewModel()
        initView()
        fetchInitializeData()
        viewModel?.attach(this)
        // The timeout counts from creation, so the 2 second start delay uses up part of the 30
        // seconds.
        scheduleTimeout()
        ServiceHub.getService(IHiido::class.java)
            ?.sendEvent("30601", "0008")
        viewModel?.attach(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending rematch and timeout callbacks are removed here so they cannot fire after
        // destruction.
        pauseLoopingAnimation()
        viewModel?.detach(this)
        tipsRoller?.stop()
        mainHandler.removeCallbacks(rematchTask)
        mainHandler.removeCallbacks(waitingTipsTask)
    }

    override fun onResume() {
        super.onResume()
        if(!skipResume) {
            if(ServiceHub.getService(IVideoChatService::class.java)?.isIn1v1Function().isTrue()) {
                finish()
            }else {
                // Removing before posting leaves at most one pending rematch, however many times
                // the activity resumes.
                mainHandler.removeCallbacks(rematchTask)
                mainHandler.postDelayed(rematchTask, 11000L)
                resumeLoopingAnimation()
                viewModel?.attach(this)
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    private fun startRollingTips(tips: List<String>) {
        LogUtil.info(TAG, "startRollMatchTips with ${tips.size} tips.")
        // The roller is created only once, from the first tips list; later lists only call start
        // again and leave the first list in use.
        if (tipsRoller == null) {
            findViewById<TextView>(R.id.video_matching_tips).apply {
                tipsRoller = TipsRoller(tips, this, 3000L)
            }
        }
        tipsRoller?.start()
    }

    private fun showWaitingDialog() {
        // The dialog is built once and reused each time the timeout fires.
        if (waitingDialog == null) {
            waitingDialog = CommonDialog.Builder().content(getString(R.string.video_match_waiting_tips))
                .confirmText(getString(R.string.hold_on))
                .cancelOnTouchOutside(false)
                .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        rematch()
                        ServiceHub.getService(IHiido::class.java)
                            ?.sendEvent("30601", "0009", "2")
                    }
                })
                .cancel(getString(R.string.later))
                .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                    override fun onCancel() {
                        finish()
                        ServiceHub.getService(IHiido::class.java)
                            ?.sendEvent("30601", "0009", "1")
                    }
                }).build()
        }
        // The carousel pauses while the dialog is up; nothing here resumes it on confirm.
        if (!isDestroyed && !isFinishing) {
            pauseLoopingAnimation()
            waitingDialog?.show(this)
        }
    }

    private fun rematch() {
        LogUtil.info(TAG, "rematch game...")
        viewModel?.startMatch()
        ToastUtils.showToastRes(R.string.start_rematching)
        // Restarts the 30 second timer, so the dialog can appear again if this round also finds
        // nobody.
        scheduleTimeout()
    }

    private fun bindViewModel() {
        viewModel?.observeAvatars(this) {
            if (it.isNotEmpty()) {
                avatarAdapter.setNewData(it)
                // The animator is created only for the first nonempty list, so its range and
                // duration keep that list's size even after later lists replace the data.
                if (loopAnimator == null) {
                    startLoopingAnimation()
                }
            }
        }
        viewModel?.observeMatchedUid(this) { matchedUid ->
            LogUtil.info(TAG, "matched user id = $matchedUid")
            // Both null and 0 mean no match yet; any other uid starts the call.
            if (matchedUid != null && matchedUid != 0L) {
                LogUtil.info(TAG, "start1v1WithUid")
                // The timeout is cancelled first so the waiting dialog cannot pop up over the
                // call.
                mainHandler.removeCallbacks(waitingTipsTask)
                pauseLoopingAnimation()
                viewModel?.detach(this)
                ServiceHub.getService(IVideoChatService::class.java)?.startVideoChat(this, matchedUid, VideoChatFrom.INVITE_FROM_MASK, BusinessType.VIDEO_1V1)
            }
        }

        viewModel?.observeTips(this) {
            if (it.isNotEmpty()) {
                startRollingTips(it)
            }
        }

        viewModel?.observeBgmToggle(this){ isOpen ->
            if(isOpen){
                showBgmCloseIcon()
            }else{
                showBgmOpenIcon()
            }
        }
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.animation_holder).apply {
            adapter = avatarAdapter
            layoutManager = MatchingAvatarLayoutManager(this@VideoMatchActivity)
        }
        findViewById<TextView>(R.id.video_match_exit).apply {
            setOnClick {
                finish()
            }
        }
        findViewById<TextView>(R.id.video_match_bgm_opr).apply{
            setOnClick {
                viewModel?.toggleBgm(this@VideoMatchActivity)
            }
        }
    }

    private fun showBgmCloseIcon(){
        val drawable: Drawable? = AppContextHolder.getDrawable(R.drawable.icon_bgm_close)
        val vtTxt = findViewById<TextView>(R.id.video_match_bgm_opr)
        vtTxt.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
    }

    private fun showBgmOpenIcon(){
        val drawable: Drawable? = AppContextHolder.getDrawable(R.drawable.icon_bgm_open)
        val vtTxt = findViewById<TextView>(R.id.video_match_bgm_opr)
        vtTxt.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
    }
    // 开启循环动画
    private fun startLoopingAnimation() {
        // Runs from 0 to itemCount once per cycle at 1.5 s per avatar; for example, 4 avatars give
        // ofInt(0, 4) over 6000 ms, and the value steps 0, 1, 2, 3, 4 and then repeats.
        loopAnimator = ValueAnimator.ofInt(0, avatarAdapter.itemCount).apply {
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            duration = 1500L * avatarAdapter.itemCount
            addUpdateListener {
                val value = it.animatedValue as Int
                // The update listener fires every frame, so the layout manager is moved only when
                // the whole-number position changes.
                if (avatarPosition != value) {
                    LogUtil.info(TAG, "animation position = $value")
                    avatarPosition = value
                    (findViewById<RecyclerView>(R.id.animation_holder).layoutManager as MatchingAvatarLayoutManager).updatePosition(
                        value,
                        null
                    )
                }
            }
        }
        loopAnimator?.start()
    }

    private fun scheduleTimeout(){
        // Removing first means each call restarts the full 30 seconds rather than stacking timers.
        mainHandler.removeCallbacks(waitingTipsTask)
        mainHandler.postDelayed(waitingTipsTask, timeoutMillis)
    }

    //获取初始数据，并开始匹配
    private fun fetchInitializeData() {
        viewModel?.loadInitialData()
        viewModel?.loadTips()
        // On the IO dispatcher, startMatch, attach and the skipResume write all run off the main
        // thread; lifecycleScope cancels the launch if the activity is destroyed during the delay.
        lifecycleScope.launch(Dispatchers.IO) {
            //简单延迟几秒再去开始匹配
            delay(2 * 1000)
            viewModel?.startMatch()
            viewModel?.attach(this@VideoMatchActivity)
            skipResume = false
        }
    }

    //暂停动画计时
    private fun pauseLoopingAnimation() {
        LogUtil.info(TAG, "pauseLoopingAnimation")
        // Safe calls make pause and resume no-ops until the first avatar list has started the
        // animator.
        loopAnimator?.pause()
    }

    private fun resumeLoopingAnimation() {
        LogUtil.info(TAG, "resumeLoopingAnimation")
        loopAnimator?.resume()
    }
}
