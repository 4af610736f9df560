package tv.athena.live.api.callback

import com.yy.liveplatform.proto.nano.LpfChannel

/**
 * Result of kicking a user out of the channel.
 */
abstract class KickOutUserCallback {
    abstract fun onSuccess(resp: LpfChannel.KickUserResp)

    abstract fun onFailed()
}
