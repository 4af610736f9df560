// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): the parameters of a gift sent
// to one receiver, built by the SDK's builder (its members under the names the app's code calls).
package com.yy.mobile.framework.revenuesdk.gift.requestparam

class SendGiftParam {
    var propsId: Int = 0
    var count: Int = 0
    var senderuid: Long = 0
    var sendernickname: String? = null
    var recveruid: Long = 0
    var recvernickname: String? = null
    var realRecveruid: Long = 0
    var realRecvernickname: String? = null
    var channelId: Long = 0
    var subChannelId: Long = 0
    var expand: String? = null
    var autoBuy: Boolean = false
    var usedChannel: Int = 0
    var extraList: List<Any> = emptyList()

    override fun toString(): String =
        "SendGiftParam{propsId=$propsId, count=$count, recveruid=$recveruid, channelId=$channelId, usedChannel=$usedChannel, expand=$expand}"

    class Builder {
        private val param = SendGiftParam()
        fun 懿(propsId: Int) = apply { param.propsId = propsId }
        fun 架(count: Int) = apply { param.count = count }
        fun 弖(senderuid: Long) = apply { param.senderuid = senderuid }
        fun 憐(sendernickname: String?) = apply { param.sendernickname = sendernickname }
        fun 卨(recveruid: Long) = apply { param.recveruid = recveruid }
        fun 寞(recvernickname: String?) = apply { param.recvernickname = recvernickname }
        fun 帳(realRecveruid: Long) = apply { param.realRecveruid = realRecveruid }
        fun 濶(realRecvernickname: String?) = apply { param.realRecvernickname = realRecvernickname }
        fun 噦(channelId: Long) = apply { param.channelId = channelId }
        fun 侌(subChannelId: Long) = apply { param.subChannelId = subChannelId }
        fun 尐(expand: String?) = apply { param.expand = expand }
        fun 梤(autoBuy: Boolean) = apply { param.autoBuy = autoBuy }
        fun 弐(usedChannel: Int) = apply { param.usedChannel = usedChannel }
        fun 橋(extraList: List<Any>) = apply { param.extraList = extraList }
        fun 忹(): SendGiftParam = param
    }

    companion object u5c42 {
        @JvmStatic
        fun 娬(): Builder = Builder()
    }
}
