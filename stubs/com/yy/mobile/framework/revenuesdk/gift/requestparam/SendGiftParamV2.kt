// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): a gift sent to several users;
// its receiver type, which the gift broadcasts and the chat events carry, and the SDK's builder
// (its members under the names the app's code calls).
package com.yy.mobile.framework.revenuesdk.gift.requestparam

class SendGiftParamV2 {
    var propsId: Int = 0
    var count: Int = 0
    var senderUid: Long = 0
    var sendernickname: String? = null
    var channelId: Long = 0
    var subChannelId: Long = 0
    var expand: String? = null
    var targetUsers: List<TargetUser>? = null
    var autoBuy: Boolean = false
    var usedChannel: Int = 0
    var extraList: List<Any> = emptyList()

    override fun toString(): String =
        "SendGiftParamV2{propsId=$propsId, count=$count, targetUsers=$targetUsers, channelId=$channelId, usedChannel=$usedChannel, expand=$expand}"

    class Builder {
        private val param = SendGiftParamV2()
        fun 懿(propsId: Int) = apply { param.propsId = propsId }
        fun 架(count: Int) = apply { param.count = count }
        fun 寞(senderUid: Long) = apply { param.senderUid = senderUid }
        fun 帳(sendernickname: String?) = apply { param.sendernickname = sendernickname }
        fun 卨(channelId: Long) = apply { param.channelId = channelId }
        fun 橋(subChannelId: Long) = apply { param.subChannelId = subChannelId }
        fun 尐(expand: String?) = apply { param.expand = expand }
        fun 憐(targetUsers: List<TargetUser>?) = apply { param.targetUsers = targetUsers }
        fun 梤(autoBuy: Boolean) = apply { param.autoBuy = autoBuy }
        fun 弐(usedChannel: Int) = apply { param.usedChannel = usedChannel }
        fun 濶(extraList: List<Any>) = apply { param.extraList = extraList }
        fun 忹(): SendGiftParamV2 = param
    }

    companion object u5c42 {
        @JvmStatic
        fun 娬(): Builder = Builder()
    }

    class TargetUser(var uid: Long = 0, var nickName: String? = null) {
        override fun toString(): String = "TargetUser{uid=$uid, nickName=$nickName}"
    }
}
