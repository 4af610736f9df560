/*
 * Base class of the call view. It adds to AbstractMediaView the update calls through which the
 * link component pushes the call's state, people, times, face mask, money and end results.
 * ChatView is the implementation shown.
 */
package com.duowan.voice.videochat.link.view

import android.content.Context
import android.util.AttributeSet
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.facemask.FaceMaskDataSource
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone

/**
 * What the link component shows of a call: its state, its people and times, and once it ended
 * its end view.
 */
abstract class AbstractChatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractMediaView(context, attrs, defStyleAttr) {

    abstract fun updateLinkStatus(status: LinkStatus)

    abstract fun updateTargetUserInfo(userInfo: GirgirUser.UserInfo)

    /**
     * cameraConfig decides whether the camera button shows before the call connects. In ChatView a
     * value of 0 hides the button unless status is LIVING.
     */
    abstract fun updateCameraConfig(status: LinkStatus, cameraConfig: Long)

    abstract fun updateCameraStatus(cameraOpen: Boolean, targetCameraOpen: Boolean, isSmallPreview: Boolean, status: LinkStatus)

    abstract fun updateMicStatus(open: Boolean)

    abstract fun updateSpeakerStatus(on: Boolean)

    abstract fun updateMinimizeIcon(minimized: Boolean)

    abstract fun updateIntimacy(intimacy: Long)

    abstract fun updateStartLiveTime(startLiveTime: Long)

    abstract fun updateFreeRemainTime(remainTime: Long, costType: Int)

    abstract fun updateFaceMaskProgressViewVisibility(visible: Boolean)

    abstract fun updateFaceMaskProgressViewStatus(status: FaceMaskDataSource.FaceMaskProgressViewStatus)

    abstract fun updateFaceMaskCoverVisibility(visible: Boolean)

    abstract fun showLeftTopMoneyView(money: Long)

    abstract fun showPayUserTips(visibility: Int)

    abstract fun showMakeMoneyText(tips: String)

    /** Hides the make-money text after it has been shown for a while. */
    abstract suspend fun hideMakeMoneyText()

    /**
     * Hides the make-money text at once. hideMakeMoneyText, in ChatView, waits first and then
     * calls this.
     */
    abstract fun dismissMakeMoneyText()

    abstract fun showMatchSuccessTips()

    /**
     * Called when a call ends. In ChatView only the first call builds the end view; later calls
     * return early.
     */
    abstract fun showChatEndView(isPayer: Boolean, isIncome: Boolean, endLinkType: Int, triggerReport: Boolean, connectId: Long, playType: Int)

    /**
     * May arrive before or after showChatEndView. ChatView keeps the result and applies it to the
     * end view in either order.
     */
    abstract fun showCostOrIncome(result: LpfExtbzPayphone.GetDualPayLiveDataResp)

    abstract fun showRecommendUser(recommendUser: GirgirLiveplay.OneToOneEndRecommendUsersUnicast)

    abstract fun destroy()
}
