package channel

import com.syroren.im.channel.model.ChannelId

/** A group channel to join or leave, by its id in a region. */
class CivilizationHolder(channelId: String, val region: String) : ChannelId(channelId)
