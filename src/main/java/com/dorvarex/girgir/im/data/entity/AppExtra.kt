/*
 * Models a message's appExtra JSON as two nested beans and converts it with one shared Gson: parse
 * turns text into an AppExtra or null, and toJson writes it back. Every class here can be built
 * without arguments, so fields absent from the JSON keep their initializer defaults.
 */
package com.dorvarex.girgir.im.data.entity

import com.google.gson.Gson

/**
 * 消息的 appExtra（JSON）：客户端扩展与服务端扩展
 */
class AppExtra {
    var clientExtendJson: ClientExtendJsonBean? = null
    /**
     * Starts as an empty bean, so a freshly built AppExtra always writes a serverExtendJson
     * object.
     */
    var serverExtendJson: ServerExtendJsonBean = ServerExtendJsonBean()

    class ClientExtendJsonBean {
        // These two flags are the strings "false" or "true", unlike the Boolean fields below, so
        // they must be compared as text.
        var isOfficialSend: String = "false"
        var isInterceptBySendTimes: String = "false"
        var clientMessageType: Int = 0
        var blockSend2StrangerMale: Boolean = false
        var sourceType: Int = 0
        var receiverNotReplyMsgNum: Int = 0
        var fromTopic: Boolean = false
        var systemMsgTriggerType: Int = 0
        var isSpecialFate: Boolean = false
        var chatRecordLastMsgTime: Long = 0L
        // imBizType also appears in ServerExtendJsonBean with the same default of 1, and the two
        // fields are separate values.
        var imBizType: Int = 1
        var hmrTime: Long = 0L
        var notPopUpForNoChatCard: Boolean = false
        var round: Int = 0
        var pcid: String? = null
        var preTargetMsgType: Int = 0
        var preTargetMsgHasIncome: Boolean = false
    }

    class ServerExtendJsonBean {
        var previewHidden: Int = 0
        var imBizType: Int = 1
        var imTextOrderData: ImTextOrderData? = null
        var matchMakerToastData: MatchMakerToastData? = null
        var paidVideoRecordData: PaidVideoRecordData? = null
        var withdrawData: WithdrawData? = null
    }

    data class ImTextOrderData(var giftStaus: Int = 0)

    data class MatchMakerToastData(var hasGiftToast: String? = null, var noGiftToast: String? = null)

    data class PaidVideoRecordData(var needShowVideoPaidFlag: Boolean = false, var recordId: Long = 0L)

    data class WithdrawData(var isWithdraw: Int = 0, var withdrawTips: String = "")

    /**
     * Its two fields repeat the last two fields of ClientExtendJsonBean.
     */
    data class FemaleFirstSendData(var preTargetMsgType: Int = 0, var preTargetMsgHasIncome: Boolean = false)

    companion object {
        /**
         * One Gson instance serves both parse and toJson.
         */
        private val gson = Gson()

        /** Null when the text is empty or not this JSON. */
        @JvmStatic
        fun parse(json: String?): AppExtra? {
            // Null and empty text both return null before Gson is called.
            if (json.isNullOrEmpty()) return null
            return try {
                gson.fromJson(json, AppExtra::class.java)
            } catch (e: Exception) {
                // Any failure, such as malformed JSON or a type mismatch, is turned into null, so
                // callers cannot tell bad text from missing text.
                null
            }
        }

        /**
         * Gson leaves null fields out by default, so clientExtendJson is absent from the output
         * until it is set.
         */
        @JvmStatic
        fun toJson(appExtra: AppExtra): String = gson.toJson(appExtra)
    }
}
