package tv.athena.live.api.wath

import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2

/** A mic's change: what the mic now carries and what the change is about. */
class MicInfoV2(
    val info: LpfLiveroomtemplateV2.LiveInterconnectStreamInfo,
    val micStatusV2: MicStatusV2 = MicStatusV2.SEAT_CHANGE
)
