/*
 * Shows a one-line tip for a single mission type, taken from the user's information-task progress,
 * and hides itself when there is nothing to show. init stores the mission type and, only when the
 * context is a FragmentActivity, observes the task center's user-information tasks tied to that
 * activity. Every emission goes through updateMissionTip, which rebuilds the text and the reward
 * icon. showReviewingTip is set from outside, and while it is true every update hides the tip.
 */
package com.dorvarex.girgir.edit.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import axis.ServiceHub
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.taskcenter.api.ItaskCenter
import com.yy.spf.proto.nano.SpfMission

class InformationTaskTipView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet
) {
    /**
     * Matched against each progress entry's missionType. It stays -1 until init runs, and
     * observation only starts inside init.
     */
    private var missionType: Int = -1
    /**
     * Written by the owning view. Setting it back to false does not show the tip again until the
     * next emission reaches updateMissionTip.
     */
    var showReviewingTip = false

    init {
        LayoutInflater.from(context).inflate(R.layout.personal_layout_information_tip, this, true)
    }

    /**
     * Each call registers one more observer. If the context is not a FragmentActivity, nothing is
     * observed and the visibility stays as inflated. If the task center returns no observable, the
     * tip is hidden.
     */
    fun init(missionType: Int) {
        this.missionType = missionType
        val activity = context
        if (activity is FragmentActivity) {
            val userInformationTasks = ServiceHub.getService(ItaskCenter::class.java)?.getUserInformationTasks()
            if (userInformationTasks != null) {
                userInformationTasks.observe(activity) {
                    updateMissionTip(it)
                }
            } else {
                hide()
            }
        }
    }

    /**
     * Uses the first progress entry whose type matches. The tip is shown only when no review is in
     * progress, a matching entry exists and it is not finished. A null response, no match or a
     * finished mission all hide the tip.
     */
    private fun updateMissionTip(resp: SpfMission.GetUserInformationMissionInfoResp?) {
        val reqMissionInfoMsg = resp?.missionProgressMsg?.firstOrNull {
            it.missionType == missionType
        }
        if (!showReviewingTip && reqMissionInfoMsg != null && !reqMissionInfoMsg.isFinish) {
            this.show()
            val missionRewardMsgs = reqMissionInfoMsg.missionRewardMsgs
            // Only the first reward is used. An empty list gives null, which leaves the highlight
            // empty and hides the icon.
            val item1 = missionRewardMsgs.getOrNull(0)

            val summitMissionTitle = reqMissionInfoMsg.missionShortName
            // For example, a reward nick of "50" gives "+50", appended after the short name.
            val summitMissionHighlightTitle = if (item1 != null) "+" + item1.showRewardNick else ""

            //tv_task_information_name
            val spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.append("$summitMissionTitle")
            // Records where the highlight starts so that only the reward suffix is coloured. With
            // an empty highlight the span has zero length.
            val start = spannableStringBuilder.length
            spannableStringBuilder.append(summitMissionHighlightTitle)
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(
                    Color.parseColor("#FF6959")
                ),
                start,
                start + summitMissionHighlightTitle.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.tv_task_information_name).text =
                spannableStringBuilder

            // TextUtils.isEmpty is true for null, so a missing reward or a missing icon URL both
            // hide the image view.
            if (!TextUtils.isEmpty(item1?.rewardIcon)) {
                findViewById<ImageView>(R.id.iv_task_information_icon).show()
                GlideUtilsKt.loadImage(findViewById<ImageView>(R.id.iv_task_information_icon), item1?.rewardIcon)
            } else {
                findViewById<ImageView>(R.id.iv_task_information_icon).hide()
            }
        } else {
            this.hide()
        }
    }
}
