/*
 * Exposes the current call's state to the UI as getters and matching properties, each falling back
 * to a default (zero, false, AUDIO_1V1, INVITE_FROM_IM or null) while no link data source is bound
 * or after the view model is cleared. bindDataSources fetches the link and revenue sources by
 * interface and keeps each only if it casts to the concrete class. From construction it also
 * collects the SDK connect-status flow, counting status-2 events during a LIVING link and ending
 * the link once the count passes three.
 */
package com.duowan.voice.videochat.link

import androidx.lifecycle.viewModelScope
import com.duowan.voice.chat.base.AVChatBaseViewModel
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.api.VideoChatFrom
import com.duowan.voice.videochat.revenue.IRevenueDS
import com.duowan.voice.videochat.revenue.RevenueSource
import com.dorvarex.girgir.framework.util.orFalse
import com.dorvarex.girgir.framework.util.orZero
import kotlinx.coroutines.launch
import app.log.LogFacade
import tv.athena.livesdk.LiveSdk

class LinkViewModel : AVChatBaseViewModel() {
    var linkDataSource: LinkDataSource? = null
        private set
    var revenueSource: RevenueSource? = null
        private set

    /**
     * Written only by the status collector, so it needs no synchronization beyond that single
     * coroutine.
     */
    private var connectFailCount = 0

    // The link component reads these as properties.
    val dataSource: LinkDataSource? get() = linkDataSource
    /**
     * The JvmName is required because this property's default getter would compile to the same JVM
     * signature as the getLinkId() function; isLinkReady, businessType, callState, linkStatus and
     * videoChatFrom clash the same way.
     */
    val linkId @JvmName("linkIdValue") get() = getLinkId()
    val isLinkReady @JvmName("isLinkReadyValue") get() = isLinkReady()
    val inviting get() = isInviting()
    val businessType @JvmName("businessTypeValue") get() = getBusinessType()
    val callState @JvmName("callStateValue") get() = getCallState()
    val isCall get() = isOutgoingCall()
    val linkStatus @JvmName("linkStatusValue") get() = getLinkStatus()
    val videoChatFrom @JvmName("videoChatFromValue") get() = getVideoChatFrom()
    val targetUid get() = linkDataSource?.targetUid.orZero()
    val cameraOpen get() = linkDataSource?.isCameraOpen()?.value.orFalse()
    val targetUserCameraOpen get() = linkDataSource?.getTargetUserCameraOpenData()?.value.orFalse()

    /**
     * Collection starts before bindDataSources runs; until then getLinkStatus is null, so status 2
     * never counts.
     */
    init {
        checkHeartBeatConnectStatus()
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is cancelled on clear, and the nulled sources make any later getter
        // return its default.
        linkDataSource = null
        revenueSource = null
    }

    override fun bindDataSources() {
        // A source that is registered but not a LinkDataSource leaves the field null rather than
        // throwing.
        linkDataSource = getDataSource(ILinkDS::class.java) as? LinkDataSource
        revenueSource = getDataSource(IRevenueDS::class.java) as? RevenueSource
    }

    fun getLinkId() = linkDataSource?.sid.orZero()

    fun isLinkReady() = linkDataSource?.isVideo2.orFalse()

    fun isLinkConnected() = linkDataSource?.connectedLive()?.value.orFalse()
    fun isLocalMuted() = linkDataSource?.mutedLive()?.value.orFalse()

    fun isInviting() = linkDataSource?.isAutoAccept.orFalse()
    /**
     * isVideoCall therefore reports AUDIO_1V1's isVideo when nothing is bound.
     */
    fun getBusinessType() = linkDataSource?.businessType ?: BusinessType.AUDIO_1V1

    fun isVideoCall() = getBusinessType().isVideo

    fun getCallState() = linkDataSource?.playType.orZero()

    fun isOutgoingCall() = linkDataSource?.isCall.orFalse()

    /**
     * Null when unbound, so the LIVING, PRE and END comparisons made elsewhere all fail.
     */
    fun getLinkStatus() = linkDataSource?.statusLive()?.value

    fun getStartTime() = linkDataSource?.callStartTime?.get().orZero()

    fun getVideoChatFrom() = linkDataSource?.paramsFrom ?: VideoChatFrom.INVITE_FROM_IM

    fun checkHeartBeatConnectStatus() {
        viewModelScope.launch {
            LiveSdk.connectStatusFlow().collect {
                LogFacade.info(getLogTag(), "onConnectStatusFlow $it")
                when (it) {
                    1 -> {
                        connectFailCount = 0
                    }
                    2 -> {
                        // Status 2 outside LIVING neither counts nor resets; only status 1 resets,
                        // so failures spread across other statuses still add up. For example, the
                        // sequence 2,2,2,2 while LIVING ends the link on the fourth event.
                        if (getLinkStatus() == LinkStatus.LIVING) {
                            connectFailCount++
                            // 如果通话 && 心跳失败次数超过3次
                            if (connectFailCount > 3) {
                                // 把失败次数重置为0
                                connectFailCount = 0
                                // The counter is reset even if no source is bound and endLink is
                                // skipped.
                                linkDataSource?.endLink()
                            }
                        }
                    }
                }
            }
        }
    }

}
