/*
 * Acts as the room's gift and revenue view model. On construction it registers on Sly and asks the
 * gift UI service for the gift list. It opens the gift panel and sends gifts to one seat, to all
 * seats or as a whole package, and it exposes score and apply-pay state as LiveData for
 * IRoomRevenueDS. Revenue broadcasts reach receivedRevennueBroadcast, which parses each payload
 * and routes it by category and subtype. Gift broadcasts are converted to ComboHitEvent off the
 * main thread, and first hits and finished combos are posted back on Sly, where the binder hands
 * them to giftSendSuccess to add a chat line.
 */
package com.duowan.voice.room.roomrevenue

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import axis.ServiceHub
import app.crash.TryCatchUtils
import app.log.LogFacade
import auth.IdGenerator
import com.duowan.voice.room.RoomReporter
import com.duowan.voice.room.chat.view.viewholder.ChatMessageType
import com.duowan.voice.room.chat.view.viewholder.ChatStyleKey
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.link.LinkRepository
import com.duowan.voice.videochat.utils.filterNotNullUsers
import com.duowan.voice.videochat.utils.toGirgirUserInfo
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.girgir.proto.nano.FindYouMission
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.gift.ChatEventConvertToInfo
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.dorvarex.girgir.teenager.api.ITeenagerService
import com.lorranex.turnover.gift.bean.GiftInfo
import com.yy.liveplatform.proto.nano.LpfUser
import com.yy.mobile.framework.revenuesdk.gift.util.BroadcastMsgParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.ServiceFailResult
import tv.athena.util.FP
import tv.athena.util.toast.ToastUtil
import revenuebroadcast.RevenueBroadcastEvent
import rpc.ServiceResponse
import giftbroadcast.GiftBroadcastEvent
import giftbroadcast.MultiGiftBroadcastEvent
import giftbroadcast.PropComboFinishNotify
import giftresult.ConsumeAndUseMultipleResponse
import giftresult.GiftSendResult

open class RoomRevenueDataSource :  ViewModel(), IRoomRevenueDS
{
    private val logTag: String = "RoomRevenueDataSource"

    // Gift channel id passed to the gift UI service for the gift list, single sends, multi sends
    // and the panel, while link queries and the extend map use ZeusRoom.businessType instead; the
    // init block requests the gift list with the value held at construction.
    var businessType: Int = 2012

    // Latest per-user received scores in server order, replaced whole by
    // updateUserRoomReceiveScoreByUids and patched per uid by the score broadcast.
    val roomUserScoreLiveData: SafeLiveData< List<FindYouMission.UserReceiveScoreInfo>> = SafeLiveData()


    // Receives every converted multi-gift broadcast, without the combo-count filter applied to
    // single-gift events.
    val comboHitLiveData: SafeLiveData<ComboHitEvent> = SafeLiveData()

    private val scope: CoroutineScope
        get() = scopeLazy.value

    // Built on first use, so an instance that never handles a broadcast never creates a scope; the
    // SupervisorJob keeps one failed conversion from cancelling the others.
    private val scopeLazy = lazy { CoroutineScope(Dispatchers.IO + SupervisorJob()) }
    override val applyNeedPayData: SafeLiveData<Boolean>
        get() = applyNeedPayLiveData

    // Whether applying to link needs payment; it stays null until getInterconnectPaySwitch
    // replies, and it becomes null if that reply is null.
    val applyNeedPayLiveData = SafeLiveData< Boolean>()

    // Whether the user may change that pay switch, filled from the same reply.
    val allowSetApplyPayLiveData = SafeLiveData< Boolean>()

    // Registration is paired with the unregister in onCleared, and broadcasts only reach this
    // instance between the two.
    init {
        Sly.register(this)
        ServiceHub.AxisServices.get(IGiftUIService::class.java)?.getGiftList(
            ZeusSession.userId,
            IdGenerator.nextId(),
            businessType,
            null,
            true
        )
    }

    override val allowSetApplyPayData: SafeLiveData<Boolean>
        get() = allowSetApplyPayLiveData

    override val userScoreInfoLiveData: SafeLiveData<List<FindYouMission.UserReceiveScoreInfo>>
        get() = roomUserScoreLiveData

