// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): the parameters of a gift sent
// to one receiver, built by the SDK's builder.
package com.yy.mobile.framework.revenuesdk.gift.requestparam

/**
 * Holds the fields of one gift send. The Builder fills a single instance and build returns that
 * same object, so setters called after build still change it, and building twice gives back one
 * shared object.
 */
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
        fun setPropsId(propsId: Int) = apply { param.propsId = propsId }
        fun setCount(count: Int) = apply { param.count = count }
        fun setSenderUid(senderuid: Long) = apply { param.senderuid = senderuid }
        fun setSenderNickname(sendernickname: String?) = apply { param.sendernickname = sendernickname }
        fun setRecverUid(recveruid: Long) = apply { param.recveruid = recveruid }
        fun setRecverNickname(recvernickname: String?) = apply { param.recvernickname = recvernickname }
        fun setRealRecverUid(realRecveruid: Long) = apply { param.realRecveruid = realRecveruid }
        fun setRealRecverNickname(realRecvernickname: String?) = apply { param.realRecvernickname = realRecvernickname }
        fun setChannelId(channelId: Long) = apply { param.channelId = channelId }
        fun setSubChannelId(subChannelId: Long) = apply { param.subChannelId = subChannelId }
        fun setExpand(expand: String?) = apply { param.expand = expand }
        fun setAutoBuy(autoBuy: Boolean) = apply { param.autoBuy = autoBuy }
        fun setUsedChannel(usedChannel: Int) = apply { param.usedChannel = usedChannel }
        fun setExtraList(extraList: List<Any>) = apply { param.extraList = extraList }
        fun build(): SendGiftParam = param
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
