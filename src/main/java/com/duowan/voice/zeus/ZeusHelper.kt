/*
 * Helper functions that check ZeusRoom's mic, manager and room data against the current uid from
 * UserSession, and push media-type changes to the Thunder engine. The one piece of shared state is
 * mediaType. setMediaType and resolveMediaType write it and getMediaType reads it, using codes 0
 * audio+video, 1 audio, 2 video and 3 none. dispatchMediaTypeChanged gets the engine from
 * ThunderManager and sends the new code to the KTV or the normal-room apply method, chosen by the
 * room's business type. onNetworkQuality folds quality reports about the own uid into
 * ZeusRoom.stateLiveData.
 */
package com.duowan.voice.zeus

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import auth.UserSession
import axis.ServiceHub
import com.duowan.voice.room.roomlink.seat.SeatListView
import com.duowan.voice.videochat.api.BusinessType
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.login.IAccountService
import com.thunder.livesdk.ThunderEngine
import app.crash.TryCatchUtils
import log.LogUtil
import network.LinkNetworkQuality
import org.json.JSONObject
import tv.athena.live.api.channel.ChatRoomCallback
import tv.athena.live.api.chatroom.ChatRoomApi

/**
 * @description 房间工具类
 */
object ZeusHelper {
    fun isSelfOnMic(): Boolean = ZeusRoom.isUserOnMic(UserSession.getMyUid())

    // 0:MT_AV 1:MT_AUD 2:MT_VIDEO 3:MT_NONE
    @get:JvmName("mediaTypeValue") @set:JvmName("mediaTypeValue")
    var mediaType = 1

    /**
     * Explicit accessors are needed because the property's JVM getter and setter are renamed to
     * mediaTypeValue, which avoids a signature clash with getMediaType and setMediaType.
     */
    fun getMediaType(): Int = mediaType

    fun setMediaType(type: Int) {
        mediaType = type
    }

    fun isMicBanned(): Boolean {
        // True only if some mic stream entry has the current uid and banState 1; a null stream
        // list never counts as banned.
        val isBanned = BooleanUtils.isTrue(ZeusRoom.getMicStreamInfos()?.filter { it.user?.uid == UserSession.getMyUid() && it.banState == 1}?.isNotEmpty())
        LogUtil.info("ZeusHelper", "handleMicClick isBanned $isBanned")
        return isBanned
    }

    fun isAnchorInRoom(): Boolean {
        // The anchor counts as present only when findMicStreamInfo(1) returns an entry with a
        // non-null user.
        val isAnchorInRoom = ZeusRoom.findMicStreamInfo(1)?.user != null
        LogUtil.info("ZeusHelper", "isAnchorInRoom $isAnchorInRoom")
        return isAnchorInRoom
    }

    /**
     * Each code sets the two stop flags, where true stops sending. For example, 2 stops audio and
     * keeps video. An unknown code is logged and leaves the engine untouched.
     */
    fun applyNormalRoomMediaType(engine: ThunderEngine, newMediaType: Int) {
        when(newMediaType) {
            0 -> {
                engine.stopLocalAudioStream(false)
                engine.stopLocalVideoStream(false)
            }
            1 -> {
                engine.stopLocalAudioStream(false)
                engine.stopLocalVideoStream(true)
            }
            2 -> {
                engine.stopLocalAudioStream(true)
                engine.stopLocalVideoStream(false)
            }
            3 -> {
                engine.stopLocalAudioStream(true)
                engine.stopLocalVideoStream(true)
            }
            else -> {
                LogUtil.info("ZeusHelper", "handleNormalRoomMediaTypeChange with invalid newMediaType $newMediaType.")
                return
            }
        }
    }

    fun dispatchMediaTypeChanged(newMediaType: Int) {
        val engine = ThunderManager.getEngine()
        // The old value logged is the own type taken from the mic stream list, not the mediaType
        // field.
        LogUtil.info("ZeusHelper", "dispatchMediaTypeChanged  old=${mediaTypeName(getSelfMediaType())}  new=${mediaTypeName(newMediaType)}")
        // With no engine, nothing is applied.
        if (engine != null) {
            if (ZeusRoom.getBusinessType().isKtvRoom()) {
                applyKtvMediaType(engine, newMediaType)
            } else {
                applyNormalRoomMediaType(engine, newMediaType)
            }
        }
    }

