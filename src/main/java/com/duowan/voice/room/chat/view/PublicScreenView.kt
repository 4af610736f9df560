/*
 * Frame layout that supplies the public screen with custom view holders, their binding and a
 * filter over incoming messages. onBindHolder hands three binder objects to the caller's block at
 * once: one creates and binds holders by view type, one handles entrance messages, and one drops
 * messages before display. Creation and binding branch on the same view types, so each bind cast
 * relies on the holder class created for that type. Clicks and link state flow back through
 * mClickCallback, which also backs the guide-user action handler methods this view implements.
 */
package com.duowan.voice.room.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import app.log.LogFacade
import auth.IdGenerator
import com.athena.live.publicscreen.IEntranceWaterViewHolderBinder
import com.athena.live.publicscreen.IExternalViewHolderBinder
import com.athena.live.publicscreen.IInterruptMsgCallback
import com.duowan.voice.room.chat.view.viewholder.ExampleViewHolder
import com.duowan.voice.room.chat.view.viewholder.GuideUserViewHolder
import com.duowan.voice.room.chat.view.viewholder.ImageViewHolder
import com.duowan.voice.room.chat.view.viewholder.NoNickNameViewHolder
import com.duowan.voice.room.chat.view.viewholder.RichTextViewHolder
import com.duowan.voice.room.chat.view.viewholder.SystemMessageViewHolder
import com.duowan.voice.room.chat.view.viewholder.ViewHolderType
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent
import org.json.JSONObject
import tv.athena.live.api.chatroom.BaseChatInfo
import tv.athena.live.api.chatroom.ChatExtendInfo
import tv.athena.live.api.chatroom.IChatInfo
import java.util.LinkedList

/**
 * <p>
 *     公屏：提供自定义消息 ViewHolder 及消息过滤
 * </p>
 */