    // type: 1 主麦, 2 其他麦位, 3 全麦
    fun addGiftExtendMap(giftExtendMap: HashMap<String, Long?>?, type: Int) {
        // Maps the seat type to playType, so type 3 gives 32; any unrecognised type falls back to
        // 31, the same as type 2.
        val playType = when(type) {
            1 -> 30
            2 -> 31
            3 ->32
            else -> 31
        }
        // A null map is left as it is and gets no keys.
        giftExtendMap?.put("playType", playType.toLong())
        // target is always the room owner's uid, or 0 with no room info, whoever actually receives
        // the gift.
        val target = ZeusRoom.roomInfo?.owner?.uid?:0L
        giftExtendMap?.put("target", target)
        // roomType is 2 in a KTV room and 1 otherwise.
        giftExtendMap?.put("roomType", if(ZeusRoom.businessType.isKtvRoom()) 2L else 1L)
        LogFacade.info(logTag, "addGiftExtenndMap:$giftExtendMap")
    }

    // Called by the Sly binder for every ComboHitEvent, including those this class posts from
    // broadcasts, and turns it into a local gift chat message styled with the sender's pay level
    // and first badge.
    @MessageBinding
    fun giftSendSuccess(event: ComboHitEvent) {
        LogFacade.info(logTag, "giftSendSuccess event$event")
        val map = HashMap<String, String>()
        // If the user service or the current user is missing, the map stays empty and the message
        // is still sent without pay styling.
        ServiceHub.AxisServices.get(IUserService::class.java)?.getCurrentUserInfo()?.let { currentUserInfo ->
            map[ChatStyleKey.PAY_LEVEL] = (currentUserInfo.payGrowth?.payLevel ?: 0).toString()
            val payGrowth = currentUserInfo.payGrowth
            // Only the first logo is used, and a blank URL is skipped instead of being stored.
            if (!payGrowth?.payGrowthLogos.isNullOrEmpty()) {
                val logoUrl = payGrowth?.payGrowthLogos?.get(0)?.logoUrl ?: ""
                if (!TextUtils.isEmpty(logoUrl)) {
                    map[ChatStyleKey.PAY_LOGO_URL] = logoUrl
                }
            }
        }
        ZeusHelper.sendSelfMessage(ChatMessageType.GIFT, "", map, event, null)
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering first stops further broadcasts from launching work on this instance.
        Sly.unregister(this)
        ServiceHub.AxisServices.get(IGiftUIService::class.java)?.unRegisterRevenueBroadcast(ZeusSession.userId)
        // The isInitialized check avoids building a scope only to cancel it.
        if (scopeLazy.isInitialized()) scope.cancel()

    }



    // The reply goes to ZeusRoom.updateMicroInfo, not to this class's LiveData.
    fun querySelfApplyPayConfig() {
        LogFacade.info(
            logTag, "querySelfApplyPayConfigsid sid" + ZeusSession.userId + " businessType" + ZeusRoom.businessType + " "
        )
        // A zero userId means there is no room session, so no query is made.
        if (ZeusSession.userId == 0L) {
            return
        }
        LinkRepository.queryMicroInfo(
            ZeusSession.userId,
            ZeusRoom.businessType.value
        ) { resp: GirgirLiveplay.QueryMicroInfoResp? ->
            ZeusRoom.updateMicroInfo(
                resp
            )
        }
    }

    // Both LiveData values are overwritten from the reply, and a null reply sets both to null.
    fun getInterconnectPaySwitch() {
        LinkRepository.getInterconnectPaySwitch(
            IdGenerator.nextId(),
            ZeusSession.userId,
            ZeusRoom.businessType.value
        ) { resp ->
            applyNeedPayLiveData.value = resp?.needPay
            allowSetApplyPayLiveData.value = resp?.allowPay
        }
    }

