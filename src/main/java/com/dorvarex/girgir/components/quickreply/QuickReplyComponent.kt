package com.dorvarex.girgir.components.quickreply

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.components.AbsRoomComponent
import com.dorvarex.girgir.components.contracts.IRoomContextProxy
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentHelper
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentManager
import com.dorvarex.girgir.publicscreen.IPublicScreen
import com.jxinsurance.tcqianshou.R

/**
 * The room's quick replies: a row of ready phrases; tapping one sends it to the room's public screen as the user's
 * own message, and the row goes away.
 */
class QuickReplyComponent(
    helper: IComponentHelper<IRoomContextProxy>,
    priority: Int = 0,
    isInitOnRegistry: Boolean = true,
    containerId: Int
) : AbsRoomComponent(helper, priority, isInitOnRegistry, containerId) {

    override fun attachToManager(manager: IComponentManager?) {
    }

    override fun detachFromManager(manager: IComponentManager?) {
    }

    override fun onContentReady() {
    }

    override fun onInitView() {
        val row = wrapperView?.findViewById<ViewGroup>(R.id.ll_quick_reply) ?: return
        for (phrase in row.resources.getStringArray(R.array.bdcompa_quick_replies)) {
            val item = LayoutInflater.from(row.context).inflate(R.layout.item_room_text_quick_reply, row, false) as TextView
            item.text = phrase
            item.setOnClickListener {
                LiveExitHelper.instance.getService(IPublicScreen::class.java)?.sendChatInputMessage(phrase)
                row.visibility = View.GONE
            }
            row.addView(item)
        }
    }

    override fun layoutId(): Int = R.layout.layout_room_quick_reply

    override fun tagName(): String = "QuickReplyComponent"
}
