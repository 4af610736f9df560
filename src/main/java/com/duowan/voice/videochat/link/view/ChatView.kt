/*
 * Implements the call view on one inflated layout, and every button forwards to the click
 * listener. updateLinkStatus switches the status text and the visible buttons between PRE, LIVING
 * and the other states. One tips text view is shared by the free-time, face mask progress, pay,
 * make-money and match messages, so the update that ran last decides its content and visibility.
 * Once a call ends, showChatEndView adds a single ChatEndView, and cost results, intimacy and
 * recommended users are then forwarded to it. destroy detaches the view.
 */
package com.duowan.voice.videochat.link.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.api.VideoChatFrom
import com.duowan.voice.videochat.facemask.FaceMaskDataSource
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import kotlinx.coroutines.delay

/**
 * The 1v1 call's view: the other side's name, the call's state and time, the buttons of each state
 * (cancel while calling, accept or refuse while invited, hang up, mic, camera and speaker while
 * connected) and, once a connected call ended, its end view (ChatEndView).
 */
class ChatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    private val businessType: BusinessType = BusinessType.VIDEO_1V1,
    private val isCall: Boolean = false,
    private val targetUid: Long = 0L,
    private val inviting: Boolean = false,
    private val from: VideoChatFrom = VideoChatFrom.INVITE_FROM_IM
) : AbstractChatView(context, attrs, defStyleAttr) {

    /**
     * Kept from updateTargetUserInfo for the match tip and the end view; it stays null until that
     * call arrives.
     */
    private var targetUser: GirgirUser.UserInfo? = null
    /**
     * Last status passed to updateLinkStatus. The camera button's click reads it to choose between
     * the camera action and the preview action.
     */
    private var linkStatus = LinkStatus.PRE
    private var chatEndView: ChatEndView? = null
    /**
     * Holds a cost result that arrives before the end view exists, so showChatEndView can apply it
     * later.
     */
    private var endResult: LpfExtbzPayphone.GetDualPayLiveDataResp? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_chat_view, this)
        click(R.id.tv_chat_accept) { it.onAcceptClick() }
        click(R.id.tv_chat_cancel) { it.onCancelClick() }
        click(R.id.tv_chat_close_link) { it.onCloseLinkClick() }
        click(R.id.tv_chat_mute) { it.onMuteClick() }
        // While LIVING the camera button toggles the camera; in any other state it closes the
        // preview instead.
        click(R.id.tv_chat_camera) { if (linkStatus == LinkStatus.LIVING) it.onCameraClick() else it.onClosePreviewClick() }
        click(R.id.tv_chat_speaker) { it.onSpeakerClick() }
        click(R.id.tv_chat_switch_camera) { it.onSwitchCameraClick() }
        click(R.id.tv_chat_beauty) { it.onStickersClick() }
        click(R.id.tv_chat_minimize) { it.onMinimizeClick() }
        click(R.id.tv_chat_recharge) { it.onMoneyAddClick() }
        click(R.id.tv_chat_report) { it.onReportClick() }
        click(R.id.fl_small) { it.onSwitchPreviewClick() }
        // A voice call has no camera: no flip or beauty (the camera button follows updateCameraConfig).
        if (!businessType.isVideo) listOf(R.id.tv_chat_switch_camera, R.id.tv_chat_beauty).forEach { findViewById<View>(it).visibility = View.GONE }
        // Sets the initial PRE layout before any status arrives. It needs the inflated views, so
        // it must come after the inflate.
        updateLinkStatus(LinkStatus.PRE)
    }

    private fun click(id: Int, action: (OnChatClickListener) -> Unit) {
        // The listener is looked up on each click. Clicks before setChatActionClickListener, or
        // after destroy clears it, do nothing.
        findViewById<View>(id).setOnClickListener { chatClickListener?.let(action) }
    }

    private fun text(id: Int): TextView = findViewById(id)

    override fun updateLinkStatus(status: LinkStatus) {
        linkStatus = status
        val living = status == LinkStatus.LIVING
        val pre = status == LinkStatus.PRE
        // Example: the caller in PRE sees the calling text, and the invited side in PRE sees the
        // invite tip in video or voice wording. LIVING shows the connected text, while END and
        // CANCEL blank it.
        text(R.id.tv_chat_status).text = when {
            living -> context.getString(R.string.video_chat_connected)
            pre && isCall -> context.getString(R.string.video_chat_calling)
            pre -> context.getString(
                if (businessType.isVideo) R.string.video_chat_invitee_dialog_tips_video else R.string.video_chat_invitee_dialog_tips
            )
            else -> ""
        }
        text(R.id.tv_chat_cancel).apply {
            visibility = if (pre) View.VISIBLE else View.GONE
            // The same button cancels for the caller and refuses for the invited side; both
            // forward onCancelClick.
            setText(if (isCall) R.string.video_chat_cancel else R.string.video_chat_refuse)
        }
        // Only the invited side gets the accept button, and only while the state is PRE.
        text(R.id.tv_chat_accept).visibility = if (pre && !isCall) View.VISIBLE else View.GONE
        text(R.id.tv_chat_close_link).visibility = if (living) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_chat_living_actions).visibility = if (living) View.VISIBLE else View.GONE
        // The timer and the living actions show only while LIVING, so updateStartLiveTime before
        // that writes to a hidden view.
        text(R.id.tv_chat_time).visibility = if (living) View.VISIBLE else View.GONE
    }

    override fun updateTargetUserInfo(userInfo: GirgirUser.UserInfo) {
        targetUser = userInfo
        text(R.id.tv_chat_nickname).text = userInfo.nickName
    }

    override fun updateCameraConfig(status: LinkStatus, cameraConfig: Long) {
        // A video call only: before it connects, the invited side may close its camera unless the config forbids it (0).
        text(R.id.tv_chat_camera).visibility =
            if (businessType.isVideo && (status == LinkStatus.LIVING || cameraConfig != 0L)) View.VISIBLE else View.GONE
    }

    override fun updateCameraStatus(cameraOpen: Boolean, targetCameraOpen: Boolean, isSmallPreview: Boolean, status: LinkStatus) {
        // Selected marks the camera as closed, the inverse of cameraOpen.
        text(R.id.tv_chat_camera).isSelected = !cameraOpen
        // The small preview window shows only on a connected video call.
        findViewById<View>(R.id.fl_small).visibility =
            if (status == LinkStatus.LIVING && businessType.isVideo) View.VISIBLE else View.GONE
    }

    override fun updateMicStatus(open: Boolean) {
        // Selected means muted, the inverse of open. The speaker button is the opposite way: it is
        // selected when the speaker is on.
        text(R.id.tv_chat_mute).isSelected = !open
    }

    override fun updateSpeakerStatus(on: Boolean) {
        text(R.id.tv_chat_speaker).isSelected = on
    }

    override fun updateMinimizeIcon(minimized: Boolean) {
        text(R.id.tv_chat_minimize).isSelected = minimized
    }

    override fun updateIntimacy(intimacy: Long) {
        text(R.id.tv_chat_intimacy).text = "❤ $intimacy"
    }

    override fun updateStartLiveTime(startLiveTime: Long) {
        // startLiveTime is in milliseconds. For example, 125000 gives 125 s, passed as 2 and 5 to
        // the video_chat_time format.
        val seconds = startLiveTime / 1000
        text(R.id.tv_chat_time).text = context.getString(R.string.video_chat_time, seconds / 60, seconds % 60)
    }

    override fun updateFreeRemainTime(remainTime: Long, costType: Int) {
        val tips = text(R.id.tv_chat_tips)
        // remainTime is in milliseconds, so 30500 shows 30 s. Zero or a negative value hides the
        // shared tips view, whatever other message it held.
        if (remainTime > 0) {
            tips.text = context.getString(R.string.video_chat_free_remain, remainTime / 1000)
            tips.visibility = View.VISIBLE
        } else {
            tips.visibility = View.GONE
        }
    }

    override fun updateFaceMaskProgressViewVisibility(visible: Boolean) {
        // Toggles the shared tips view, so hiding the mask progress also hides any other tip shown
        // there.
        text(R.id.tv_chat_tips).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun updateFaceMaskProgressViewStatus(status: FaceMaskDataSource.FaceMaskProgressViewStatus) {
        // Example: progress 12 and total 60 read as 12/60s. This sets the text only; visibility
        // comes from updateFaceMaskProgressViewVisibility.
        text(R.id.tv_chat_tips).text = "${status.progress}/${status.total}s"
    }

    override fun updateFaceMaskCoverVisibility(visible: Boolean) {
        // Covers the big video window with opaque black while the mask is on; null removes the
        // cover.
        findViewById<FrameLayout>(R.id.fl_big).foreground = if (visible) ColorDrawable(0xFF000000.toInt()) else null
    }

    override fun showLeftTopMoneyView(money: Long) {
        text(R.id.tv_chat_money).text = money.toString()
    }

    override fun showPayUserTips(visibility: Int) {
        text(R.id.tv_chat_tips).apply {
            setText(R.string.video_chat_pay_user_tips)
            this.visibility = visibility
        }
    }

    override fun showMakeMoneyText(tips: String) {
        text(R.id.tv_chat_tips).apply {
            text = tips
            visibility = View.VISIBLE
        }
    }

    override suspend fun hideMakeMoneyText() {
        // Suspends the calling coroutine for 5 s and then hides the tips, even if another message
        // replaced the text in the meantime.
        delay(5000L)
        dismissMakeMoneyText()
    }

    override fun dismissMakeMoneyText() {
        text(R.id.tv_chat_tips).visibility = View.GONE
    }

    override fun showMatchSuccessTips() {
        text(R.id.tv_chat_tips).apply {
            // Before the target user is known, the name in the tip is empty.
            text = context.getString(R.string.home_video_quick_match_suc_tip, targetUser?.nickName ?: "")
            visibility = View.VISIBLE
        }
    }

    override fun showChatEndView(isPayer: Boolean, isIncome: Boolean, endLinkType: Int, triggerReport: Boolean, connectId: Long, playType: Int) {
        // Builds the end view only once; repeated calls keep the first view and its arguments.
        if (chatEndView != null) return
        val endView = ChatEndView(
            context, null, 0, isCall, targetUser, targetUid, endLinkType, businessType.isVideo,
            triggerReport, connectId, from, isPayer, isIncome, playType
        )
        endView.setChatActionClickListener(chatClickListener)
        chatEndView = endView
        findViewById<FrameLayout>(R.id.fl_chat_end).apply {
            addView(endView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            visibility = View.VISIBLE
        }
        endResult?.let { endView.showCostOrIncome(it, true, businessType) }
    }

    override fun showCostOrIncome(result: LpfExtbzPayphone.GetDualPayLiveDataResp) {
        // Stored even before the end view exists, and forwarded at once if it does exist. A later
        // result replaces the stored one.
        endResult = result
        chatEndView?.showCostOrIncome(result, true, businessType)
    }

    /** The intimacy this call added (upgradeValue) and the new total, on the end view. */
    fun showIntimacyIncrease(upgradeValue: Long, nowIntimacyValue: Long) {
        // Does nothing until showChatEndView has created the end view.
        chatEndView?.showIntimacyIncrease(upgradeValue, nowIntimacyValue, "")
    }

    override fun showRecommendUser(recommendUser: GirgirLiveplay.OneToOneEndRecommendUsersUnicast) {
        // Dropped if the end view does not exist yet.
        chatEndView?.showRecommendUser(recommendUser)
    }

    override fun destroy() {
        // Clears the end view and the listener so later clicks do nothing, then removes this view
        // from its parent if it has one.
        chatEndView = null
        chatClickListener = null
        (parent as? android.view.ViewGroup)?.removeView(this)
    }
}