    fun mediaTypeName(mediaType: Int): String {
        return when (mediaType) {
            0 -> "MT_AV"
            1 -> "MT_AUD"
            2 -> "MT_VIDEO"
            3 -> "MT_NONE"
            else -> mediaType.toString()
        }
    }

    /**
     * Only codes 1 and 3 do anything here, and both keep local audio sending. Code 1 sets audio
     * source type 2 and stops video; code 3 sets source type 1 and leaves video unchanged.
     */
    fun applyKtvMediaType(engine: ThunderEngine, newMediaType: Int) {
        when(newMediaType) {
            1 -> {
                engine.setAudioSourceType(2)
                engine.stopLocalAudioStream(false)
                engine.stopLocalVideoStream(true)
            }
            3 -> {
                engine.setAudioSourceType(1)
                engine.stopLocalAudioStream(false)
            }
        }
    }

    fun getSelfMediaType(): Int {
        // With no own mic stream entry, the type is reported as 3 (none).
        return ZeusRoom.findOwnMicStreamInfo()?.mediaType ?: 3
    }

    fun hasRoleInRoom(uid: Long): Boolean {
        // Looks for a non-null manager entry with this uid whose roleId list contains 255; false
        // while the LiveData has no value.
        return ZeusRoom.getManagerInfosLiveData().value?.filterNotNull()?.find { it.user.uid == uid && it.roleId.contains(255)} != null
    }

    fun isUidSeatedAudio(uid: Long): Boolean {
        // Uses the first mic stream entry for the uid, where codes 0 and 1 both include audio.
        // With no entry, let receives null and the result is false.
        return ZeusRoom.getMicStreamInfos()
                ?.filter { uid == it.user?.uid }
                ?.takeIf { it.isNotEmpty() }
                ?.get(0)
                ?.mediaType
                .let { 0 == it || 1 == it }
    }

    /**
     * Same lookup as isUidSeatedAudio, but it accepts 0 or 2, the codes that include video.
     */
    fun isUidSeatedVideo(uid: Long): Boolean {
        return ZeusRoom.getMicStreamInfos()
                ?.filter { uid == it.user?.uid }
                ?.takeIf { it.isNotEmpty() }
                ?.get(0)
                ?.mediaType
                .let { 0 == it || 2 == it }
    }

    /**
     * Checks three things in order: own manager role ids containing 255, then the uid in
     * livePublishLiveData, then the room's liveInfo uid.
     */
    fun isSelfAdminOrHost(): Boolean {
        if (ZeusRoom.getManagerRoleIds().contains(255)) {
            return true
        }
        if (ZeusRoom.livePublishLiveData.value?.uid == UserSession.getMyUid()) {
            return true
        }
        return ZeusRoom.getRoomInfo()?.liveInfo?.uid == UserSession.getMyUid()
    }

    fun isUidInMicList(targetUid: Long): Boolean {
        // Searches the manager info list for the uid; false when the LiveData has no value.
        return ZeusRoom.getManagerInfosLiveData().value?.any { it.user.uid == targetUid } ?: false
    }

    /**
     * @param liveBzType
     * @return MediaType
    判断type是否支持视频模式*/
    fun resolveMediaType(liveBzType: Int? = null): Int{
        //对于KTV房 无论是否开启视频模式 mediaType都等价与AUD
        val isKtv = BusinessType.LIVE_ROOM_KTV_1_3.value == liveBzType || BusinessType.LIVE_ROOM_KTV_1_7.value == liveBzType
        // A null or non-positive type leaves mediaType unchanged and returns it. Otherwise
        // mediaType is overwritten. For example, a non-KTV type with the video config on gives 2,
        // and any KTV type gives 1.
        if ((liveBzType ?: 0) > 0){
                mediaType = if (AppConfigV2.getBoolean(AppConfigKey.LIVE_MODE_VIDEO_OPEN) && !isKtv){
                    //开启视频模式
                    2
                }else {
                    1
                }
        }
        return mediaType
    }

