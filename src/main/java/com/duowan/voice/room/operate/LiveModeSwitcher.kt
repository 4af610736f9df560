/*
 * Switches the room's live media mode with an optimistic update. The local media type is set to
 * the target before the server call. It is restored to the previous value when the call fails or
 * returns a non-zero code. When the target already equals the current mode, the method returns
 * without calling the server or the callback.
 */
package com.duowan.voice.room.operate

import log.LogUtil
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusSession
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

/**
 * 直播模式切换
 */
class LiveModeSwitcher {

    /**
     * callback may be null, and it is not invoked at all when the mode is unchanged.
     */
    fun switchLiveMode(targetMode: Int, callback: ((Boolean) -> Unit)?) {
        LogUtil.i("Zeus", "switchLiveMode targetMode$targetMode oldMode${ZeusHelper.getMediaType()}")
        if(targetMode == ZeusHelper.getMediaType()){
            return
        }
        // oldMode must be read before setMediaType so the rollback paths have the prior value to
        // restore.
        val oldMode = ZeusHelper.getMediaType()
        ZeusHelper.setMediaType(targetMode)
        LiveSdk.getRepo().switchLiveMode(
            ZeusSession.getSid(),
            targetMode,
            object : ILiveCallback<Lpfm2ClientLivepublish.SwitchLiveModeResp> {
                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    LogUtil.i("Zeus", "switch live mode failed. errorCode = $errorCode, desc = $desc")
                    // The callback runs before the rollback, so code inside it that reads
                    // getMediaType still sees targetMode.
                    callback?.invoke(false)
                    ZeusHelper.setMediaType(oldMode)
                }

                override fun onDataLoaded(result: Lpfm2ClientLivepublish.SwitchLiveModeResp) {
                    LogUtil.i("Zeus", "switch live mode result code = ${result.baseResp.code}, message = ${result.baseResp.message}")
                    if (result.baseResp.code == 0) {
                        callback?.invoke(true)
                    } else {
                        callback?.invoke(false)
                        ZeusHelper.setMediaType(oldMode)
                    }
                }
            },
        )
    }
}
