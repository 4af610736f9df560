package com.dorvarex.girgir.components.roomactivitycomponent

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.girgir.proto.nano.FindYouMission
import com.jxinsurance.tcqianshou.R

/** The entry of the gift to all mics: shown while the room offers the gift, with the guests it reaches. */
class SendAllMicView(root: ViewGroup) {
    private val entry: View? = root.findViewById(R.id.send_all_mic_gift_wrapper)
    private val count: TextView? = root.findViewById(R.id.tv_send_all_mic_count)

    fun onSendAllMikesResult(result: FindYouMission.GetSendAllMikesInfoResp?) {
        entry?.visibility = if (result?.baseInfo != null) View.VISIBLE else View.GONE
    }

    fun onMicCountChanged(micCount: Int?) {
        count?.text = String.format(ResourceUtil.getString(R.string.bdcompa_send_all_mic), micCount ?: 0)
        entry?.isEnabled = (micCount ?: 0) > 0
    }
}
