/*
 * Holds one nullable live-publish ChannelInfo message in a data class, so an absent channel is
 * represented as null.
 */
package com.duowan.voice.room.entity

import com.dorvarex.girgir.framework.util.DontProguardClass
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish

@DontProguardClass
data class ChannelInfoWithLiveBzType(
    val info: Lpfm2ClientLivepublish.ChannelInfo?
)
