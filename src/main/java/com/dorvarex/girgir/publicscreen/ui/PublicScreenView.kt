/*
 * Hooks this view into the shared public screen service. initScreenView registers three things: a
 * binder that creates and binds the app's own message rows, an interrupt callback that copies
 * pinned messages to ChatTopMsgManager, and a binder for entrance rows. It then starts the chat
 * list with this view's id and the room's component manager. Rows get the Callback when created,
 * and guide rows use this view as a handler that forwards to the same Callback.
 */
package com.dorvarex.girgir.publicscreen.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.athena.live.publicscreen.IEntranceWaterViewHolderBinder
import com.athena.live.publicscreen.IExternalViewHolderBinder
import com.athena.live.publicscreen.IInterruptMsgCallback
import com.athena.live.publicscreen.IPublicScreenUIService
import com.dorvarex.girgir.chatroom.ChatTopMsgManager
import com.dorvarex.girgir.publicscreen.ui.viewholder.ExampleViewHolder
import com.duowan.voice.room.chat.view.viewholder.GuideUserViewHolder
import com.dorvarex.girgir.publicscreen.ui.viewholder.NoNickNameViewHolder
import com.dorvarex.girgir.publicscreen.ui.viewholder.PublicScreenMsgType
import com.dorvarex.girgir.publicscreen.ui.viewholder.VCPayerViewHolder
import com.duowan.voice.room.chat.view.viewholder.SystemMessageViewHolder
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import tv.athena.core.axis.Axis
import tv.athena.live.api.chatroom.BaseChatInfo
import tv.athena.live.api.chatroom.ChatExtendInfo
import tv.athena.live.api.chatroom.IChatInfo
import tv.athena.live.base.manager.LiveRoomComponentManager
import java.util.LinkedList

/**
 * A room's public screen as a view (the free chat room's): the room's messages drawn in this view
 * through the public screen's rows; what a row asks for (a user's card, a seat, a payment) goes to
 * the [Callback]. A pinned message (type 12) sent in the room also goes on top (ChatTopMsgContainer).
 */
class PublicScreenView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), GuideUserViewHolder.Companion.ActionHandler {

    /**
     * Supplied by the host; rows call it for taps and read the apply and link states from it.
     */
    interface Callback {
        fun click1v1PayButton()
        fun click1v1PayItem(info: ProductInfo)
        fun getComponentManager(): LiveRoomComponentManager?
        fun applyLink()
        fun getIsApplyingData(): MutableLiveData<Boolean>?
        fun jumpToPayLevelPage()
        fun is1v1VideoMediaType(): Boolean
        fun getIsLinkingData(): MutableLiveData<Boolean>?
        fun setShowChatInputComponent(info: ChatExtendInfo, show: Boolean)
        fun setShowCardDialog(uid: Long, hiidoType: Int)
        fun needScrollToEnd(): Boolean
    }

    /**
     * Null until setCallback; until then every forward does nothing, and rows created meanwhile
     * keep the null they were given.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /** Shows the room's messages here; set the callback first. */
    fun initScreenView() {
        // Without the service nothing is registered and no messages are shown.
        val service = Axis.getService(IPublicScreenUIService::class.java) ?: return
        service.setExternalMessageBinder(object : IExternalViewHolderBinder {
            // Each listed type maps to one holder class. Any other type gets the normal message
            // row, so the bind below matches holders by class.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? = when (viewType) {
                PublicScreenMsgType.TYPE_COMBO_HIT, PublicScreenMsgType.TYPE_FOLLOW, PublicScreenMsgType.TYPE_APPLY_LINK ->
                    NoNickNameViewHolder.createView(parent.context, viewType).setCallback(callback)
                PublicScreenMsgType.TYPE_GUIDE, PublicScreenMsgType.TYPE_GUIDE_OTHER -> GuideUserViewHolder.create(parent.context, this@PublicScreenView)
                9 -> VCPayerViewHolder.create(parent.context).setCallback(callback)
                10 -> SystemMessageViewHolder.factory.create(parent.context)
                else -> ExampleViewHolder.create(parent.context, PublicScreenMsgType.TYPE_NORMAL_MSG).setCallback(callback)
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, info: BaseChatInfo) {
                // An info that is not a ChatExtendInfo is skipped, leaving the row as created.
                val chat = info as? ChatExtendInfo ?: return
                when (holder) {
                    is NoNickNameViewHolder -> when (holder.itemViewType) {
                        // Within NoNickNameViewHolder the item type picks the bind, and anything
                        // other than combo hit or follow is bound as apply link.
                        PublicScreenMsgType.TYPE_COMBO_HIT -> holder.bindComboHit(chat, holder.adapterPosition)
                        PublicScreenMsgType.TYPE_FOLLOW -> holder.bindFollow(chat)
                        else -> holder.bindApplyLink(chat)
                    }
                    is GuideUserViewHolder -> if (holder.itemViewType == PublicScreenMsgType.TYPE_GUIDE) holder.bindGuideUser(holder, chat) else holder.bindGuideUserAlt(holder, chat)
                    is VCPayerViewHolder -> holder.bindPayInfo(holder, chat)
                    is SystemMessageViewHolder -> holder.bindSystemMessage(holder, chat)
                    is ExampleViewHolder -> holder.bind(chat)
                }
            }
        })
        service.setInterruptMsgCallback(object : IInterruptMsgCallback {
            override fun onInterruptMsg(allMsg: LinkedList<IChatInfo>): LinkedList<IChatInfo> {
                // Only pinned messages, type 12 with fromSource 0, go to the top bar. The full
                // list is returned unchanged, so they still appear in the list too.
                ChatTopMsgManager.enqueue(allMsg.filter { (it as? BaseChatInfo)?.run { type == 12 && fromSource == 0 } == true })
                return allMsg
            }
        })
        service.setEntranceWaterBinder(object : IEntranceWaterViewHolderBinder {
            // Entrance rows reuse NoNickNameViewHolder. The bind casts back to it, which holds
            // because this binder creates every entrance row.
            override fun onCreateEntranceWaterViewHolder(parent: ViewGroup): RecyclerView.ViewHolder? =
                NoNickNameViewHolder.createView(parent.context, -8707).setCallback(callback)

            override fun onBindEntranceWaterViewHolder(holder: RecyclerView.ViewHolder, info: BaseChatInfo) {
                (holder as NoNickNameViewHolder).bindWaterInfo(info)
            }
        })
        // Stops before the chat list starts when no callback or manager is set, though the binders
        // above stay registered.
        val manager = callback?.getComponentManager() ?: return
        // The service is keyed by this view's id, so a view without one gets a generated id first.
        if (id == NO_ID) id = generateViewId()
        service.initChatRoomView(id, context, manager)
        // Asks the service to keep to the newest message only when the host wants it.
        if (callback?.needScrollToEnd() == true) service.setScrollToEndFlag()
    }

    /**
     * These handler methods pass straight to the Callback and return null when none is set.
     */
    override fun getApplyLinkObservable(): MutableLiveData<Boolean>? = callback?.getIsApplyingData()

    override fun getTakeMicObservable(): MutableLiveData<Boolean>? = callback?.getIsLinkingData()

    override fun applyLink() {
        callback?.applyLink()
    }
}
