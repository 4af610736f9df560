package tv.athena.livesdk.repo

import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import tv.athena.live.ILiveCallback
import tv.athena.live.LiveCallback

/**
 * Only code 0 calls onSuccess. Any other code, or a failed call, calls onFailed, and the error
 * details are dropped.
 */
internal class ChannelOperationResultCallback(
        private val listener: LiveCallback?
) : ILiveCallback<Lpfm2ClientChannel.ChannelOperationResp> {
    override fun onDataLoaded(rsp: Lpfm2ClientChannel.ChannelOperationResp) {
        if (rsp.baseResp.code == 0) {
            if (listener != null) {
                listener.onSuccess()
            }
        } else {
            if (listener != null) {
                listener.onFailed()
            }
        }
    }

    override fun onDataNotAvailable(error: Int, desc: String) {
        if (listener != null) {
            listener.onFailed()
        }
    }
}