    // The request is skipped when the value already matches, and the callback gets true. A null
    // current value differs from either Boolean, so the first save always goes out. On failure the
    // LiveData keeps its old value and the callback gets false.
    override fun saveApplyNeedPaySwitch(needPay: Boolean, callback: ((Boolean) -> Unit)?) {
        if (applyNeedPayLiveData.value != needPay) {
            LinkRepository.saveInterconnectPaySwitch(
                ZeusSession.userId,
                ZeusRoom.businessType.value,
                needPay
            ) { result ->
                if (result) {
                    applyNeedPayLiveData.value = needPay
                }
                callback?.invoke(result)
            }
        } else {
            LogFacade.info(
                logTag, "saveApplyNeedPaySwitch not changed"
            )
            callback?.invoke(true)
        }
    }

    // Fetches scores for the given uids in the current room and replaces the whole list.
    override fun updateUserRoomReceiveScoreByUids(uids: LongArray) {
        // An empty array sends nothing and keeps the current list.
        if (uids.isEmpty()) {
            LogFacade.info(logTag, "updateUserRoomReceiveScoreByUids uids isEmpty")
            return
        }
        val request = FindYouMission.GetUserRoomReceiveScoreReq().apply {
            this.uids = uids
            this.sid = ZeusSession.userId
        }


        val rpcRequest = RpcRequest<FindYouMission.GetUserRoomReceiveScoreReq>().apply {
            setRequest(request)
            setMethod("getUserRoomReceiveScoreByUids")
            setService("findYouMission")
        }
        GirGirRpcService.sendRequest(rpcRequest,
            object : IMessageCallback<FindYouMission.GetUserRoomReceiveScoreResp>{
                override fun onMessageSuccess(data: ServiceResponse<FindYouMission.GetUserRoomReceiveScoreResp>) {

                    // Only a zero code with a non-empty list replaces the value; any other reply,
                    // and any transport failure, leaves the previous scores in place.
                    if (data.data.code == 0 && !FP.empty(data.data.userReceiveScoreInfo)) {
                        LogFacade.info(
                            logTag,
                            "getUserRoomReceiveScoreByUids success,result:${data.data}"
                        )

                        // toList turns the reply's array into a list.
                        roomUserScoreLiveData.value = data.data.userReceiveScoreInfo?.toList()
                    } else {
                        LogFacade.info(
                            logTag,
                            "getUserRoomReceiveScoreByUids fail,code:${data.data.code},message:${data.data.message}"
                        )
                    }
                }

                override fun onMessageFail(
                    errorCode: ServiceFailResult,
                    throwable: Exception?
                ) {
                    LogFacade.errorWithCause(
                        logTag,
                        "getUserRoomReceiveScoreByUids fail",
                        throwable
                    )
                }

                override fun get(): FindYouMission.GetUserRoomReceiveScoreResp {
                   return  FindYouMission.GetUserRoomReceiveScoreResp()
                }

            })


    }

    // Sends one gift to one user. A recipient whose uid matches seat 1's stream user is tagged as
    // the main seat, and any other recipient, including null, is tagged as another seat.
    override fun sendGift(
        userToSend: GirgirUser.UserInfo?,
        giftInfo: GiftInfo,
        giftCount: Int,
        isWeekCard: Boolean,
        callback: IDataCallback<GiftSendResult?>?,
        extend: HashMap<String, Long?>?
    ) {
        // With no user on seat 1 the anchor uid becomes 0.
        val anchorUid = ZeusRoom.findMicStreamInfo(1)?.user?.uid?:0L
        // 主麦
        if (userToSend?.uid == anchorUid) {
            addGiftExtendMap(extend, 1)
        } else {
            addGiftExtendMap(extend, 2)
        }
        // Without a live top activity nothing is sent and the callback is never invoked.
        val curActivity = AppManager.getNotDestroyedTopActivity()
        curActivity?.run {
            // The extend map is changed in place by addGiftExtendMap, then copied into a new map
            // with null values replaced by 0.
            ServiceHub.AxisServices.get(IGiftUIService::class.java)?.sendGift(
                context=this,
                giftChennelId=businessType,
                giftInfo=giftInfo,
                toUser=userToSend,
                sendCount=giftCount,
                sid=ZeusSession.userId,
                extenndMap=extend?.mapValuesTo(HashMap()) { it.value ?: 0L },
                showGiftDialogCallback={
                    showGift(curActivity, userToSend)
                },
                sendResultCallback=callback,
            )
        }

    }

