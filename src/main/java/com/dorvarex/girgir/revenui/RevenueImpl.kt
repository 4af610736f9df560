/*
 * Runs gift sending and revenue features for one live room. It opens the gift panel through
 * IGiftUIService and sends gifts to one user, to every mic seat, or as a whole package, and it
 * attaches analytics extend maps built from seat and room state. It also loads and sends the quick
 * gift and the free-CD gift, and runs countdown timers that drive the spread and shrink state of
 * the quick-gift entry. @MessageBinding handlers receive SlyBus broadcasts and repost gift events
 * to chat, and ProtocolService requests read and change the room division mode and the per-user
 * receive scores. watchApi is set in onCreate and revenueSharingLiveData feeds playType, so
 * onCreate and init should run before gifts are sent or else mic lookups return null and playType
 * falls back to the non-zero-mode values.
 */
package com.dorvarex.girgir.revenui

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.girgir.proto.nano.FindYouMission
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.ComponentManager
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.LiveSourceType
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.blinddate.UserInfoConverter
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.core.base.BaseComponent
import com.dorvarex.girgir.core.base.BaseViewModel
import com.dorvarex.girgir.framework.crash.CrashProtector
import com.dorvarex.girgir.framework.util.GiftBubbleUtil
import com.dorvarex.girgir.framework.util.GsonUtils
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.publicscreen.ui.viewholder.ChatInfoKeys
import com.dorvarex.girgir.publicscreen.ui.viewholder.ChatMessageType
import com.dorvarex.girgir.revenue.api.gift.ChatEventConvertToInfo
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.gift.BatchGiftSender
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.dorvarex.girgir.teenager.api.ITeenagerService
import com.dorvarex.girgir.usercard.IUserCard
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.google.protobuf.nano.MessageNano
import com.jxinsurance.tcqianshou.R
import com.yy.liveplatform.proto.nano.LpfUser
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftBroInfo
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import com.yy.mobile.framework.revenuesdk.gift.requestparam.SendGiftParamV2
import org.json.JSONObject
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthManager
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.core.sly.SlyMessage
import tv.athena.klog.api.Logger
import tv.athena.live.api.audience.AudienceApi
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.revenue.api.event.GiftBroadcastEvent
import tv.athena.revenue.api.event.GiftComboFinishEvent
import tv.athena.revenue.api.event.MultiGiftBroadcastEvent
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.event.ServiceBroadcastEvent
import tv.athena.util.FP
import tv.athena.util.pref.PreferenceHelper
import tv.athena.util.toast.ToastUtil
import java.util.HashMap
import kotlinx.coroutines.launch

/**
 * The owner is cast to Context and, in the broadcast handlers, to Activity, so it has to be an
 * Activity. liveSourceType is the only input to getBizType, which selects the gift scene for every
 * service call made here.
 */
