/*
 * Drives the local user's mic and camera by sending a new media type to the live SDK for the
 * current session and uid, using the ints that mediaTypeToString names (0 MT_AV, 1 MT_AUD, 2
 * MT_VIDEO, 3 MT_NONE). operateMic, operateCamera and handleLiveModeChange read the user's entry
 * from ZeusRoom, pick a target type and pass it to changeLiveMediaType. syncMicVolume applies the
 * configured room mic volume unless the music component already set one.
 */
package com.duowan.voice.zeus.manager

import com.duowan.voice.room.entity.DefaultVolume
import com.duowan.voice.zeus.ThunderManager
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveroom
import log.LogUtil
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk
import auth.IdGenerator

/**
 * @Description 直播麦的管理
 */
object ZeusMicManager {

    /**
     * 切换音视频类型 音视频/语音/关麦
     */
    fun changeLiveMediaType(mediaType: Int, callback: ((success: Boolean) -> Unit)? = null) {
        LogUtil.info("ZeusSvcManager", "changeLiveMediaType: ${mediaTypeToString(mediaType)} $mediaType")
        // The request is asynchronous, and ZeusHelper.dispatchMediaTypeChanged runs only on
        // success, so local listeners never see a type the server rejected; the optional callback
        // reports either outcome.
        LiveSdk.instance.getInterconnectApi().updateMediaType(ZeusSession.getSid(), mediaType, IdGenerator.getUid(), object : ILiveCallback<Lpfm2ClientInterconnect.UpdateMediaTypeResp> {
            override fun onDataLoaded(data: Lpfm2ClientInterconnect.UpdateMediaTypeResp) {
                ZeusHelper.dispatchMediaTypeChanged(mediaType)
                callback?.invoke(true)
            }

            override fun onDataNotAvailable(errCode: Int, errMsg: String) {
                callback?.invoke(false)
            }
        })
    }

    /**
     * 开关麦：MT_AV与MT_VIDEO、MT_AUD与MT_NONE互相切换
     */
    fun operateMic() {
        // Only entries whose user uid equals the local uid are toggled, and a null stream list
        // sends nothing; types map 0↔2 and 1↔3, and an unknown type is resent unchanged.
        ZeusRoom.getMicStreamInfos()?.filter {
            IdGenerator.getUid() == it.user?.uid
        }?.forEach {
            // Captured before the request so the failure callback can write it back to the entry.
            val preMediaType = it.mediaType
            val targetMediaType = when (it.mediaType) {
                0 -> 2
                1 -> 3
                2 -> 0
                3 -> 1
                else -> it.mediaType
            }
            LogUtil.info("ZeusSvcManager", "${it.user?.uid} operateMic pre media type $preMediaType, target media type $targetMediaType.")
            changeLiveMediaType(targetMediaType){ success ->
                if(!success)
                {
                    // 失败，重置mediaType
                    it.mediaType=preMediaType
                }
            }
        }
    }

    /**
     * 在话聊模式下的, 只能改自己的
     */
    fun handleLiveModeChange(targetLiveMode: Int) {
        LogUtil.info("ZeusSvcManager", "handleLiveModeChange targetLiveMode:$targetLiveMode")

        // Only target mode 1 acts; in it the self entry's type maps 0 to 1 and 2 to 3, and
        // anything else, including a missing self entry, goes to 3.
        when (targetLiveMode) {
            1 -> {
                LogUtil.info("ZeusSvcManager", "selfMicInfo?.mediaType: ${getSelfMicInfo()?.mediaType}")
                when (getSelfMicInfo()?.mediaType) {
                    0 -> changeLiveMediaType(1) // MT_AV
                    2 -> { // MT_VIDEO
                        changeLiveMediaType(3)
                        // Runs right after the request is sent, not in its callback, so the volume
                        // is applied even if the type change later fails.
                        syncMicVolume()
                    }
                    else -> changeLiveMediaType(3)
                }
            }
            else -> {
            }
        }
    }

    /**
     * 开关摄像头：MT_AV与MT_AUD、MT_VIDEO与MT_NONE互相切换
     */
    fun operateCamera() {
        ZeusRoom.getMicStreamInfos()?.filter {
            IdGenerator.getUid() == it.user?.uid
        }?.forEach {
            LogUtil.info("ZeusSvcManager", "operateCamera mediaType${it.mediaType}")
            // Pairs 0↔1 and 2↔3; any other type sends nothing.
            when (it.mediaType) {
                0 -> { // MT_AV
                    changeLiveMediaType(1)
                }
                1 -> { // MT_AUD
                    changeLiveMediaType(0)
                }
                2 -> { // MT_VIDEO
                    changeLiveMediaType(3)
                }
                3 -> { // MT_NONE
                    changeLiveMediaType(2)
                }
            }
        }
    }

    /**
     * 同步麦克风音量
     */
    fun syncMicVolume() {
        // A missing music component counts as not set; a missing config value or engine then
        // leaves the volume untouched.
        val hasSetMicVolume = ZeusRoom.findMusicComponent()?.hasSetMicVolume() ?: false
        if (hasSetMicVolume) {
            LogUtil.info("ZeusSvcManager", "synMicVolume hasSetMicVolume")
            return
        }
        AppConfigV2.getValue(
            AppConfigKey.DEFAULT_VOLUME,
            DefaultVolume::class.java
        )?.let {
            LogUtil.info("ZeusSvcManager", "synMicVolume $it")
            ThunderManager.getEngine()?.setMicVolume(it.micVolumeRoom)
        }
    }

    fun mediaTypeToString(mediaType: Int) = when (mediaType) {
        0 -> "MT_AV"
        1 -> "MT_AUD"
        2 -> "MT_VIDEO"
        3 -> "MT_NONE"
        else -> "MT_UNKNOWN"
    }

    fun getSelfMicInfo(): Lpfm2ClientLiveroom.InterconnectInfo? {
        return ZeusRoom.findOwnMicStreamInfo()
    }
}