    // Opens the gift panel for one user or, with a null toUser, for every occupied seat with a
    // send-to-all option; the panel's callbacks route sends back into sendGift or into the
    // multi-user send.
    override fun showGift(context: Activity, toUser: GirgirUser.UserInfo?) {
        val teenagerService = ServiceHub.AxisServices.get(ITeenagerService::class.java)
        // Teenager mode blocks the panel and shows a toast instead.
        if (teenagerService?.isTeenagerMode() == true) {
            ToastUtil.show(R.string.user_mode_teenager_mode_tip)
            return
        }
        val onMicUsers =  ZeusRoom.micStreamInfos?.filter { it.user != null }
            ?.map { it.user.toGirgirUserInfo()!! }
        val anchorUid = ZeusRoom.findMicStreamInfo(1)?.user?.uid
        // Every seat stream that has a user, in micStreamInfos order, becomes a selectable
        // recipient.
        val guestUsers =  ZeusRoom.micStreamInfos?.filter { it.user != null }
            ?.map { it.user.toGirgirUserInfo()!! }
        LogFacade.info(
            logTag,
            "showGift,toUser:$toUser anchorUid$anchorUid onMicUsers$guestUsers"
        )
        ServiceHub.AxisServices.get(IGiftUIService::class.java)?.showGift(context,
            toUser=toUser,
            giftChennelId=businessType,
            sid=ZeusSession.userId,
            anchorUid=anchorUid,
            users=guestUsers,
            showSendAllMic=toUser==null,
            onlyShowToUser=toUser!=null,
            isFromLiveRoom=true,
            showUserCardCallback={uid->
                LogFacade.info(logTag,"showUsercard $uid")
                uid?.let { ZeusRoom.findRoomUserInfoComponent()?.showUserCard(it, 7) }
            },
            clickSendCallback={userInfo:  GirgirUser.UserInfo?, sentGift:  GiftInfo?, sentCount:  Int?, weekCard:  Boolean?, sendAll: Boolean? ->
                val giftInfo = sentGift ?: return@showGift
                val count = sentCount ?: 1
                val isWeekCard = weekCard == true
                val isSendAll = sendAll == true
                LogFacade.info(logTag,"send gift id = ${giftInfo.getPropsId()}, type = ${giftInfo.getType()}")
                if (isSendAll) {
                    //送全麦
                    val giftExtenndMap = hashMapOf<String, Long?>(
                        "isSendAllGuest" to 1L
                    )
                    // The send-all map already holds isSendAllGuest, and seat tagging then adds
                    // playType 32 and the room keys.
                    addGiftExtendMap(giftExtenndMap, 3)
                    val callBack = object : IDataCallback<GiftSendResult?> {
                        override fun onDataNotAvailable(errorCode: Int, msg: String) {
                            RoomReporter.reportGiftResult("0",giftInfo.getType())
                            RoomReporter.reportTimedResult("0",toUser?.uid?:0L)
                        }

                        override fun onDataLoaded(result: GiftSendResult?) {
                            RoomReporter.reportGiftResult("1",giftInfo.getType())
                            RoomReporter.reportTimedResult("1", toUser?.uid?:0L)
                        }

                    }

                    // Reports the multi-user send result using the panel's toUser uid, which is 0
                    // when the panel was opened for all seats.
                    val batchCallBack =
                        object : IDataCallback<ConsumeAndUseMultipleResponse?> {
                            override fun onDataNotAvailable(errorCode: Int, msg: String) {
                                RoomReporter.reportGiftResult("0",giftInfo.getType())
                                RoomReporter.reportTimedResult("0",toUser?.uid?:0L)
                            }

                            override fun onDataLoaded(result: ConsumeAndUseMultipleResponse?) {
                                RoomReporter.reportGiftResult("1",giftInfo.getType())
                                RoomReporter.reportTimedResult("1", toUser?.uid?:0L)
                            }

                        }

                    LogFacade.info(
                        logTag,
                        "send normal gift to all mic seats"
                    )

                    // Recipients are the users of all seat streams, passed through
                    // filterNotNullUsers, with autoBuy set.
                    ServiceHub.AxisServices.get(IGiftUIService::class.java)?.sendGiftToMultiUser(toUsers = ZeusRoom.micStreamInfos?.map {
                        it?.user
                    }.filterNotNullUsers(), giftChennelId=businessType,
                        giftInfo=giftInfo,
                        sendCount=count,
                        sid=ZeusSession.userId,
                        autoBuy=true,
                        extenndMap=giftExtenndMap.mapValuesTo(HashMap()) { it.value ?: 0L },
                        showGiftDialogCallback={
                            AppManager.getNotDestroyedTopActivity()?.run {
                                // Reopens the panel in all-seat mode on the current top activity.
                                showGift(this, null)
                            }
                        },
                        sendResultCallback=batchCallBack)
                } else {
                    // 普通送礼
                    sendGift(userInfo, giftInfo, count, isWeekCard, object : IDataCallback<GiftSendResult?> {
                        override fun onDataNotAvailable(errorCode: Int, msg: String) {
                            RoomReporter.reportGiftResult("0",giftInfo.getType())
                            RoomReporter.reportTimedResult("0",toUser?.uid?:0L)
                        }

                        // Single sends also report with the panel's toUser uid, not with the
                        // selected userInfo.
                        override fun onDataLoaded(p0: GiftSendResult?) {
                            RoomReporter.reportGiftResult("1",giftInfo.getType())
                            RoomReporter.reportTimedResult("1", toUser?.uid?:0L)
                        }
                    })
                }
            },
            clickPackageSendAllCallback={userInfo:  GirgirUser.UserInfo?, gifts: List<GiftInfo>? ->
                val list = gifts ?: return@showGift
                val len = list.size
                var giftTotalPrice: Long = 0
                for(i in 0 until len) {
                    // Each package gift gets its own map because sendGift adds seat tags to that
                    // map in place.
                    val giftExtendMap: HashMap<String, Long?> = HashMap<String, Long?>()
                    giftExtendMap["isAllPackage"] = 1
                    val gift = list[i]
                    // Running total of the first pricing amount times the count, with a missing
                    // price counting as 0; gifts priced 10 ×2 and then 5 ×3 give 20 and then 35.
                    giftTotalPrice += (gift.getPricingList()?.firstOrNull()?.getCurrencyAmount() ?: 0L) * gift.getCount()
                    // With those two gifts, the first sends only isAllPackage and the second also
                    // carries allPackagePrice 35.
                    if (i == list.lastIndex) {
                        // 标识最后一个礼物用于计算统计
                        giftExtendMap["isLastGiftOfAllPackage"] = 1
                        giftExtendMap["allPackagePrice"] = giftTotalPrice
                    }
                    // Gifts go out one by one with their own counts and no week card, and each
                    // result is reported separately.
                    sendGift(
                        userInfo, gift, gift.getCount(), false,
                        object : IDataCallback<GiftSendResult?> {
                            override fun onDataNotAvailable(errorCode: Int, msg: String) {
                                RoomReporter.reportGiftResult("0",gift.getType())
                                RoomReporter.reportTimedResult("0",toUser?.uid?:0L)
                            }

                            override fun onDataLoaded(result: GiftSendResult?) {
                                RoomReporter.reportGiftResult("1",gift.getType())
                                RoomReporter.reportTimedResult("1",toUser?.uid?:0L)
                            }
                        },giftExtendMap
                    )
                }
            },
            revenueCallback = object : IGiftUIService.IRevenueCallback {
                // Left empty, so no channel users are supplied to the panel.
                override fun observerCacheChannelUsers(
                    owner: LifecycleOwner,
                    observer: Observer<List<LpfUser.UserInfo>>
                ) {
                }
            })
    }