    fun isRoomFreeForMic(): Boolean{
        // True when the own manager role ids are non-empty and do not include 100; an empty list
        // gives false.
        return !ZeusRoom.getManagerRoleIds().contains(100) && ZeusRoom.getManagerRoleIds().isNotEmpty()
    }

    fun isSelfHost(): Boolean {
        // Same 255 check as the first branch of isSelfAdminOrHost.
        return ZeusRoom.getManagerRoleIds().contains(255)
    }

    fun sendSelfMessage(
            subSid: Int,
            message: String,
            tags: HashMap<String,String>? = null,
            extend: Any? = null,
            callback: ChatRoomCallback? = null) {
        // Sends with the own uid. If ChatRoomApi is not registered, the call is skipped and the
        // callback is never invoked.
        ServiceHub.getService(ChatRoomApi::class.java)?.sendMessageToSelf(subSid, UserSession.getMyUid(), message, tags, extend, callback)
    }

    /**
     * 判断快速入房是否开启，如果返回true，代表开启，反之关闭
     */
    fun isQuickJoinOpen(): Boolean {
        val extend = ZeusRoom.getRoomInfo()?.liveInfo?.extend ?: ""
        LogUtil.info("ZeusHelper", "isQuickJoinOpen extend $extend.")
        // The JSON is nested: liveInfo.extend holds bzClientExtend, which is itself a JSON string
        // holding isAutoAcceptLinkMic. Missing keys give false, while malformed JSON makes the
        // JSONObject constructor throw JSONException.
        return if (!TextUtils.isEmpty(extend)) {
            val bzExtend = JSONObject(extend).optString("bzClientExtend")
            if (TextUtils.isEmpty(bzExtend)) {
                LogUtil.info("ZeusHelper", "isQuickJoinOpen bzClientExtend is null, ignored.")
                false
            } else {
                JSONObject(bzExtend).optBoolean("isAutoAcceptLinkMic", false)
            }
        } else false
    }

    fun tryOneKeyBind(): Boolean {
        val topActivity = AppManager.getTopActivity()
        return if (topActivity is FragmentActivity) {
            // oneKeyBind is only called with a FragmentActivity on top; no such activity or no
            // account service gives false.
            ServiceHub.getService(IAccountService::class.java)?.oneKeyBind(topActivity, 3) ?: false
        } else {
            false
        }
    }

    fun getUserRoleTypeInRoom(): String {
        LogUtil.info("ZeusHelper", "getUserRoleTypeInRoom")
        // 1:房主,2:主播,3:观众
        val isOwner = ZeusRoom.getRoomInfo()?.owner?.uid == UserSession.getMyUid()
        // The owner check runs first, so an owner who is also an anchor gets "1".
        return if (isOwner)
            "1"
        else if (ZeusRoom.isAnchor(UserSession.getMyUid()))
            "2"
        else
            "3"
    }

    fun getSeatListSpacing(): Float {
        return SeatListView.getSeatOffset(ZeusRoom.getBusinessType())
    }

    fun onNetworkQuality(uid: String?, txQuality: Int, rxQuality: Int) {
        TryCatchUtils.tryCatch({
            // A uid string of "0" means the own user; a non-numeric string makes toLong throw, and
            // the second lambda logs it.
            val parsedUid = if (uid.equals("0")) {
                UserSession.getMyUid()
            } else {
                uid?.toLong()
            }
            // 自己的网络质量
            val selfUid = UserSession.getMyUid()
            // Reports about other users are ignored.
            if (parsedUid != null && selfUid == parsedUid) {
                val value = ZeusRoom.stateLiveData.value
                // The existing LinkNetworkQuality is updated in place; a new one is created only
                // when the LiveData holds no value.
                val networkQuality = value ?: LinkNetworkQuality().also {
                    LogUtil.info("ZeusHelper", "new LinkNetworkQuality")
                }
                networkQuality.update(txQuality, rxQuality)
                LogUtil.debug("ZeusHelper", "onNetworkQuality isWeak ${networkQuality.isWeak()} ${networkQuality.qualityLevel()} ")
                // Assigning the same instance again still hands it to observers as a new value.
                ZeusRoom.stateLiveData.value = networkQuality
            }
        }, {
            LogUtil.info("ZeusHelper", "onNetworkQuality [uid: $uid]$it")
        })
    }
}
