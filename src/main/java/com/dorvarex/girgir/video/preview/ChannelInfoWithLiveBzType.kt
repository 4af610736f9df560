package com.dorvarex.girgir.video.preview

import com.dorvarex.girgir.framework.util.DontProguardClass
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2

/** A channel the user may go live in, with the live type (liveBzType) it is held for. */
@DontProguardClass
data class ChannelInfoWithLiveBzType(
    val channelInfoDto: LpfLiveroomtemplateV2.ChannelInfoDto,
    val liveBzType: Int
)