    // Only the first hit of a combo is posted, so later hits add no chat message.
    fun postComboHitEvent(chatGiftInfo: ComboHitEvent) {
        if (chatGiftInfo.comboHits == 1L) {
            Sly.post(chatGiftInfo)
        }
    }

    fun giftBroadcastInfo(event: GiftBroadcastEvent) {
        // Conversion runs on IO, then posting switches to Main; as in postComboHitEvent, only
        // comboHits 1 is posted.
        scope.launch(Dispatchers.IO) {
            val chatGiftInfo: ComboHitEvent = ChatEventConvertToInfo.convertGift(event)
            withContext(Dispatchers.Main) {
                val comboHits: Long = chatGiftInfo.comboHits
                LogFacade.errorMessage(logTag, "giftBroadcastInfo, comboHits = $comboHits.")
                if (comboHits == 1L) {
                    Sly.post(chatGiftInfo)
                }
            }
        }
    }

    fun multiGiftBroadcastInfo(event: MultiGiftBroadcastEvent) {
        LogFacade.errorMessage(logTag, "multiGiftBroadcastInfo")
        // This runs on the IO scope, so the LiveData is updated with postValue.
        scope.launch {
            val chatGiftInfo = ChatEventConvertToInfo.convertMultiGift(event)
            comboHitLiveData.postValue(chatGiftInfo)
        }
    }

