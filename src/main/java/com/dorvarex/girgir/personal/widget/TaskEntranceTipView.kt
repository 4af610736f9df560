package com.dorvarex.girgir.personal.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.yy.spf.proto.nano.SpfMission

/**
 * The tip beside the task-center entrance of the ME tab: the reward of the first shown mission,
 * hidden when there is none.
 */
class TaskEntranceTipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun initTaskData(missions: Array<SpfMission.MissionInfo>?) {
        val reward = missions?.firstOrNull()?.missionRewardInfos?.firstOrNull()
        text = reward?.let { "${it.showRewardNick} +${it.showRewardNum}" } ?: ""
        visibility = if (reward == null) GONE else VISIBLE
    }
}
