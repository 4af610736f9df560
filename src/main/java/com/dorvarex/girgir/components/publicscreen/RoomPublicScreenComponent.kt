/*
 * Connects a live room's public chat screen to a public-screen UI service looked up through Axis.
 * On view init it builds a LinkActions object that forwards mic-link requests, user cards and web
 * pages to room services. It then attaches the chat list to the container and registers three
 * callbacks with the service: a per-type view-holder factory and binder, a binder for the entrance
 * divider row, and a filter that runs on each incoming message batch. That filter decides which
 * messages reach the list and passes some to ChatTopMsgManager. Until onInitView runs, linkActions
 * is null, so the link queries return null; onDestroy removes the chat view from the service.
 */
package com.dorvarex.girgir.components.publicscreen

import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.athena.live.publicscreen.IEntranceWaterViewHolderBinder
import com.athena.live.publicscreen.IExternalViewHolderBinder
import com.athena.live.publicscreen.IInterruptMsgCallback
import com.athena.live.publicscreen.IPublicScreenUIService
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.chatroom.ChatTopMsgManager
import com.dorvarex.girgir.commonresource.bean.CommonUrls
import com.dorvarex.girgir.components.AbsRoomComponent
import com.dorvarex.girgir.components.contracts.IRoomContextProxy
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentHelper
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentManager
import com.dorvarex.girgir.publicscreen.IPublicScreen
import com.dorvarex.girgir.publicscreen.ui.viewholder.ChatEmotionViewHolder
import com.dorvarex.girgir.publicscreen.ui.viewholder.ExampleViewHolder
import com.duowan.voice.room.chat.view.viewholder.GuideUserViewHolder
import com.dorvarex.girgir.publicscreen.ui.viewholder.ImageViewHolder
import com.dorvarex.girgir.publicscreen.ui.viewholder.NoNickNameViewHolder
import com.dorvarex.girgir.publicscreen.ui.viewholder.PublicScreenMsgType
import com.dorvarex.girgir.publicscreen.ui.viewholder.VCChargerViewHolder
import com.dorvarex.girgir.publicscreen.ui.viewholder.VCPayerViewHolder
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent
import com.dorvarex.girgir.usercard.IUserCard
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.webview.api.IWebViewService
import com.duowan.voice.room.chat.view.viewholder.RichTextViewHolder
import com.duowan.voice.room.chat.view.viewholder.SystemMessageViewHolder
import com.jxinsurance.tcqianshou.R
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import tv.athena.auth.api.AuthManager
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import tv.athena.live.api.chatroom.BaseChatInfo
import tv.athena.live.api.chatroom.ChatExtendInfo
import tv.athena.live.api.chatroom.IChatInfo
import tv.athena.live.base.manager.ComponentManager
import org.json.JSONObject
import java.util.LinkedList

/**
 * <p>房间公屏组件</p>
 */
