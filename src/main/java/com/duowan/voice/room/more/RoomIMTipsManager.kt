package com.duowan.voice.room.more

import android.text.TextUtils
import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.log.LogFacade
import com.duowan.voice.room.more.view.RoomIMTipsView
import com.duowan.voice.videochat.R
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.ScreenUtil
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.im.config.LatestUnreadMsg
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class RoomIMTipsManager(private val lifecycleOwner: LifecycleOwner) {

    private val TAG = "RoomIMTipsManager"
    private val tipMsgQueue = LinkedList<LatestUnreadMsg>()
    private var tipsView: RoomIMTipsView? = null
    private var tipDelayMillis = 3000L

    private var messageJob: Job? = null

    private fun updateTipData(latestUnreadMsg: LatestUnreadMsg) {
        LogFacade.info(TAG, "updateTipData with $latestUnreadMsg.")
        if (TextUtils.isEmpty(latestUnreadMsg.avatarUrl)) {
            return
        }
        if (!BooleanUtil.isTrue(tipsView?.let { BooleanUtil.isVisible(it) })) {
            tipsView?.let { BooleanUtil.show(it) }
        }
        tipsView?.setUserData(latestUnreadMsg.avatarUrl)
    }

    fun enqueueTip(msg: LatestUnreadMsg) {
        if (tipMsgQueue.contains(msg)) {
            LogFacade.info(TAG, "message queue already has that user message tip.")
            return
        }
        tipMsgQueue.offer(msg)

        if (messageJob == null || BooleanUtil.isTrue(messageJob?.isCancelled)) {
            startMessageJob()
        }
    }

    fun release() {
        tipsView = null

        messageJob?.cancel()
        messageJob = null
    }


    fun attachTipsView(container: ConstraintLayout?) {
        if (container == null) {
            return
        }
        val context: Context = container.context ?: return

        tipsView = RoomIMTipsView(context, null).also {
            it.visibility = View.GONE
        }

        val lp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        lp.circleAngle = 0F
        lp.circleRadius = ScreenUtil.dip2px(20)
        lp.topToTop = R.id.cl_bottom_btn_container
        lp.startToStart = R.id.cl_bottom_btn_container
        lp.circleConstraint = R.id.tv_chat

        container.addView(tipsView, lp)

        tipsView?.let {
            ClickUtils.setClickListener(it) {
                hideTipView()
            }
        }
    }

    fun hideTipView() {
        BooleanUtil.hide(tipsView)
    }

    private fun startMessageJob() {
        messageJob = lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            while (!BooleanUtil.isTrue(messageJob?.isCancelled)) {
                delay(tipDelayMillis)
                if (tipMsgQueue.isNotEmpty()) {
                    val tipData = tipMsgQueue.poll()
                    updateTipData(tipData)
                }
            }

            LogFacade.info(TAG, "tipMsgJob is canceled.")
        }
    }
}
