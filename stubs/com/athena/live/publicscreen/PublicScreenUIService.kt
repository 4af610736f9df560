// Stand-in for the live public screen SDK (com.athena.live.publicscreen): a plain list of the room's chat
// messages in the container the app names, drawn through the app's own view holder binders.
package com.athena.live.publicscreen

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.IdentityHashMap
import java.util.LinkedList
import tv.athena.live.api.chatroom.BaseChatInfo
import tv.athena.live.api.chatroom.ChatExtendInfo
import tv.athena.live.api.chatroom.IChatInfo
import tv.athena.live.base.manager.ComponentManager
import tv.athena.live.component.business.chatroom.ChatRoomImpl

class PublicScreenUIService : IPublicScreenUIService {
    private var list: RecyclerView? = null
    private var external: IExternalViewHolderBinder? = null
    private var entrance: IEntranceWaterViewHolderBinder? = null
    private var interrupt: IInterruptMsgCallback? = null
    private val shown = ArrayList<IChatInfo>()
    /** What the interrupt callback made of each message it was handed (once a message, as the SDK hands new ones). */
    private val verdicts = IdentityHashMap<IChatInfo, Boolean>()

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = shown.size

        override fun getItemViewType(position: Int) = (shown[position] as? BaseChatInfo)?.type ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            external?.onCreateViewHolder(parent, viewType)
                ?: object : RecyclerView.ViewHolder(TextView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val info = shown[position] as? BaseChatInfo ?: return
            val text = holder.itemView as? TextView
            if (text != null && external == null) {
                text.text = (info as? ChatExtendInfo)?.let { "${it.mSenderNickName ?: it.uid}: ${it.message}" } ?: ""
            } else {
                external?.onBindViewHolder(holder, info)
            }
        }
    }

    override fun initChatRoomView(containerId: Int, context: Context, componentManager: ComponentManager) {
        val container = (context as? Activity)?.findViewById<ViewGroup>(containerId) ?: return
        removeChatRoomView()
        list = RecyclerView(context).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = Adapter()
            container.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        ChatRoomImpl.screenListener = Runnable { refresh() }
        refresh()
    }

    override fun removeChatRoomView() {
        list?.let { (it.parent as? ViewGroup)?.removeView(it) }
        list = null
        ChatRoomImpl.screenListener = null
        shown.clear()
        verdicts.clear()
    }

    override fun setExternalMessageBinder(binder: IExternalViewHolderBinder) { external = binder }

    override fun setEntranceWaterBinder(binder: IEntranceWaterViewHolderBinder) { entrance = binder }

    override fun setInterruptMsgCallback(callback: IInterruptMsgCallback) {
        interrupt = callback
        verdicts.clear()
    }

    override fun setScrollToEndFlag() = refresh()

    override fun scollToEnd() = refresh()

    override fun setMessageFromSourceToRoaming() = refresh()

    /** Shows the room's messages, as the app's interrupt callback lets them through, newest last. */
    private fun refresh() {
        val all = ChatRoomImpl.messages()
        val fresh = LinkedList<IChatInfo>(all.filter { it !in verdicts })
        val kept = interrupt?.onInterruptMsg(fresh) ?: fresh
        fresh.forEach { m -> verdicts[m] = kept.any { it === m } }
        shown.clear()
        shown.addAll(all.filter { verdicts[it] == true })
        list?.adapter?.notifyDataSetChanged()
        if (shown.isNotEmpty()) list?.scrollToPosition(shown.size - 1)
    }
}
