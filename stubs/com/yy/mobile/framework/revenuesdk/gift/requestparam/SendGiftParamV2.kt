// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): a gift sent to several users;
// its receiver type, which the gift broadcasts and the chat events carry, and the SDK's builder.
package com.yy.mobile.framework.revenuesdk.gift.requestparam

/**
 * Holds a gift sent to several receivers; targetUsers stays null unless it is set. The Builder
 * fills one instance and build returns it, and JvmStatic makes builder() callable as a static
 * method from Java.
 */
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
        fun setPropsId(propsId: Int) = apply { param.propsId = propsId }
        fun setCount(count: Int) = apply { param.count = count }
        fun setSenderUid(senderUid: Long) = apply { param.senderUid = senderUid }
        fun setSenderNickname(sendernickname: String?) = apply { param.sendernickname = sendernickname }
        fun setChannelId(channelId: Long) = apply { param.channelId = channelId }
        fun setSubChannelId(subChannelId: Long) = apply { param.subChannelId = subChannelId }
        fun setExpand(expand: String?) = apply { param.expand = expand }
        fun setTargetUsers(targetUsers: List<TargetUser>?) = apply { param.targetUsers = targetUsers }
        fun setAutoBuy(autoBuy: Boolean) = apply { param.autoBuy = autoBuy }
        fun setUsedChannel(usedChannel: Int) = apply { param.usedChannel = usedChannel }
        fun setExtraList(extraList: List<Any>) = apply { param.extraList = extraList }
        fun build(): SendGiftParamV2 = param
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }

    class TargetUser(var uid: Long = 0, var nickName: String? = null) {
        override fun toString(): String = "TargetUser{uid=$uid, nickName=$nickName}"
    }
}