class RoomPublicScreenComponent(
    helper: IComponentHelper<IRoomContextProxy>, priority: Int = 0, isInitOnRegistry: Boolean = true, containerId: Int
) : AbsRoomComponent(helper, priority, isInitOnRegistry, containerId), IRoomPublicScreenComponent, GuideUserViewHolder.Companion.ActionHandler{

    /**
     * LinkActions is the one callback object handed to the view holders. Only the three link
     * members are abstract; the rest have defaults, and shouldScrollToEnd defaults to true.
     */
    companion object {
        /**
         * 控制组件公屏、上麦、点击头像交互等行为
         */
        abstract class LinkActions {
            abstract fun getApplyingLiveData(): MutableLiveData<Boolean>?

            abstract fun getLinkingLiveData(): MutableLiveData<Boolean>?

            abstract fun applyLink()

            /**
             * No-op by default; the instance built in inflateContent overrides it to open the user
             * card.
             */
            open fun showUserCard(uid: Long, position: Int) {}

            /**
             * The instance built in this class does not override this, so it always reports false
             * here.
             */
            open fun isLinkDisabled(): Boolean {
                return false
            }

            /**
             * handleProductInfo and onReset keep their no-op bodies in the instance built here;
             * only openWebPage among the optional members is overridden.
             */
            open fun handleProductInfo(info: ProductInfo) {}

            open fun shouldScrollToEnd(): Boolean {
                return true
            }

            open fun openWebPage() {}

            open fun onReset() {}
        }
    }

    /**
     * Stays null until inflateContent runs; the public link methods use safe calls, so before that
     * they do nothing or return null.
     */
    private var linkActions: LinkActions? = null

    /**
     * Order matters: initChatView reads linkActions.shouldScrollToEnd(), so if inflateContent ran
     * later, the safe call would yield null, the == true test would fail and scroll-to-end would
     * never be set.
     */
    override fun onInitView() {
        inflateContent()
        initChatView()
        initBinders()
    }

    private fun inflateContent() {
        linkActions = object : LinkActions() {
            override fun getApplyingLiveData(): MutableLiveData<Boolean>? {
                // ILink is looked up again on every call, so a missing ILink service gives null
                // rather than an error.
                return helper.apiService(ILink::class.java)?.getIsApplyingData()
            }

            override fun getLinkingLiveData(): MutableLiveData<Boolean>? {
                return helper.apiService(ILink::class.java)?.getIsLinkingData()
            }

            override fun applyLink() {
                helper.apiService(ILink::class.java)?.applyLink()
            }

            override fun showUserCard(uid: Long, position: Int) {
                // The seat position comes from the room context and is passed as seatPos; the card
                // opens only if the room API really is an IUserCard.
                val isMySeat = helper.getContextProxy().getSeatPos(uid)
                (helper.getContextProxy().getRoomApi(IUserCard::class.java) as? IUserCard)?.showUserCard(uid, position, seatPos = isMySeat)
            }

            override fun openWebPage() {
                // Nothing opens when there is no wrapper context; when there is one, it must be an
                // Activity, or the cast throws.
                getWrapperContext()?.let {
                    Axis.getService(IWebViewService::class.java)?.openWebView(it as Activity, CommonUrls.getAppShareUrl())
                }
            }
        }
    }

    override fun attachToManager(manager: IComponentManager?) {
        // Registers under the IRoomPublicScreenComponent key, the same key detachFromManager
        // removes.
        manager?.addLoadedComponent(IRoomPublicScreenComponent::class.java, this)
    }

    override fun detachFromManager(manager: IComponentManager?) {
        manager?.removeUnloadedComponent(IRoomPublicScreenComponent::class.java)
    }

    override fun onContentReady() {
    }

    /** 更多公屏的更新数据交互在此注册和处理 */
    private fun initChatView() {
        (helper.getContextProxy().getRoomApi(ILiveMidPlatform::class.java) as? ILiveMidPlatform)?.componentManager?.let {
            // The chat view is attached only when ILiveMidPlatform exposes a component manager;
            // the room context must be non-null here, since it is forced with !!.
            Axis.getService(IPublicScreenUIService::class.java)?.initChatRoomView(R.id.public_screen_container, helper.getContextProxy().getContext()!!, it as ComponentManager)
            if (linkActions?.shouldScrollToEnd() == true) {
                Axis.getService(IPublicScreenUIService::class.java)?.setScrollToEndFlag()
            }
        }
    }

    private fun initBinders() {
        //设置外部ViewHolder
        Axis.getService(IPublicScreenUIService::class.java)?.setExternalMessageBinder(
            object : IExternalViewHolderBinder {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
                    // The type chosen here becomes itemViewType, which onBindViewHolder switches
                    // on. Both when blocks must stay in step, or the cast in the bind path fails.
                    // Type 12 reuses the normal-message holder created with TYPE_NORMAL_MSG.
                    // Unknown types get an ExampleViewHolder with -1000, which matches the else
                    // branch of the bind path.
                    return when (viewType) {
                        PublicScreenMsgType.TYPE_NORMAL_MSG, 12 -> ExampleViewHolder.create(parent.context, PublicScreenMsgType.TYPE_NORMAL_MSG).setShowCardListener(linkActions)
                        // The parent must be a RecyclerView, or this cast throws. The combo-hit
                        // holder keeps the adapter, and binding passes it the current
                        // adapterPosition.
                        PublicScreenMsgType.TYPE_COMBO_HIT -> NoNickNameViewHolder.createViewWithAdapter(parent.context, (parent as RecyclerView).adapter, PublicScreenMsgType.TYPE_COMBO_HIT).setComponentCallback(linkActions)
                        PublicScreenMsgType.TYPE_FOLLOW -> NoNickNameViewHolder.createView(parent.context, PublicScreenMsgType.TYPE_FOLLOW).setComponentCallback(linkActions)
                        PublicScreenMsgType.TYPE_APPLY_LINK -> NoNickNameViewHolder.createView(parent.context, PublicScreenMsgType.TYPE_APPLY_LINK).setComponentCallback(linkActions)
                        PublicScreenMsgType.TYPE_EMOTION -> ChatEmotionViewHolder.create(parent.context).getRootView(linkActions)
                        10 -> SystemMessageViewHolder.factory.create(parent.context)
                        // Both guide types share one holder class. onBindViewHolder picks
                        // bindGuideUser or bindGuideUserAlt by type.
                        PublicScreenMsgType.TYPE_GUIDE, PublicScreenMsgType.TYPE_GUIDE_OTHER -> GuideUserViewHolder.create(parent.context, this@RoomPublicScreenComponent)
                        8 -> VCChargerViewHolder.create(parent.context)
                        9 -> VCPayerViewHolder.create(parent.context).setRoomCallback(linkActions)
                        11 -> ImageViewHolder.create(parent.context).setCallback(linkActions)
                        13 -> RichTextViewHolder.factory.create(parent.context)
                        else -> ExampleViewHolder.create(parent.context, -1000).setShowCardListener(linkActions)
                    }
                }

                // Every branch casts info to ChatExtendInfo, so any message routed to this binder
                // must be one.
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, info: BaseChatInfo) {
                    when (holder.itemViewType) {
                        PublicScreenMsgType.TYPE_NORMAL_MSG, 12 -> (holder as ExampleViewHolder).bind(info as ChatExtendInfo)
                        PublicScreenMsgType.TYPE_COMBO_HIT -> (holder as NoNickNameViewHolder).bindComboHit(info as ChatExtendInfo, holder.adapterPosition)
                        PublicScreenMsgType.TYPE_FOLLOW -> (holder as NoNickNameViewHolder).bindFollow(info as ChatExtendInfo)
                        PublicScreenMsgType.TYPE_APPLY_LINK -> (holder as NoNickNameViewHolder).bindApplyLink(info as ChatExtendInfo)
                        PublicScreenMsgType.TYPE_EMOTION -> (holder as ChatEmotionViewHolder).bindEmotionData(holder, info as ChatExtendInfo)
                        10 -> (holder as SystemMessageViewHolder).bindSystemMessage(holder, info as ChatExtendInfo)
                        PublicScreenMsgType.TYPE_GUIDE -> (holder as GuideUserViewHolder).bindGuideUser(holder, info as ChatExtendInfo)
                        PublicScreenMsgType.TYPE_GUIDE_OTHER -> (holder as GuideUserViewHolder).bindGuideUserAlt(holder, info as ChatExtendInfo)
                        8 -> (holder as VCChargerViewHolder).bindChargeInfo(holder, info as ChatExtendInfo)
                        9 -> (holder as VCPayerViewHolder).bindPayInfo(holder, info as ChatExtendInfo)
                        11 -> (holder as ImageViewHolder).bindImage(holder, info as ChatExtendInfo)
                        13 -> (holder as RichTextViewHolder).bindRichText(holder, info as ChatExtendInfo)
                        else -> (holder as ExampleViewHolder).bind(info as ChatExtendInfo)
                    }
                }
            }
        )

        //设置入场与消息分割线
        Axis.getService(IPublicScreenUIService::class.java)?.setEntranceWaterBinder(
            object : IEntranceWaterViewHolderBinder {
                override fun onCreateEntranceWaterViewHolder(parent: ViewGroup): RecyclerView.ViewHolder? {
                    // The divider row has its own NoNickNameViewHolder type, -8707. It is bound
                    // through bindWaterInfo with the plain BaseChatInfo, without a ChatExtendInfo
                    // cast.
                    return NoNickNameViewHolder.createView(parent.context, -8707).setComponentCallback(linkActions)
                }

                override fun onBindEntranceWaterViewHolder(holder: RecyclerView.ViewHolder, info: BaseChatInfo) {
                    (holder as NoNickNameViewHolder).bindWaterInfo(info)
                }
            }
        )

        //设置特殊消息处理
        Axis.getService(IPublicScreenUIService::class.java)?.setInterruptMsgCallback(
            object : IInterruptMsgCallback {
                // Builds a new list and leaves allMsg unchanged; filter keeps the original order
                // of the messages that pass.
                override fun onInterruptMsg(allMsg: LinkedList<IChatInfo>): LinkedList<IChatInfo> {
                    /** 用以接收需要显示的消息数据 */
                    val needShowMsgList = LinkedList<IChatInfo>()
                    needShowMsgList.addAll(allMsg.filter {
                        //用来判断当前消息是否需要显示
                        var needDisplay = true

                        // Every message is cast to BaseChatInfo. Types other than combo hit and 11
                        // always pass.
                        when ((it as BaseChatInfo).type) {
                            //连击二次显示处理
                            PublicScreenMsgType.TYPE_COMBO_HIT -> {
                                //用来接收连击的详细数据
                                val comboHitEvent = (it as ChatExtendInfo).dataObject as ComboHitEvent
                                // contains is a substring test on the raw expend text; once it
                                // matches, expend must parse as a JSON object, or the constructor
                                // throws. Example: expend
                                // {"isAllPackage":1,"isLastGiftOfAllPackage":1} with isFinish
                                // false is shown; the same with isFinish true, or with the flag
                                // missing (optLong gives 0), is hidden.
                                if (comboHitEvent.expend.contains("isAllPackage")) {
                                    //用来判断是否为全麦大礼物广播的首条消息
                                    val isAllPackageFirst =
                                        JSONObject(comboHitEvent.expend).optLong("isLastGiftOfAllPackage", 0L) == 1L
                                    //过滤全麦大礼物除首条消息或二次中间状态消息
                                    if (comboHitEvent.isFinish || !isAllPackageFirst) {
                                        needDisplay = false
                                    }
                                } else if (comboHitEvent.expend.contains("isSendAllGuest")) {
                                    //判断是否为封麦礼物融合消息,过滤全麦融合封麦除首条消息外的消息
                                    if (comboHitEvent.recveruid != 0L) {
                                        // For these messages, only the one with recveruid 0 stays
                                        // in the list.
                                        needDisplay = false
                                    }
                                }
                            }
                            //过滤自己发出的以http开头的图片消息
                            11 -> {
                                val info = it as ChatExtendInfo
                                // All three must hold to hide a message: type 11, fromSource 0 and
                                // the sender uid equal to the logged-in uid. Images from other
                                // users or other sources always pass.
                                if (info.fromSource == 0 && info.uid == AuthManager.getMyUid()) {
                                    val messageInfo = info.message
                                    if (messageInfo.startsWith("http")) {
                                        needDisplay = false
                                    }
                                }
                            }
                        }
                        // The lambda's last expression is the keep/drop result for filter.
                        needDisplay
                    })

                    /** 用以接收特殊消息 */
                    val specialMsgList = LinkedList<IChatInfo>()
                    //开始筛选特殊消息
                    allMsg.filter {
                        val info = it as BaseChatInfo
                        // These type-12 messages are not removed by the first filter, so a type-12
                        // message with fromSource 0 is both returned for the list and queued for
                        // the top container.
                        info.type == 12 && info.fromSource == 0
                    }.forEach {
                        specialMsgList.add(it)
                    }

                    //通知TOP消息容器显示
                    ChatTopMsgManager.enqueue(specialMsgList)
                    // specialMsgList is handed to ChatTopMsgManager before returning, even when it
                    // is empty.
                    return needShowMsgList
                }

            }
        )
    }


    /**
     * Delegates to linkActions, so it does nothing until onInitView has run.
     */
    override fun applyLink() {
        linkActions?.applyLink()
    }

    /**
     * Returns null before onInitView or when no ILink service is registered.
     */
    override fun getApplyLinkObservable(): MutableLiveData<Boolean>? {
        return linkActions?.getApplyingLiveData()
    }

    override fun getTakeMicObservable(): MutableLiveData<Boolean>? {
        return linkActions?.getLinkingLiveData()
    }

    override fun onDestroy(lifecycleOwner: LifecycleOwner) {
        // The base teardown runs first; the service's chat view is removed afterwards.
        super.onDestroy(lifecycleOwner)
        //置空公屏相关资源
        Axis.getService(IPublicScreenUIService::class.java)?.removeChatRoomView()
    }

    override fun layoutId(): Int {
        return R.layout.include_room_public_screen
    }

    override fun sendPublicScreenMsg(msgType: Int, msg: String) {
        // Every call is logged, including types that are then ignored.
        Logger.info(tagName(), "send type $msgType, content = $msg.")
        // Only type 10 is handled; any other msgType is logged and dropped.
        when (msgType) {
            10 -> {
                // Wraps the text in a SystemMessage with a white font color. Nothing is sent if
                // LiveExitHelper has no IPublicScreen API.
                val waterInfo = GirgirLiveplay.SystemMessage().apply {
                    message = msg
                    fontColor = "#FFFFFF"
                }
                LiveExitHelper.getInstance().getApi(IPublicScreen::class.java)?.sendBizSystemTips(waterInfo)
            }
        }
    }

    /**
     * This tag is also used by the send log in sendPublicScreenMsg.
     */
    override fun tagName(): String {
        return "RoomPublicScreenComponent"
    }
}