class RevenueImpl(
    owner: LifecycleOwner,
    viewModel: BaseViewModel,
    private var liveSourceType: LiveSourceType
) : BaseComponent(owner, viewModel), IGiftUIService.IRevenueCallback, IRevenue {
    /**
     * Holds the first gift of type 18 from queryQuickGifts. It is set to null when that query
     * returns an empty list or fails.
     */
    private var quickGiftLiveData = MutableLiveData<GiftInfo>()
    /**
     * Same as quickGiftLiveData but filled from the type 19 query in queryFreeCdGifts.
     */
    private var freeCdGiftLiveData = MutableLiveData<GiftInfo>()
    /**
     * Set to true after a quick gift is sent successfully and to false when the shrink countdown
     * finishes.
     */
    private var spreadOrShrinkLiveData = MutableLiveData<Boolean>()
    /**
     * Receives a CountDownInfo(false, remaining) on each shrink tick and CountDownInfo(true, 0)
     * when the countdown ends.
     */
    private var shrinkCountDownLiveData = MutableLiveData<IRevenue.CountDownInfo>()
    /**
     * Set to true once, when the 30 s stay timer in stayStart finishes.
     */
    private var autoSpreadLiveData = MutableLiveData<Boolean>()
    /**
     * Set to true when sendQuickGift must show the tips dialog before it sends anything.
     */
    private var quickGiftTipsLiveData = MutableLiveData<Boolean>()
    /**
     * Set to true only when the user has no notify preference and the server reports zero or fewer
     * quick props sent.
     */
    private var firstSendQuickGiftLiveData = MutableLiveData<Boolean>()
    /**
     * Each start method cancels and replaces its timer, and onDestroy cancels both timers so that
     * neither onFinish writes state after the room is gone.
     */
    private var spreadTimer: CountDownTimer? = null
    private var shrinkTimer: CountDownTimer? = null
    /**
     * 快捷礼物，可能为空
     */
    private var quickGift: GiftInfo? = null

    /**
     * freeCD礼物，可能为空
     */
    private var freeCdGift: GiftInfo? = null

    //直播间信息接口
    private var watchApi: WatchComponentApi? = null

    /**
     * 当前选择的送礼对象
     */
    private var targetUser: GirgirUser.UserInfo? = null

    init {
        SlyBus.register(this)
    }

    /**
     * 获取送礼场景类型，1v1为2017，其他为2012
     */
    private fun getBizType(): Int {
        // showGift passes a seat list only when the result is 2012, and init leaves out the VIP
        // SVGA container when it is 2017.
        return if (liveSourceType == LiveSourceType.CHAT1v1) 2017
        else 2012
    }

    /**
     * watchApi is assigned here, and until then every seat and room lookup in this class returns
     * null. The gift list is requested with room id 0 when the view model has no id.
     */
    override fun onCreate() {
        SlyBus.register(this)
        watchApi = viewModel?.getApi(ILiveMidPlatform::class.java)?.watchApi
        Axis.getService(IGiftUIService::class.java)?.getGiftList(
            viewModel?.id ?: 0L,
            AuthManager.getUid(),
            getBizType(),
            null
        )
    }

    /**
     * Reloads the gift list for the current room, then opens the panel with no preset recipient.
     */
    override fun refreshGiftList() {
        Axis.getService(IGiftUIService::class.java)?.getGiftList(viewModel?.id ?: 0L, AuthManager.getUid(), getBizType(), null)
        showGift(null)
    }

    /**
     * Subscribes the gift service to revenue broadcasts for this room id. init does the same call
     * before installing its views.
     */
    override fun startRevenue() {
        Axis.getService(IGiftUIService::class.java)?.registerRevenueBroadcast(viewModel?.id ?: 0L)
    }

    /**
     * Undoes startRevenue and init. It stops the timers so that their callbacks cannot write
     * preferences or LiveData, and it releases the shared BatchGiftSender instance.
     */
    override fun onDestroy() {
        Axis.getService(IGiftUIService::class.java)
            ?.unRegisterRevenueBroadcast(viewModel?.id ?: 0L)
        SlyBus.unregister(this)
        spreadTimer?.cancel()
        shrinkTimer?.cancel()
        SlyBus.unregister(this)
        BatchGiftSender.getInstance().destroy()
    }

    /**
     * 展示送礼弹框
     * @param toUser 选中的接收礼物用户
     * @param onlyShowToUser true代表只能送toUser，不能切换用户
     * @param showSelectUserDialog true代表显示选择对象
     * @param position 选中的麦位
     */
    @Suppress("UNCHECKED_CAST")
    override fun showGift(
        toUser: GirgirUser.UserInfo?,
        onlyShowToUser: Boolean,
        showSelectUserDialog: Boolean,
        position: Int,
        isOnMicSeat: Boolean
    ) {
        // Teenager mode blocks the panel completely. The user sees a toast and nothing else
        // happens.
        if (Axis.getService(ITeenagerService::class.java)?.isTeenagerMode() == true) {
            ToastUtil.showToast(R.string.str_teenager_model_hint)
            return
        }
        Logger.i(TAG, "showGift,toUser:${toUser}")
        // The explicit recipient wins. The branches below only fill targetUser when the caller
        // passed none, and they clear it when a user picker is requested.
        targetUser = toUser

        //视频房传递按麦位排序的麦上用户
        val onMicGuestList = if (getBizType() == 2012) {
            // Seats without a user are dropped and the rest are ordered by map key (the seat
            // position) before conversion. The !! needs the converter to return a non-null user
            // for each seated user.
            watchApi?.getMicInfos()?.filter {
                it.value.user != null
            }?.toSortedMap()?.map {
                UserInfoConverter.toGirgirUser(it.value.user)!!
            }
        } else {
            null
        }

        Logger.i(TAG, "showGift,position:${position}")
        // targetUid is set only in the position-0 branch. For any other seat it stays 0 and the
        // seat's user goes through targetUser instead.
        var targetUid = 0L
        // A user picker starts with no preselected recipient, even if toUser was given.
        if (showSelectUserDialog){
            //显示选择对象，需要清空toUser
            targetUser = null
        } else if (targetUser == null) {
            // Position 0 means no seat was chosen, so the user on seat 1 is used. If the seat map
            // is not empty but has no key 1, targetUser ends up null and targetUid stays 0.
            if (position == 0) {
                if (watchApi?.getMicInfos()?.isNotEmpty() == true) {
                    val micUser = watchApi?.getMicInfos()?.get(1)
                    targetUser = UserInfoConverter.toGirgirUser(micUser?.user)
                    targetUid = micUser?.user?.uid ?: 0L
                }
            }else{
                // For a chosen seat, the entry at that key is looked up. An empty seat leaves
                // targetUser null.
                watchApi?.getMicInfos()?.run {
                    this.toSortedMap().let {
                        val micInfo = it[position]
                        micInfo?.user?.let {
                            Logger.i(TAG, "getMicInfo success,info:${it}")
                            targetUser = UserInfoConverter.toGirgirUser(it)
                        }
                    }
                }
            }
        }

        //这些房间类型支持全员送礼
        val sendAllContainsMe = arrayOf<Int?>(
            SeatListView.SP_GRID_TYPE_9,
            SeatListView.SP_GRID_TYPE_8,
            SeatListView.SP_GRID_TYPE_6,
            SeatListView.SP_GRID_TYPE_4,
            SeatListView.SP_GRID_TYPE_2
        ).contains(watchApi?.getLiveRoomInfo()?.liveBzType)


        // Send-to-all-seats is offered only when the caller named no user, picked no seat, and the
        // room's liveBzType is one of the grid types above. Missing room info makes
        // sendAllContainsMe false.
        Axis.getService(IGiftUIService::class.java)?.showGift(
            owner as Context,
            targetUser,
            getBizType(),
            viewModel?.id,
            targetUid,
            onMicGuestList,
            onlyShowToUser,
            showSelectUserDialog,
            showSendAllMic = toUser == null && position == 0 && sendAllContainsMe,
            showUserCardCallback = { uid ->
                viewModel?.getApi(IUserCard::class.java)?.showUserCard(
                    uid = uid,
                    isOnMic = isOnMicSeat
                )
                Unit
            },
            clickSendCallback = { user, gift, count, buy, sendAll ->
                val giftInfo = gift ?: return@showGift
                val i = count ?: 1; val autoBuy = buy == true; val sendAllContainsMe = sendAll == true
                Logger.i(TAG, "send gift id = ${giftInfo.propsId}, type = ${giftInfo.type}")
                if (sendAllContainsMe) {
                    //全员送礼埋点
                    val extendMap = HashMap<String, Long>()
                    // Uses the same key that giftComboFinishInfoEvent reads back from the expend
                    // JSON, which keeps the combo-finish message for all-seat blind boxes.
                    extendMap["isSendAllGuest"] = 1
                    // Send type 3 gives playType 16 in a normal room and 17 or 20 in a channel of
                    // type 2, depending on the division mode.
                    addGiftExtenndMap(extendMap, 3)
                    // If the multi-user send fails on the VIP check, the panel reopens with no
                    // preset user.
                    val sendFailVipCallback = Runnable {
                        showGift(null, onlyShowToUser)
                    }

                    // The result of the all-seat send is not used here. The chat messages come
                    // from the broadcast handlers.
                    val callback = object : IDataCallback<SendGiftResult> {
                        override fun onDataLoaded(result: SendGiftResult) {
                        }

                        override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        }
                    }

                    //盲盒连击需要
                    if (giftInfo.type == 15) {
                        // For blind boxes (type 15), the chosen count is recorded as
                        // surprisePropCount. The combo-finish handler compares this value with 1.
                        extendMap["need_combo"] = 1
                        extendMap["surprisePropCount"] = i.toLong()
                    }

                    // The recipients are the users of every mic entry, mapped before conversion,
                    // so empty seats pass a null user to the converter.
                    Logger.i(TAG, "send normal gift to all mic seats")
                    Axis.getService(IGiftUIService::class.java)?.sendGiftToMultiUser(
                        UserInfoConverter.toGirgirUsers(watchApi?.micInfos?.map {
                            it.value?.user
                        }),
                        getBizType(),
                        giftInfo,
                        i,
                        viewModel?.id ?: 0L,
                        autoBuy,
                        extendMap,
                        sendFailVipCallback,
                        callback
                    )

                } else {
                    //单人送礼
                    sendGift(
                        user, giftInfo, i, autoBuy, onlyShowToUser,
                        object : IDataCallback<SendGiftResult?> {
                            // Single sends ignore the result. Chat output comes from the
                            // ComboHitEvent and broadcast handlers.
                            override fun onDataLoaded(result: SendGiftResult?) {
                            }

                            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                            }
                        }
                    )
                }
            },
            clickPackageSendAllCallback = { user, giftList ->
                val gifts = giftList.orEmpty()
                val extendMap = HashMap<String, Long>()
                extendMap["isAllPackage"] = 1
                var allPackagePrice = 0L
                gifts.forEachIndexed { index, giftInfo ->
                    allPackagePrice += giftInfo.pricingList[0].currencyAmount * giftInfo.count
                    //整包礼物发送，最后一个礼物带上整包总价
                    if (index == gifts.lastIndex) {
                        // The running total is the sum of pricingList[0].currencyAmount × count
                        // over the gifts sent so far. Example: gifts priced 10 ×3 and 5 ×2 give
                        // allPackagePrice 30 + 10 = 40 on the last gift. pricingList must not be
                        // empty for any gift.
                        extendMap["isLastGiftOfAllPackage"] = 1
                        extendMap["allPackagePrice"] = allPackagePrice
                    }

                    // Every gift in the package goes out with its own count, no auto-buy, and the
                    // same extendMap instance. sendGift merges the analytics keys into that map
                    // each time.
                    sendGift(
                        user, giftInfo, giftInfo.count, false,
                        onlyShowToUser,
                        object : IDataCallback<SendGiftResult?> {
                            override fun onDataLoaded(result: SendGiftResult?) {
                            }

                            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                            }
                        },
                        extendMap
                    )
                }
            },
            revenueCallback = this
        )
    }

    /**
     * 增加礼物相关的埋点信息，包括房间类型，发送类型，接收人等
     */
    override fun addGiftExtenndMap(extenndMap: HashMap<String, Long>?, sendType: Int) {
        // A channelType of 2 is treated as one-to-one. This selects the second playType column
        // below.
        val isOneToOne = watchApi?.liveRoomInfo?.channelInfo?.channelType == 2
        val liveUserId = watchApi?.liveRoomInfo?.owUser?.uid ?: 0L
        //麦位1上的用户，没有则取房主
        var currentOnMicId = watchApi?.getMicInfo(1)?.user?.uid ?: 0L
        // When seat 1 is empty or unknown, realAnchorUid falls back to the room owner, and then to
        // 0 if the owner is unknown too.
        if (currentOnMicId == 0L) {
            currentOnMicId = liveUserId
        }
        // Worked example: for sendType 1 in a channel of type 2, division mode 0 gives 18 and mode
        // 1 gives 14. A mode that is still null (not loaded) also gives 14, because null is not 0.
        // Outside one-to-one channels, sendType 1 gives 12. sendType 4 gives 4, and 5 or any other
        // value gives 1.
        var playType = when (sendType) {
            1 -> if (isOneToOne) {
                if (revenueSharingLiveData.value == 0) 18 else 14
            } else
                12
            2 -> if (isOneToOne) {
                if (revenueSharingLiveData.value == 0) 19 else 15
            } else
                13
            3 -> if (isOneToOne) {
                if (revenueSharingLiveData.value == 0) 20 else 17
            } else 16
            4 -> 4
            else -> 1
        }
        // target is always the room owner's uid, whoever receives the gift.
        extenndMap?.apply {
            put("playType", playType.toLong())
            put("target", liveUserId)
            put("realAnchorUid", currentOnMicId)
        }

        extenndMap?.apply {
            // The seat layout comes from the ILink component, with SP_GRID_TYPE_9 as the default
            // when the component or its value is absent.
            val type = ComponentManager.getInstance().getComponent(ILink::class.java)?.seatTypeData?.value
                ?: SeatListView.SP_GRID_TYPE_9
            put("roomType", type.toLong())
        }
        Logger.i(TAG, "addGiftExtenndMap:${extenndMap}")
    }

    /**
     * 初始化礼物动画等相关View
     * @param topMargin 流光视图的顶部边距
     */
    override fun init(topMargin: Int) {
        // The SVGA data and the broadcast registration both use the room id, which is 0 when the
        // view model has none.
        val roomId = viewModel?.id ?: 0L
        val svgaData = IGiftUIService.SVGAData()
        svgaData.sid = viewModel?.id ?: 0L
        val type = ComponentManager.getInstance().getComponent(ILink::class.java)?.seatTypeData?.value?:0
        svgaData.roomType = type
        svgaData.from = IGiftUIService.SVGAData.From.LIVE
        // The builder chain stops at the first null, so a missing gift service installs none of
        // the views. Tapping the combo view reopens the panel for the last targetUser.
        Axis.getService(IGiftUIService::class.java)?.registerRevenueBroadcast(roomId)
            ?.installStreamLightView(owner as Context, R.id.fl_revenue_streamlight, topMargin)
            ?.installSVGAView(
                owner as Context, svgaData, R.id.fl_revenue_svga_gift,
                if(getBizType() == 2017) null else R.id.fl_revenue_svga_vip,
                R.id.fl_revenue_guard_top, R.id.fl_revenue_guard_all_screen
            )?.installComboView(
                owner as Context, getBizType(), R.id.fl_revenue_combo, viewModel?.id ?: 0L
            ) {
                showGift(targetUser)
            }
        // Keeps svgaData.roomType in step with later seat-layout changes. owner!! needs a non-null
        // owner here.
        type.let {
            ComponentManager.getInstance().getComponent(ILink::class.java)?.seatTypeData?.observe(owner!!){
                svgaData.roomType = it
            };
        }
        // Starts the one-time division-mode query so that playType has a mode before the first
        // send.
        getRevenueSharingData()
    }

    /**
     * 查询快捷礼物
     */
    override fun queryQuickGifts() {
        // Runs the type 18 query each time the common view model reports a sid. Only the first
        // returned gift is kept as quickGift.
        viewModel?.getApi(ILiveMidPlatform::class.java)
            ?.componentContext?.commonViewModel?.observeSid(owner) {
                Axis.getService(IGiftUIService::class.java)?.queryGiftsByType(getBizType(), it,
                    watchApi?.liveRoomInfo?.owUser?.uid ?: 0L, 18, object :
                        IDataCallback<List<GiftInfo>> {
                        override fun onDataLoaded(result: List<GiftInfo>) {
                            if (result.isNotEmpty()) {
                                quickGift = result[0]
                                quickGiftLiveData.value = quickGift
                            } else {
                                quickGiftLiveData.value = null
                            }
                        }

                        // A failed query clears the LiveData, but the previous quickGift field
                        // keeps its old value.
                        override fun onDataNotAvailable(errorCode: Int, desc: String) {
                            quickGiftLiveData.value = null
                        }
                    })
            }

    }

    /**
     * Observers get null when no quick gift is available.
     */
    override fun observeQuickGift(owner: LifecycleOwner, observer: Observer<GiftInfo?>) {
        quickGiftLiveData.observe(owner, observer)
    }

    /**
     * 查询freeCdGift
     */
    override fun queryFreeCdGifts() {
        // Same flow as queryQuickGifts, but for gift type 19, stored in freeCdGift.
        viewModel?.getApi(ILiveMidPlatform::class.java)?.componentContext
            ?.commonViewModel?.observeSid(owner) {
                Axis.getService(IGiftUIService::class.java)?.queryGiftsByType(
                    getBizType(),
                    it,
                    watchApi?.liveRoomInfo?.owUser?.uid ?: 0L,
                    19,
                    object :
                        IDataCallback<List<GiftInfo>> {
                        override fun onDataLoaded(result: List<GiftInfo>) {
                            if (result.isNotEmpty()) {
                                freeCdGift = result[0]
                                freeCdGiftLiveData.value = freeCdGift
                            } else {
                                freeCdGiftLiveData.value = null
                            }
                        }

                        // A failure clears the LiveData, while freeCdGift keeps its previous
                        // value.
                        override fun onDataNotAvailable(errorCode: Int, desc: String) {
                            freeCdGiftLiveData.value = null
                        }
                    })
            }

    }

    override fun observeFreeCdGift(owner: LifecycleOwner, observer: Observer<GiftInfo?>) {
        freeCdGiftLiveData.observe(owner, observer)
    }

    /**
     * 发礼物
     * @param toUser 接收礼物的对象
     * @param giftInfo 礼物信息
     * @param sendCount 发送个数
     * @param autoBuy 发送时余额不足，是否自动购买
     * @param onlyShowToUser 再次唤起送礼面板是否只能会恢复当前用户
     */
    override fun sendGift(
        toUser: GirgirUser.UserInfo?,
        giftInfo: GiftInfo,
        sendCount: Int,
        autoBuy: Boolean,
        onlyShowToUser: Boolean,
        sendResultCallback: IDataCallback<SendGiftResult>?,
        extenndMap: HashMap<String, Long>?,
    ) {
        // Adds the analytics keys only when the caller passes a map. With a null map, nothing is
        // merged and null is forwarded.
        extenndMap?.putAll(getGiftExtendMap(toUser?.uid))
        Axis.getService(IGiftUIService::class.java)?.apply {
            // If the send fails in a way that calls back, the panel reopens for the same recipient
            // with the same onlyShowToUser flag.
            sendGift(owner as Context, getBizType(), giftInfo, toUser, sendCount,
                viewModel?.id ?: 0L, autoBuy, extenndMap,
                { this@RevenueImpl.showGift(toUser, onlyShowToUser) },
                sendResultCallback
            )
        }
    }

    /**
     * Chooses the sendType for addGiftExtenndMap. A free chat room gives 5. Otherwise, a recipient
     * equal to the seat 1 user gives 1 and any other recipient gives 2. A 1v1 source gives 4.
     * Example: toUid null with seat 1 empty compares 0 to null, which is not equal, so the result
     * is 2.
     */
    override fun getGiftExtendMap(toUid: Long?): HashMap<String, Long> {
        return HashMap<String, Long>().apply {
            if (liveSourceType != LiveSourceType.CHAT1v1) {
                //视频房
                if (Axis.getService(IBlinddate::class.java)?.isInFreeChatRoom().isTrue) {
                    addGiftExtenndMap(this, 5)
                } else {
                    //获取麦位1为嘉宾
                    val guestMic = watchApi?.getMicInfo(1)
                    val guestUid = guestMic?.user?.uid ?: 0L
                    if (guestUid == toUid) {
                        addGiftExtenndMap(this, 1)
                    } else {
                        addGiftExtenndMap(this, 2)
                    }
                }
            } else {
                //1V1
                addGiftExtenndMap(this, 4)
            }
            Logger.i(TAG, "getGiftExtendMap $this")
        }
    }

    /**
     * 发送快捷礼物
     */
    override fun sendQuickGift(shouldTips: Boolean) {
        // Teenager mode blocks quick gifts just as it blocks the panel.
        if (Axis.getService(ITeenagerService::class.java)?.isTeenagerMode() == true) {
            ToastUtil.showToast(R.string.str_teenager_model_hint)
            return
        }
        Log.i(TAG, "sendQuickGift")
        // Nothing happens until queryQuickGifts has found a gift.
        quickGift?.let {
            // The tips (QuickGiftTipsDialog) come first until the user ticks "don't ask again";
            // its send button calls back here with shouldTips false.
            if (shouldTips && PreferenceHelper.getInstance()
                    ?.getBoolean("PREF_QUICK_GIFT_NOTIFY_${AuthManager.getUid()}", false) != true) {
                // The UI shows the tips dialog and no gift is sent on this call.
                quickGiftTipsLiveData.value = true
                return
            }
            //优先取麦位1上的用户，拿不到则拿房主信息去送
            val onMicAnchor = watchApi?.getMicInfo(1)?.user
                ?: watchApi?.liveRoomInfo?.owUser
            // Only uid and nickname are filled. With no seat 1 user and no owner info, the gift
            // goes to uid 0.
            val onMicUserInfo =  GirgirUser.UserInfo()
            onMicUserInfo.uid = onMicAnchor?.uid ?: 0L
            onMicUserInfo.nickName = onMicAnchor?.nickName ?: ""
            // Sends one gift with auto-buy on. A reopened panel is not locked to this recipient.
            sendGift(
                onMicUserInfo, it, 1, true, false,
                object : IDataCallback<SendGiftResult?> {
                    override fun onDataLoaded(result: SendGiftResult?) {
                        // A successful send expands the quick-gift entry.
                        spreadOrShrinkLiveData.value = true
                        //快捷礼物发送打点
                        Axis.getService(IHiido::class.java)?.sendEvent(
                            "10401",
                            "0004",
                            "1"
                        )
                        // Success is reported with code 1000. The failure branch reports the
                        // server error code as text.
                        Axis.getService(IReportCode::class.java)
                            ?.report(ReportCodeURI.SEND_GIFT, "1000")
                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        Axis.getService(IHiido::class.java)?.sendEvent(
                            "10401",
                            "0004",
                            "0"
                        )
                        Axis.getService(IReportCode::class.java)
                            ?.report(
                                ReportCodeURI.SEND_GIFT,
                                errorCode.toString()
                            )
                    }

                })
        }
    }

    override fun sendFreeCdGift() {
        Log.i(TAG, "sendFreeCdGift")
        // Uses the same recipient choice as sendQuickGift, but with no teenager check, no tips,
        // and no reporting.
        freeCdGift?.let {
            //优先取麦位1上的用户，拿不到则拿房主信息去送
            val onMicAnchor = watchApi?.getMicInfo(1)?.user
                ?: watchApi?.liveRoomInfo?.owUser
            val onMicUserInfo = GirgirUser.UserInfo()
            onMicUserInfo.uid = onMicAnchor?.uid ?: 0L
            onMicUserInfo.nickName = onMicAnchor?.nickName ?: ""
            sendGift(
                onMicUserInfo, it, 1, true, false,
                object : IDataCallback<SendGiftResult?> {
                    override fun onDataLoaded(result: SendGiftResult?) {
                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {}
                })
        }
    }

    override fun stayStart() {
        Logger.i(TAG, "stayStart")
        // Auto-expansion happens at most once per uid, because the flag is stored only after a
        // full 30 s stay.
        if (PreferenceHelper.getInstance()
                ?.getBoolean("PREFS_QUICK_GIFT_SHOW_${AuthManager.getUid()}", false) == true
        ) {
            //已自动展开过，不再自动展开
            Logger.i(TAG, "has spread,return")
            return
        }
        // Calling this again restarts the 30 s count. If the room is destroyed first, the timer is
        // cancelled and the flag stays unset.
        spreadTimer?.cancel()
        spreadTimer = object : CountDownTimer(30000, 1000) {
            override fun onFinish() {
                Logger.i(TAG, "stayStart finish")
                autoSpreadLiveData.value = true
                PreferenceHelper.getInstance()
                    ?.putBoolean("PREFS_QUICK_GIFT_SHOW_${AuthManager.getUid()}", true)
            }

            override fun onTick(millisUntilFinished: Long) {
                Logger.i(TAG, "stayStart tick,millisUntilFinished:${millisUntilFinished}")
            }
        }
        spreadTimer?.start()
    }

    override fun observeAutoSpread(owner: LifecycleOwner, observer: Observer<Boolean>) {
        autoSpreadLiveData.observe(owner, observer)
    }


    override fun observeSpreadOrShrink(owner: LifecycleOwner, observer: Observer<Boolean>) {
        spreadOrShrinkLiveData.observe(owner, observer)
    }

    override fun shrinkPrepare() {
        Logger.i(TAG, "shrinkPrepare")
        shrinkTimer?.cancel()
        // 3100 ms with 100 ms ticks gives about 31 progress updates before the entry collapses.
        // Each call restarts the countdown from the full time.
        shrinkTimer = object : CountDownTimer(3100, 100) {
            override fun onFinish() {
                Logger.i(TAG, "shrinkPrepare finish")
                shrinkCountDownLiveData.value = IRevenue.CountDownInfo(true, 0)
                spreadOrShrinkLiveData.value = false
            }

            override fun onTick(millisUntilFinished: Long) {
                Logger.i(TAG, "shrinkPrepare tick,millisUntilFinished:${millisUntilFinished}")
                shrinkCountDownLiveData.value = IRevenue.CountDownInfo(false, millisUntilFinished)
            }
        }
        shrinkTimer?.start()
    }

    override fun observerShrinkPrepare(
        owner: LifecycleOwner,
        observer: Observer<IRevenue.CountDownInfo>
    ) {
        shrinkCountDownLiveData.observe(owner, observer)
    }

    override fun observerQuickGiftTips(
        owner: LifecycleOwner,
        observer: Observer<Boolean>
    ) {
        quickGiftTipsLiveData.observe(owner, observer)
    }

    override fun querySendQuickGiftCount() {
        // The existence of the notify key, whatever its value, marks the user as not first-time,
        // with no server call.
        if (PreferenceHelper.getInstance()
                ?.contains("PREF_QUICK_GIFT_NOTIFY_${AuthManager.getUid()}") == true
        ) {
            firstSendQuickGiftLiveData.value = false
            return
        }
        Axis.getService(IGiftUIService::class.java)?.queryQuickPropsCount(object :
            IResult<Int> {
            override fun onSuccess(result: Int?, callBackBean: PayCallBackBean?) {
                Logger.i(TAG, "querySendQuickGiftCount success,result:${result}")
                // A null or non-positive count from the server means the user has not sent a quick
                // gift yet.
                firstSendQuickGiftLiveData.value = (result ?: 0) <= 0
            }

            override fun onFail(
                errorCode: Int,
                reason: String?,
                callBackBean: PayCallBackBean?
            ) {
                Logger.i(
                    TAG,
                    "querySendQuickGiftCount fail,code:${errorCode},failReason:${reason}"
                )
                // On failure the first-send prompt is not shown.
                firstSendQuickGiftLiveData.value = false
            }

        })
    }

    override fun observerIsFirstSendQuickGift(
        owner: LifecycleOwner,
        observer: Observer<Boolean>
    ) {
        firstSendQuickGiftLiveData.observe(owner, observer)
    }

    override fun destroy() {
    }

    /**
     * 处理分成模式广播和收礼积分广播
     */
    @MessageBinding
    fun receivedRevennueBroadcast(event: ServiceBroadcastEvent) {
        // Handles two broadcast kinds, told apart by service and function names. Parsing runs
        // inside CrashProtector.safeRun with an empty second block.
        CrashProtector.safeRun({
            if (event.first == "girgirLivePlay" && event.second == "roomDivisionModeBroadcast") {
                GirgirLiveplay.RoomDivisionModeBroadcast.parseFrom(event.third)?.let {
                    Logger.i(TAG, "roomDivisionModeBroadcast $it")
                    // Division-mode pushes for other rooms are ignored.
                    if (it.sid == viewModel?.id) {
                        // The new mode changes the playType computed for later gifts.
                        revenueSharingLiveData.value = it.divisionMode
                        ToastUtil.showToast(R.string.str_room_division_mode_hint)
                    }
                }
            } else if(event.first == "findYouMission" && event.second == "userRoomReceiveScoreBroadcast") {
                FindYouMission.UserRoomReceiveScoreBroadcast.parseFrom(event.third)?.let {
                    Logger.i(TAG, "userRoomReceiveScoreBroadcast $it")
                    // Merges the pushed entry into the existing list by uid. A uid not already in
                    // the list is not added, and a list that is still null becomes an empty list.
                    val newList = mutableListOf<FindYouMission.UserReceiveScoreInfo>()
                    userReceiveScoreLiveData.value?.forEach { info ->
                        if(it.userReceiveScoreInfo?.uid == info.uid){
                            newList.add(it.userReceiveScoreInfo)
                        }else{
                            newList.add(info)
                        }
                    }
                    userReceiveScoreLiveData.value = newList
                }
            }
        }, { })
    }

    /**
     * 送礼成功
     */
    @MessageBinding
    fun giftSendSuccess(event: ComboHitEvent) {
        // Echoes a successful send into the user's own chat. It attaches the pay level (0 if
        // unknown) and the first growth logo when that logo is not empty.
        Logger.i(TAG, "giftSendSuccess.")
        val extenssionMap = HashMap<String, String>().apply {
            Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.apply {
                put(ChatInfoKeys.PAY_LEVEL, "${payGrowth?.payLevel ?: 0}")
                if (payGrowth?.payGrowthLogos?.isNotEmpty() == true) {
                    val logoUrl = payGrowth?.payGrowthLogos?.get(0)?.logoUrl ?: ""
                    if (!TextUtils.isEmpty(logoUrl)) {
                        put(ChatInfoKeys.PAY_GROWTH_LOGO, logoUrl)
                    }
                }
            }
        }
        viewModel?.getApi(ILiveMidPlatform::class.java)
            ?.chatRoomApi?.sendMessageToSelf(
                ChatMessageType.GIFT,
                AuthManager.getUid(),
                "",
                extenssionMap,
                event,
                null
            )
    }

    /**
     * 监听普通礼物广播
     */
    @MessageBinding
    fun giftBroadcastInfo(event: GiftBroadcastEvent) {
        // The expend field must hold valid JSON, because JSONObject throws otherwise. sendGiftType
        // 15 marks a blind box.
        val giftBroInfo = event.getmBroInfo() ?: return
        val chatEventConvertToInfo = ChatEventConvertToInfo.convertGiftInfo(giftBroInfo)
        val extraInfo = JSONObject(giftBroInfo.expend).optInt("sendGiftType", 0)
        val comboHits = chatEventConvertToInfo.comboHits
        Logger.d(TAG, "giftBroadcastInfo, comboHits = ${comboHits}.")
        // For ordinary gifts only the first combo hit (comboHits 1) goes to chat. Later hits are
        // summed up by the combo-finish event.
        if(extraInfo != 15){
            //连击数为1的时候，走这条流程
            when(comboHits) {
                1L -> {
                    sendToChat(chatEventConvertToInfo)
                }
            }
        } else {
            //盲盒礼物
            chatEventConvertToInfo.startSendGift = false
            sendToChat(chatEventConvertToInfo)
        }

    }

    /**
     * 全麦位和指定麦位送礼横幅
     */
    @MessageBinding
    fun multiGiftBroadcastInfo(event: MultiGiftBroadcastEvent) {
        // Handles gifts sent to all seats or to several chosen seats. The chat messages come from
        // sendSurpriseGifts and the on-seat bubbles from the code after it.
        val giftBroInfo = event.multiGiftInfo ?: return
        Logger.d(TAG, "multiGiftBroadcastInfo")
        // The gift lookups below wait for the gift cache, so the rest runs in the room's scope.
        owner?.lifecycleScope?.launch {
        // recUidAndPropIdList maps each receiver uid to the propsId that receiver got. The map
        // stays empty when expend is empty or the key is absent.
        val chatEventConvertToInfo = ChatEventConvertToInfo.convertGiftInfo(giftBroInfo)
        //保存触发礼物+接收礼物方的uid和propsId
        var map = HashMap<String, String>().apply {
            if (chatEventConvertToInfo.expend.isNotEmpty()) {
                val jsonObject = JSONObject(chatEventConvertToInfo.expend)
                if (jsonObject.has("recUidAndPropIdList")) {
                    putAll(GsonUtils.parse(jsonObject.optString("recUidAndPropIdList")))
                }
            }
        }
        //保存消息所需的接收方信息
        val targetUsers = giftBroInfo.targetUsers
        // Posts the chat messages before any bubble is shown.
        sendSurpriseGifts(targetUsers, map, chatEventConvertToInfo)
        val svgaName = chatEventConvertToInfo.desc?.optString("svga");
        // Bubbles are shown only when the gift has no svga animation named in desc.
        if(TextUtils.isEmpty(svgaName)){
            // For blind boxes, each receiver's bubble shows the icon of the gift that receiver
            // actually got, looked up by propsId. A key with non-digit characters shows at uid 0,
            // and a non-numeric value makes toInt throw.
            if (chatEventConvertToInfo.type == 15) {
                //显示全麦位礼物气泡
                Axis.getService(IGiftUIService::class.java)?.let {
                    map.forEach { (key, value) ->
                        var realUid = 0L
                        if(TextUtils.isDigitsOnly(key))
                            realUid = key.toLong()
                        val propsId = value.toInt()
                        val propsInfo = it.findGift(propsId, getBizType())
                        propsInfo?.apply {
                            val propsUrl = "${urlPrefix}${staticIcon}"
                            Logger.i(TAG, "surprise gift uid = $realUid , propsUrl = $propsUrl")
                            // The bubble is attached to the Activity's decor view, so owner must
                            // be an Activity.
                            GiftBubbleUtil.showGiftBubble((owner as Activity).window?.decorView as ViewGroup, realUid, propsUrl, true)
                        }
                    }
                }
            } else {
                //显示全麦位礼物气泡
                chatEventConvertToInfo.targetUsers?.forEach { user ->
                    GiftBubbleUtil.showGiftBubble((owner as Activity).window?.decorView as ViewGroup, user.uid, chatEventConvertToInfo.propsUrl, true)
                }
            }
        }
        }
    }

    /**
     * For blind boxes, the first hit posts the aggregate message. Then, when the uid map is not
     * empty, one message is built per target user from that user's gift. A user missing from the
     * map looks up propsId 0, so the message carries a null giftInfo and propsId 0. The function
     * is suspend because findGift is called inside the coroutine.
     */
    private suspend fun sendSurpriseGifts(list: List<SendGiftParamV2.TargetUser>, map: HashMap<String, String>, event: ComboHitEvent) {
        if (event.type == 15) {
            event.startSendGift = true
            if(event.comboHits == 1L){
                sendToChat(event)
            }
            if(map.isNotEmpty()){
                val giftUIService = Axis.getService(IGiftUIService::class.java)
                list.forEach { user ->
                    val giftInfo = giftUIService?.findGift(map[user.uid.toString()]?.toInt() ?: 0, getBizType())
                    val giftBroInfo = GiftBroInfo()
                    giftBroInfo.apply {
                        expend = event.expend
                        giftBroInfo.propsId = giftInfo?.propsId?:0
                        // Each synthetic message counts one gift for one receiver, with the real
                        // and nominal receiver set to the same user.
                        count = 1
                        usedChannel = event.usedChannel
                        senderuid = event.senderuid
                        sendernickname = event.sendernickname
                        realRecveruid = user.uid
                        realRecvernickname = user.nickName?:""
                        recveruid = user.uid
                        recvernickname = user.nickName?:""
                        this.giftInfo = giftInfo
                    }
                    val content = ChatEventConvertToInfo.convertGiftInfo(giftBroInfo);
                    sendToChat(content)
                }
            }
        } else {
            // Non-blind-box gifts behave as in giftBroadcastInfo: only the first hit goes to chat.
            if(event.comboHits == 1L){
                sendToChat(event)
            }
        }
    }

    /**
     * 礼物连击结束
     */
    @MessageBinding
    fun giftComboFinishInfoEvent(event: GiftComboFinishEvent?) {
        // Only events whose combo is marked finished go to chat.
        val giftComboFinishInfo = event?.getmComboFinishInfo() ?: return
        val isFinishCombo = giftComboFinishInfo.giftComboInfo?.isFinishCombo ?: false
        Logger.d(TAG, "combo finish GiftComboFinishInfoEvent. isFinished = ${isFinishCombo}.")
        if (isFinishCombo) {
            val chatEventConvertToInfo = ChatEventConvertToInfo.convertGiftFinishInfo(giftComboFinishInfo)
            chatEventConvertToInfo.isFinish = true
            val extraInfo = JSONObject(chatEventConvertToInfo.expend)
            val type = extraInfo.optInt("sendGiftType", 0)
            val luckyPackSize = extraInfo.optInt("surprisePropCount", 0)
            val isSendAllGuests = extraInfo.optInt("isSendAllGuest", 0) == 1
            //单人送出多个盲盒时不再发送连击结束消息
            if (type == 15 && luckyPackSize > 1 && !isSendAllGuests) {
                return
            }
            sendToChat(chatEventConvertToInfo)
        }
    }

    /**
     * The ComboHitEvent must also be a SlyMessage, because the cast throws otherwise. Chat views
     * receive it from SlyBus.
     */
    private fun sendToChat(event: ComboHitEvent) {
        Logger.i(TAG, "sendToChat = $event.")
        SlyBus.send(event as SlyMessage)
    }

    /**
     * 跳转守护购买页面
     */
    override fun toGuardPageFromRoom(toUser: GirgirUser.UserInfo?) {
        // The guard page URI carries the same playType, target and roomType that a gift to this
        // user would carry.
        val extendMap = getGiftExtendMap(toUser?.uid)
        Axis.getService(IUriService::class.java)?.handlerUri(String.format(
            GirgirUriConstant.GUARD.value,
            toUser?.uid,
            viewModel?.id,
            extendMap["playType"],
            extendMap["target"],
            extendMap["roomType"]
        ))
    }

    /**
     * Pages through the room's audience by delegating to the platform audience API.
     */
    override fun getChannelUsers(
        pageSize: Int,
        offset: Int,
        callback: AudienceApi.OnChannelQueryListener
    ) {
        viewModel?.getApi(ILiveMidPlatform::class.java)?.audienceApi?.getChannelUsers(
            pageSize,
            offset,
            callback
        )
    }

    override fun observerCacheChannelUsers(
        owner: LifecycleOwner,
        observer: Observer<List<LpfUser.UserInfo>>
    ) {
        // Forwards to the platform's cached audience list for this owner.
        viewModel?.getApi(ILiveMidPlatform::class.java)?.audienceApi?.observeChannelUsers(owner, observer)
    }

    /**
     * Stays null until the division-mode query answers. addGiftExtenndMap treats null like any
     * non-zero mode.
     */
    private var revenueSharingLiveData = MutableLiveData<Int>()
    /**
     * Filled by updateUserRoomReceiveScoreByUids and then patched by the
     * userRoomReceiveScoreBroadcast handler.
     */
    private var userReceiveScoreLiveData = MutableLiveData<List<FindYouMission.UserReceiveScoreInfo>>()

    // 查询房间分成模式，失败时置为0
    override fun getRevenueSharingData(): MutableLiveData<Int> {
        // The request is sent only while the value is null. Failure or a non-zero code stores 0,
        // so the query runs at most once per outcome.
        if (revenueSharingLiveData.value == null) {
            val reqParam = GirgirLiveplay.QueryRoomDivisionModeReq()
            reqParam.sid = viewModel?.id ?: 0L
            val protocolRequest = ProtocolRequest().apply {
                this.reqParam = reqParam
                functionName = "queryRoomDivisionModeInfo"
                serverName = "girgirLivePlay"
            }
            Logger.i(
                TAG,
                "mFunctionName: ${protocolRequest.functionName} mServerName: ${protocolRequest.serverName} mReqParam: ${protocolRequest.reqParam}"
            )
            ProtocolService.sendRequest(protocolRequest, object : ProtocolService.CallBack<MessageNano> {
                // Gives ProtocolService the message type to decode the reply into.
                override fun get(): MessageNano {
                    return GirgirLiveplay.QueryRoomDivisionModeResp()
                }

                override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                    Logger.i(
                        TAG,
                        "queryRoomDivisionModeInfo onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex"
                    )
                    revenueSharingLiveData.value = 0
                }

                override fun onMessageSuccess(response: MessageResponse<MessageNano>) {
                    (response.get() as GirgirLiveplay.QueryRoomDivisionModeResp).apply {
                        Logger.i(
                            TAG,
                            "queryRoomDivisionModeInfo ${if (code == 0) "Success " else "onError"}code : $code -  ${message}]"
                        )
                        if(code==0){
                            revenueSharingLiveData.value = divisionMode
                        }else{
                            revenueSharingLiveData.value = 0
                        }
                    }
                }
            })
        }
        return revenueSharingLiveData
    }

    /**
     * Updates the value at once, before the server answers. A failure or a non-zero code restores
     * the previous value. If that value was null, the next getRevenueSharingData call queries
     * again.
     */
    override fun changeRevenueSharingMode(mode: Int) {
        val prev = revenueSharingLiveData.value
        GirgirLiveplay.RoomDivisionModeReq().apply {
            divisionMode = mode
            sid = viewModel?.id ?: 0L
            revenueSharingLiveData.value = mode
        }.also { reqParam ->
            ProtocolRequest().apply {
                this.reqParam = reqParam
                functionName = "insertOrUpdateRoomDivisionMode"
                serverName = "girgirLivePlay"
            }.also { protocolRequest ->
                Logger.i(
                    TAG,
                    "mFunctionName: ${protocolRequest.functionName} mServerName: ${protocolRequest.serverName} mReqParam: ${protocolRequest.reqParam}"
                )
                ProtocolService.sendRequest(protocolRequest, object : ProtocolService.CallBack<MessageNano> {
                    override fun get(): MessageNano {
                        return GirgirLiveplay.RoomDivisionModeResp()
                    }

                    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                        Logger.i(
                            TAG,
                            "insertOrUpdateRoomDivisionMode onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex"
                        )
                        revenueSharingLiveData.value = prev
                    }

                    override fun onMessageSuccess(response: MessageResponse<MessageNano>) {
                        (response.get() as GirgirLiveplay.RoomDivisionModeResp).apply {
                            Logger.i(
                                TAG,
                                "insertOrUpdateRoomDivisionMode ${if (code == 0) "Success " else "onError"}code : $code -  ${message}]"
                            )
                            if(code!=0){
                                revenueSharingLiveData.value = prev
                            }
                        }
                    }
                })
            }
        }
    }

    override fun observerUserReceiveScoreInfoList(
        owner: LifecycleOwner,
        observer: Observer<List<FindYouMission.UserReceiveScoreInfo>>
    ) {
        userReceiveScoreLiveData.observe(owner, observer)
    }

    /**
     * Requests scores for the given uids in this room. Success replaces the whole list, while a
     * non-zero code or an empty result leaves the current list unchanged.
     */
    override fun updateUserRoomReceiveScoreByUids(uids: LongArray) {
        FindYouMission.GetUserRoomReceiveScoreReq().apply {
            this.uids = uids
            this.sid = viewModel?.id?:0L
        }.let { reqParam ->
            ProtocolRequest().apply {
                this.reqParam = reqParam
                functionName = "getUserRoomReceiveScoreByUids"
                serverName = "findYouMission"
            }.also { req ->
                ProtocolService.sendRequest(req, object : IMessageCallback<MessageNano> {
                    override fun get(): MessageNano {
                        return FindYouMission.GetUserRoomReceiveScoreResp()
                    }

                    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                        Logger.e(TAG, "getUserRoomReceiveScoreByUids fail", ex)
                    }

                    override fun onMessageSuccess(response: MessageResponse<MessageNano>) {
                        val resData = response.get() as FindYouMission.GetUserRoomReceiveScoreResp
                        // An empty reply does not clear the existing scores.
                        if(resData.code != 0 || FP.isEmpty(resData.userReceiveScoreInfo)) {
                            Logger.i(TAG, "getUserRoomReceiveScoreByUids fail,code:${resData.code},message:${resData.message}")
                            return
                        }
                        Logger.i(TAG, "getUserRoomReceiveScoreByUids success,result:$resData")
                        userReceiveScoreLiveData.value =  resData.userReceiveScoreInfo?.toList()
                    }
                })
            }
        }
    }

    companion object {
        private const val TAG = "RevenueImpl"
    }
}
