package com.dorvarex.girgir.components.roomactivitycomponent

import android.view.View
import android.view.ViewGroup
import com.jxinsurance.tcqianshou.R

/**
 * The room's "gift to every seat" button (send_all_mic_gift_wrapper in [wrapper]): shown while the room
 * offers it (a send-all result has arrived) and someone sits on a seat.
 */
class SendAllMicView(wrapper: ViewGroup) {
    private val button: View? = wrapper.findViewById(R.id.send_all_mic_gift_wrapper)
    private var offered = false
    private var micCount = 0

    /** The room's send-all offer; null when it offers none. */
    fun onSendAllMikesResult(result: Any?) {
        offered = result != null
        update()
    }

    fun onMicCountChanged(count: Int?) {
        micCount = count ?: 0
        update()
    }

    private fun update() {
        button?.visibility = if (offered && micCount > 0) View.VISIBLE else View.GONE
    }
}