    fun giftComboFinishInfoEvent(event: PropComboFinishNotify) {
        // Posts only when the parsed combo info is finished, and a null parse counts as not
        // finished; the event is flagged with isFinish and posted from the IO scope.
        scope.launch {
            val info = BroadcastMsgParser.parseComboFinish(event)
            val isFinished = info?.getGiftComboInfo()?.isFinishCombo ?: false
            LogFacade.errorMessage(logTag, "combo finish GiftComboFinishInfoEvent. isFinished = $isFinished.")
            if (isFinished) {
                val chatGiftInfo: ComboHitEvent = ChatEventConvertToInfo.convertComboFinish(event)
                chatGiftInfo.isFinish = true
                Sly.post(chatGiftInfo)
            }
        }
    }


    // Runs for every RevenueBroadcastEvent from the binder. Anything thrown while parsing or
    // handling is caught and logged, and unknown category and subtype pairs are ignored.
    @MessageBinding
    fun receivedRevennueBroadcast(event: RevenueBroadcastEvent) {
        TryCatchUtils.tryCatch({
            if("findYouMission" == event.category
                    && "userRoomReceiveScoreBroadcast" == event.subType) {
                // 用广播里的分数替换同一用户的已有分数
                val broadcast = FindYouMission.UserRoomReceiveScoreBroadcast.parseFrom(event.payload)
                if (broadcast != null) {
                    LogFacade.info(logTag, "userRoomReceiveScoreBroadcast $broadcast")
                        // The new list keeps the current order and size, and only the matching uid
                        // is swapped: A:10, B:5 plus a broadcast of B:8 gives A:10, B:8. A uid not
                        // already listed is not added, and with no current list the result is
                        // empty.
                        val list = mutableListOf<FindYouMission.UserReceiveScoreInfo>()
                        roomUserScoreLiveData.value?.forEach {
                            list.add(
                                if (broadcast.userReceiveScoreInfo?.uid == it.uid) {
                                    broadcast.userReceiveScoreInfo
                                } else {
                                    it
                                }
                            )
                        }
                        roomUserScoreLiveData.value = list
                }
            }else if ("TurnoverPbBroadcast" == event.category
                      && "PropUsed" == event.subType) {
                LogFacade.info(logTag,"TurnoverPbBroadcast ${event.category} ${event.subType}")
                // Single, multiple and combo-finish gift broadcasts are each parsed and passed to
                // their own handler.
                GiftBroadcastEvent.parseFrom(event.payload)?.apply {
                    giftBroadcastInfo(this)
                }
            } else if ("TurnoverPbBroadcast" == event.category
                       && "PropUsedMultiple" == event.subType) {
                LogFacade.info(logTag,"TurnoverPbBroadcast ${event.category} ${event.subType}")
                MultiGiftBroadcastEvent.parseFrom(event.payload)?.apply {
                    multiGiftBroadcastInfo(this)
                }
            } else if ("TurnoverPbBroadcast" == event.category
                       && "PropComboFinish" == event.subType) {
                LogFacade.info(logTag,"TurnoverPbBroadcast ${event.category} ${event.subType}")
                PropComboFinishNotify.parseFrom(event.payload)?.apply {
                    giftComboFinishInfoEvent(this)
                }
            }
        }, {
            LogFacade.errorWithCause(logTag, "parse RoomUpdateBroadcast fail", it)
        })
    }
}