class PublicScreenView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr),
    GuideUserViewHolder.Companion.ActionHandler {
    /**
     * Declared as a var in the companion, so one value serves every instance.
     */
    companion object {
        var TAG = "PublicScreenView"
    }

    /**
     * Host-side actions; most created holders receive it through setCallback, and the guide-user
     * handler methods below forward to applyLink, getIsLinkingData and getIsApplyingData.
     */
    interface ClickCallback {
        fun setShowCardDialog(uid: Long, hashCode: Int)
        fun applyLink()
        fun getIsLinkingData(): SafeLiveData<Boolean>?
        fun getIsApplyingData(): SafeLiveData<Boolean>?
        fun jumpToPayLevelPage()
    }

    /**
     * Read each time a holder is created, so each holder gets the value current at that moment; if
     * it is not set before the list creates holders, they receive null. Null also makes the
     * handler methods below return null or do nothing.
     */
    var mClickCallback: ClickCallback? = null

    /**
     * The block is called once, synchronously, with three new anonymous objects; calling
     * onBindHolder again builds a fresh set.
     */
    fun onBindHolder(block: (externalViewHolderBinder: IExternalViewHolderBinder, entranceWaterViewHolderBinder: IEntranceWaterViewHolderBinder, interruptMsgCallback: IInterruptMsgCallback) -> Unit) {
        this.apply {
            block(object : IExternalViewHolderBinder {

                // EXAMPLE and 12 both build an ExampleViewHolder with type EXAMPLE, and GUIDE_USER
                // and GUIDE_USER_ALT share GuideUserViewHolder. Any type not listed falls through
                // to an ExampleViewHolder created with -1000. The SystemMessage, GuideUser and
                // RichText holders get no click callback; GuideUser gets this view as its handler
                // instead.
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder? {
                    parent.also {
                        if (viewType == ViewHolderType.EXAMPLE || viewType == 12) {
                            return ExampleViewHolder.factory.create(it.context, ViewHolderType.EXAMPLE).setCallback(mClickCallback)
                        } else if (viewType == ViewHolderType.COMBO_HIT) {
                            return NoNickNameViewHolder.createHolder(it.context, ViewHolderType.COMBO_HIT).setCallback(mClickCallback)
                        } else if (viewType == ViewHolderType.FOLLOW_INFO) {
                            return NoNickNameViewHolder.createHolder(it.context, ViewHolderType.FOLLOW_INFO).setCallback(mClickCallback)
                        } else if (viewType == ViewHolderType.APPLY_LINK) {
                            return NoNickNameViewHolder.createHolder(it.context, ViewHolderType.APPLY_LINK).setCallback(mClickCallback)
                        } else if (viewType == 10) {
                            return SystemMessageViewHolder.factory.create(it.context)
                        } else if (viewType == ViewHolderType.GUIDE_USER || viewType == ViewHolderType.GUIDE_USER_ALT) {
                            return GuideUserViewHolder.create(it.context, this@PublicScreenView)
                        } else if (viewType == 11) {
                            return ImageViewHolder.factory.create(it.context).setCallback(mClickCallback)
                        } else if (viewType == 13) {
                            return RichTextViewHolder.factory.create(it.context)
                        }
                        return ExampleViewHolder.factory.create(it.context, -1000).setCallback(mClickCallback)
                    }
                }

                override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, info: BaseChatInfo) {
                    holder.also {
                        // These branches must mirror onCreateViewHolder: each casts the holder to
                        // the class created for that type, and the fallback cast to
                        // ExampleViewHolder matches the default creation. GUIDE_USER and
                        // GUIDE_USER_ALT share a class but bind through different methods. Every
                        // branch requires info to be a ChatExtendInfo, otherwise the cast throws.
                        val type = it.itemViewType
                        if (type == ViewHolderType.EXAMPLE || type == 12) {
                            (it as ExampleViewHolder).bindExample(info as ChatExtendInfo)
                        } else if (type == ViewHolderType.COMBO_HIT){
                            (it as NoNickNameViewHolder).bindComboHitEvent(info as ChatExtendInfo, it.getAdapterPosition())
                        } else if (type == ViewHolderType.FOLLOW_INFO) {
                            (it as NoNickNameViewHolder).bindFollowInfo(info as ChatExtendInfo)
                        } else if (type == ViewHolderType.APPLY_LINK) {
                            (it as NoNickNameViewHolder).bindApplyLink(info as ChatExtendInfo)
                        } else if (type == 10) {
                            (it as SystemMessageViewHolder).bindSystemMessage(it, info as ChatExtendInfo)
                        } else if (type == ViewHolderType.GUIDE_USER){
                            (it as GuideUserViewHolder).bindGuideUser(it, info as ChatExtendInfo)
                        } else if (type == ViewHolderType.GUIDE_USER_ALT) {
                            (it as GuideUserViewHolder).bindGuideUserAlt(it, info as ChatExtendInfo)
                        } else if (type == 11) {
                            (it as ImageViewHolder).bindImage(it, info as ChatExtendInfo)
                        } else if (type == 13) {
                            (it as RichTextViewHolder).bindRichText(it, info as ChatExtendInfo)
                        } else {
                            (it as ExampleViewHolder).bindExample(info as ChatExtendInfo)
                        }
                    }
                }
            }, object : IEntranceWaterViewHolderBinder {
                // Assumes the holder came from onCreateEntranceWaterViewHolder below; info is
                // passed on as a BaseChatInfo without narrowing.
                override fun onBindEntranceWaterViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, info: BaseChatInfo) {
                    (holder as NoNickNameViewHolder).bindEntranceWater(info)
                }

                override fun onCreateEntranceWaterViewHolder(parent: ViewGroup): androidx.recyclerview.widget.RecyclerView.ViewHolder? {
                    parent.also {
                        // Entrance holders are always NoNickNameViewHolder, built with the fixed
                        // type -8707 and the callback current at creation.
                        return NoNickNameViewHolder.createHolder(it.context, -8707).setCallback(mClickCallback)
                    }
                }
            }, object : IInterruptMsgCallback {
                // Returns a new list that keeps the original order and holds only the kept
                // messages; allMsg itself is not changed. Every element must be a BaseChatInfo.
                // COMBO_HIT messages must also be ChatExtendInfo carrying a ComboHitEvent, and
                // type 11 messages must be ChatExtendInfo.
                override fun onInterruptMsg(allMsg: LinkedList<IChatInfo>): LinkedList<IChatInfo> {
                    val resultLinkedList = LinkedList<IChatInfo>()
                    resultLinkedList.addAll(allMsg.filter {
                        when((it as BaseChatInfo).type) {
                            ViewHolderType.COMBO_HIT -> {
                                var result = false
                                val combo = (it as ChatExtendInfo).dataObject as ComboHitEvent
                                // A substring test on the raw extra text picks the path, so any
                                // occurrence of isAllPackage, even inside a value, sends it to
                                // JSON parsing. That parsing throws JSONException if the text is
                                // not a JSON object.
                                if(combo.expend.contains("isAllPackage")) {
                                    val  isAllPackageObj = JSONObject(combo.expend)
                                    val  isLastGiftOfAllPackage = isAllPackageObj.optLong("isLastGiftOfAllPackage", 0L) == 1L
                                    LogFacade.i(TAG, "onInterruptMsg isAllPackage isLastGiftOfAllPackage:$isLastGiftOfAllPackage combo.isFinish:${combo.isFinish}")
                                    // Keeps only an unfinished combo marked as the last gift:
                                    // isLastGiftOfAllPackage 1 with isFinish false gives true. A
                                    // finished combo, or a missing key read as 0, or any other
                                    // value, gives false.
                                    result = !(combo.isFinish || !isLastGiftOfAllPackage)
                                } else {
                                    // Without the package marker, a combo is dropped only when the
                                    // extra text mentions isSendAllGuest and recveruid is
                                    // non-zero; recveruid 0, or no such mention, keeps it.
                                    result = !(combo.expend.contains("isSendAllGuest") && combo.recveruid != 0L)
                                }
                                result
                            }
                            // All three checks must hold to drop the message. startsWith is
                            // case-sensitive, so a message beginning with HTTP in capitals is
                            // kept. Messages from any other source or sender are kept too.
                            11 -> {
                                // 自己从本端发出的 http 图片消息不显示
                                if ((it as ChatExtendInfo).fromSource == 0
                                    && it.uid == IdGenerator.currentUid()
                                    && it.message.startsWith("http")) {
                                    false
                                } else true
                            }
                            else -> true
                        }
                    })
                    return resultLinkedList
                }
            })
        }
    }

    /**
     * Answers with the host's applying state; null when no callback is set.
     */
    override fun getApplyLinkObservable(): SafeLiveData<Boolean>? {
        return mClickCallback?.getIsApplyingData()
    }

    /**
     * Answers with the host's linking state, not a separate mic state; null when no callback is
     * set.
     */
    override fun getTakeMicObservable(): SafeLiveData<Boolean>? {
        return mClickCallback?.getIsLinkingData()
    }

    /**
     * Does nothing when no callback is set.
     */
    override fun applyLink() {
        mClickCallback?.applyLink()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}
