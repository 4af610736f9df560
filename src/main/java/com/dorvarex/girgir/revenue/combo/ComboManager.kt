/*
 * Lets the current user resend their latest gift as a combo, based on the gift broadcasts the user
 * receives. Revenue broadcasts arrive through Sly and are decoded, then handled on an IO coroutine
 * scope. On the main thread, a broadcast whose sender equals uid becomes a stored send parameter:
 * a single-receiver one or a multi-target one. ComboListener.onComboStart is then called, and
 * sendGift replays the stored parameter through Turnover, reporting the outcome back to the
 * listener. setUid performs the Sly subscription, so no broadcast is handled before it is called,
 * and unregister ends the subscription.
 */
package com.dorvarex.girgir.revenue.combo

import android.text.TextUtils
import auth.IdGenerator
import app.axis.AxisServices
import broadcast.RevenueBroadcastEvent
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.lorranex.turnover.Turnover
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.protocol.IFail
import com.lorranex.turnover.protocol.ISuccess
import com.yy.mobile.framework.revenuesdk.gift.requestparam.SendGiftParam
import com.yy.mobile.framework.revenuesdk.gift.requestparam.SendGiftParamV2
import com.yy.mobile.framework.revenuesdk.gift.util.BroadcastMsgParser
import consume.ConsumeAndUseMultipleRequest
import consume.ConsumeAndUseMultipleResponse
import consume.ConsumeRequest
import consume.GiftReceiverItem
import consume.GiftSendResult
import app.crash.TryCatchUtils
import giftevent.GiftBroadcastEvent
import giftevent.MultiGiftBroadcastEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.L
import org.json.JSONObject
import response.ApiResponse
import response.FailResult
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

class ComboManager {
    companion object {
        private const val TAG = "ComboManager"
    }

    /**
     * Reads msgSource from the expand JSON, giving 0 when the key is absent. An empty or non-JSON
     * string makes the JSONObject constructor throw. Callers pass an empty string when expend is
     * null.
     */
    fun getMsgSource(expand:String):Int{
        L.info(TAG, "getMsgSource,expand:$expand")
        return JSONObject(expand).optInt("msgSource")
    }
    /**
     * SupervisorJob keeps one failing launched handler from cancelling the scope, so later
     * broadcasts can still be handled.
     */
    private val scope:CoroutineScope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    }
    /**
     * Both handlers also require a non-zero sender, so the default 0 never matches a broadcast.
     */
    private var uid:Long = 0
    fun setUid(uid:Long){
        this.uid = uid
        Sly.subscribe(this)
    }
    /**
     * Used as both channel and sub-channel id in the send parameters, and as the X-Sid and X-Ssid
     * headers in sendGift.
     */
    private var sid:Long = 0
    private var listener:ComboListener? = null
    /**
     * Only one of these two parameters is replayed, chosen by isMultiGift. The single-receiver one
     * is also the one getCurrentGift looks up.
     */
    private var sendGiftParam: SendGiftParam? = null
    private var sendGiftParamV2: SendGiftParamV2? = null
    /**
     * Taken from the broadcast's expand with a default of 1. The value 15 marks a surprise gift,
     * which changes both the count used and the prop sent.
     */
    private var sendGiftType: Int = 0//赠送礼物的类型
    /**
     * Decodes a multi-target broadcast on the calling coroutine, then does all checks on Main.
     * Unlike giftBroadcastInfo, the listener's interceptor runs here on the main thread.
     */
    suspend fun multiGiftBroadcastInfo(result: MultiGiftBroadcastEvent) {


        L.debug(TAG, "ComboViewModel receiver GiftBroadcastInfoEvent")
        val multiGiftInfo = BroadcastMsgParser.parseMultiGiftBroadcast(result)
        withContext(Dispatchers.Main) {
            if (listener?.interceptMultiGiftInfo(result) == true) {
                L.info(TAG, "multi gift combo show has been intercepted.")
                return@withContext
            }
            if (multiGiftInfo.senderUid == uid && multiGiftInfo.senderUid != 0L) {
                val expandJson = JSONObject(multiGiftInfo.expend)
                sendGiftType = expandJson.optInt("sendGiftType", 1)

                // For a surprise gift the count comes from surprisePropCount, not the broadcast
                // count. For example, {"sendGiftType":15,"surprisePropCount":3} gives 3, so the
                // method returns without starting a combo, while a count of 1 goes on.
                val isSurpriseGift: Boolean = sendGiftType == 15
                val propsCount = if (isSurpriseGift) {
                    expandJson.optInt("surprisePropCount", 1)
                } else {
                    multiGiftInfo.count
                }
                if (isSurpriseGift) {
                    L.info(TAG, "surprisePropCount = $propsCount")
                    if (propsCount > 1) {
                        // 当前奖励类型的礼物不支持批量赠送
                        L.info(TAG, "惊喜礼物批量不支持连送")
                        return@withContext
                    }
                }

                // autoBuy is true when msgSource is 0 or missing. This path leaves sendGiftParam
                // untouched, so getCurrentGift still returns the last single-receiver gift.
                sendGiftParamV2 = SendGiftParamV2.builder()
                    .setPropsId(multiGiftInfo.propsId)
                    .setCount(propsCount)
                    .setSenderUid(
                        multiGiftInfo.senderUid
                    )
                    .setSenderNickname(multiGiftInfo.sendernickname)
                    .setChannelId(sid)
                    .setSubChannelId(sid)
                    .setCount(propsCount)
                    .setExpand(multiGiftInfo.expend)
                    .setTargetUsers(multiGiftInfo.targetUsers)
                    .setAutoBuy(getMsgSource(multiGiftInfo.expend ?: "") == 0)
                    .setUsedChannel(multiGiftInfo.usedChannel)
                    .setExtraList(arrayListOf())
                    .build()

                L.info(
                    TAG,
                    "sendAllMicGiftParam,type:${multiGiftInfo.giftInfo?.type},giftParam:${this@ComboManager.sendGiftParamV2}"
                )
                listener?.onComboStart()
                // The flag is set only after onComboStart returns, so a sendGift call made from
                // inside onComboStart still uses the previous mode.
                isMultiGift = true
            }
        }
    }

    /**
     * Always looks up the single-receiver parameter's propsId, even when the current combo is
     * multi-target. Returns null when no such parameter exists or the gift UI service is
     * unavailable.
     */
    suspend fun getCurrentGift(useChannel:Int): GiftInfo? {
        if (sendGiftParam == null){
            L.error(TAG, "findGift sendGiftParam is null")
            return null
        }
        return AxisServices.getService(IGiftUIService::class.java)?.findGift(sendGiftParam!!.propsId, useChannel = useChannel)
    }


    /**
     * The interceptor is asked before switching to Main, on whatever dispatcher the caller uses;
     * from receivedRevennueBroadcast that is IO.
     */
    suspend fun giftBroadcastInfo(result: GiftBroadcastEvent?) {
        L.debug(TAG, "ComboViewModel receiver GiftBroadcastInfoEvent")
        if (result == null) return

        if (listener?.interceptGiftInfo(result) == true) {
            L.info(TAG, "gift combo show has been intercepted.")
            return
        }
        val giftBroInfo = BroadcastMsgParser.parseGiftBroadcast(result)
        withContext(Dispatchers.Main) {
            if (giftBroInfo.senderuid == uid && giftBroInfo.senderuid != 0L) {
                L.debug(
                    TAG,
                    "nickname " + giftBroInfo.realRecvernickname + "," + giftBroInfo.recvernickname + ", count = " + giftBroInfo.count
                )

                val expandJson = JSONObject(giftBroInfo.expend)
                sendGiftType = expandJson.optInt("sendGiftType", 1)

                val isSurpriseGift: Boolean = sendGiftType == 15
                val propsCount = if (isSurpriseGift) {
                    expandJson.optInt(
                        "surprisePropCount",
                        1
                    )
                } else {
                    giftBroInfo.count
                }
                if (isSurpriseGift) {
                    L.info(TAG, "surprisePropCount = $propsCount")
                    if (propsCount > 1) {
                        // 当前奖励类型的礼物不支持批量赠送
                        L.info(TAG, "惊喜礼物批量不支持连送")
                        return@withContext
                    }
                }

                // Built as a local and copied into the field only after the surprise-count check
                // passes, so a rejected broadcast keeps the previous parameter.
                val sendGiftParam: SendGiftParam = SendGiftParam.builder()
                    .setPropsId(giftBroInfo.propsId)
                    .setCount(propsCount)
                    .setSenderUid(giftBroInfo.senderuid)
                    .setSenderNickname(giftBroInfo.sendernickname)
                    .setRecverUid(giftBroInfo.recveruid)
                    .setRecverNickname(giftBroInfo.recvernickname)
                    .setRealRecverUid(giftBroInfo.realRecveruid)
                    .setRealRecverNickname(giftBroInfo.realRecvernickname)
                    .setChannelId(sid)
                    .setSubChannelId(sid)
                    .setExpand(giftBroInfo.expend)
                    .setAutoBuy(getMsgSource(giftBroInfo.expend ?: "") == 0)
                    .setUsedChannel(giftBroInfo.usedChannel)
                    .setExtraList(arrayListOf())
                    .build()
                L.info(
                    TAG,
                    "giftBroadcastInfo,type:" + giftBroInfo.giftInfo?.type + ",Expand:" + sendGiftParam.expand
                )
                this@ComboManager.sendGiftParam = sendGiftParam
                listener?.onComboStart()
                isMultiGift = false

                L.info(TAG, "start show combo,this:$this")
            }

        }
    }

    private var isMultiGift = false

    /**
     * Replays the stored parameter for the mode set by the latest accepted broadcast. Nothing is
     * sent when that parameter is null.
     */
    fun sendGift() {
        if (isMultiGift) {
            sendGiftParamV2?.apply {
                val request = ConsumeAndUseMultipleRequest()

                val currentUser = AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()
                request.propsId = propsId

                // The sender item takes its nickname from the current user, or an empty string
                // when no user info exists. Its uid comes from IdGenerator.generate().
                request.sender = GiftReceiverItem().also {
                    it.nickName = currentUser?.nickName ?: ""
                    it.uid = IdGenerator.generate()
                }

                request.count = count
                request.expand = expand
                request.channelId = channelId
                // Each target becomes a GiftReceiverItem, with a null nickname turned into an
                // empty string; a null target list stays null.
                request.targetUsers = targetUsers?.map {
                    GiftReceiverItem().also { receiver ->
                        receiver.uid = it.uid
                        receiver.nickName = it.nickName ?: ""
                    }
                }?.toTypedArray()
                Turnover.getService().consumeAndUseMultiple(request,
                    object : ISuccess<ConsumeAndUseMultipleResponse> {
                        override fun onSuccess(result: ApiResponse<ConsumeAndUseMultipleResponse>) {
                            L.info(TAG, "combo sendGiftToUser success,result:$result")
                            // A response reaching onSuccess counts as a success only with code 1.
                            // Any other code is passed to onComboFail, as transport failures are.
                            when (result.code) {
                                1 -> {
                                    listener?.onComboSuccess()
                                }
                                else -> {
                                    listener?.onComboFail(result.code)
                                }
                            }
                        }
                    },
                    object : IFail {
                        override fun onFail(failResult: FailResult, e: Exception?) {
                            L.info(
                                TAG,
                                "combo sendGiftToUser fail,code:" + failResult.code + ",failReason:" + failResult.reason
                            )
                            listener?.onComboFail(code = failResult.code)
                        }
                    }, mapOf("X-Sid" to "$sid", "X-Ssid" to "$sid"))
            }
        } else {
            // For a surprise gift the prop actually sent is boxPropId from expand. For example,
            // {"boxPropId":2001} makes propsId 2001, while a missing key or 0 keeps the
            // broadcast's prop. The change is written into the stored parameter, so later sends
            // keep the replaced id.
            if (sendGiftType == 15) {//惊喜礼物：实际送出的礼物取 expand 中的 boxPropId
                if (!TextUtils.isEmpty(sendGiftParam?.expand)) {
                    val boxPropId = JSONObject(sendGiftParam?.expand).let {
                        if (it.has("boxPropId")) {
                            it.optInt("boxPropId")
                        } else {
                            0
                        }
                    }
                    if (boxPropId != 0) {
                        sendGiftParam?.let {
                            it.propsId = boxPropId
                        }
                    }
                }
            }
            sendGiftParam?.apply {
                val currentUser = AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()
                val request = ConsumeRequest()
                request.propsId = propsId
                // A new requestId is generated on each call, so every combo tap is a separate
                // request, although the other fields repeat.
                request.requestId = IdGenerator.generate().toString()
                request.senderNickname = currentUser?.nickName ?: ""
                request.recvUid = recveruid
                request.realRecvUid = realRecveruid
                request.recvNickname = recvernickname
                request.realRecvNickname = realRecvernickname
                request.count = count
                request.expand = expand
                // Only channelId is copied; the sub-channel reaches the server only through the
                // X-Ssid header.
                request.channelId = channelId

                Turnover.getService().consumeAndUse(request,
                    object : ISuccess<GiftSendResult> {
                        override fun onSuccess(result: ApiResponse<GiftSendResult>) {
                            L.info(TAG, "combo sendGiftToUser success,result:$result")
                            when (result.code) {
                                1 -> {
                                    listener?.onComboSuccess()
                                }
                                else -> {
                                    listener?.onComboFail(result.code)
                                }
                            }
                        }
                    },
                    object : IFail {
                        override fun onFail(failResult: FailResult, e: Exception?) {
                            L.info(
                                TAG,
                                "combo sendGiftToUser fail,code:" + failResult.code + ",failReason:" + failResult.reason
                            )
                            listener?.onComboFail(code = failResult.code)
                        }
                    }, mapOf("X-Sid" to "$sid", "X-Ssid" to "$sid"))
            }
        }

    }

    /**
     * Takes effect for parameters built from broadcasts handled afterwards, and for the headers of
     * every later sendGift.
     */
    fun setSid(sid: Long) {
        this.sid = sid
    }

    /**
     * Replaces any earlier listener; without one, broadcasts are still stored but no combo
     * callbacks fire.
     */
    fun setListener(listener: ComboListener) {
        this.listener = listener
    }


    /**
     * Only stops new broadcasts; the stored parameters and any handlers already launched are not
     * cleared.
     */
    fun unregister() {
        Sly.unsubscribe(this)
    }

    /**
     * Handles only TurnoverPbBroadcast events whose action is PropUsed or PropUsedMultiple and
     * ignores every other event. Decoding runs synchronously, and a thrown parse error is caught
     * and logged. Each decoded event is handled in its own IO coroutine, so two close broadcasts
     * may finish in either order, and the later one overwrites the stored parameter.
     */
    @MessageBinding
    fun receivedRevennueBroadcast(event: RevenueBroadcastEvent) {
        TryCatchUtils.doCatching({
            if (event.type == "TurnoverPbBroadcast" && event.action == "PropUsed") {
                L.info(TAG, "TurnoverPbBroadcast ${event.type} ${event.action}")
                val giftEvent = GiftBroadcastEvent.parseFrom(event.data)
                if (giftEvent != null) {
                    scope.launch {
                        giftBroadcastInfo(giftEvent)
                    }
                }
            } else if (event.type == "TurnoverPbBroadcast" && event.action == "PropUsedMultiple") {
                L.info(TAG, "TurnoverPbBroadcast ${event.type} ${event.action}")
                val multiGiftEvent = MultiGiftBroadcastEvent.parseFrom(event.data)
                if (multiGiftEvent != null) {
                    scope.launch {
                        multiGiftBroadcastInfo(multiGiftEvent)
                    }
                }
            }
        }, {
            L.error(TAG, "parse receivedBroadcast fail", it)
        })
    }


    /**
     * A true result from either intercept method suppresses the combo for that broadcast.
     * onComboFail receives either the server's response code or the FailResult code.
     */
    interface ComboListener {
        suspend fun interceptGiftInfo(event: GiftBroadcastEvent): Boolean
        suspend fun interceptMultiGiftInfo(event: MultiGiftBroadcastEvent): Boolean
        fun onComboStart()
        fun onComboSuccess()
        fun onComboFail(code: Int)
    }
}
