/*
 * Ends a mic link, either for the current user or for another user in the room, and does nothing
 * at all when the network is unavailable. For the current user it leaves the link through
 * LiveSdkService. When asked to finish, it also sets the link status to END, closes the room link,
 * dispatches leave-room to the media store, finishes the room activity and calls back later. For
 * another user it stops if that user has a room role; otherwise it asks the live SDK repository to
 * close the interconnect.
 */
package com.duowan.voice.room.operate

import auth.UserSession
import axis.ServiceHub
import com.duowan.voice.room.KeepAliveRoom
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.duowan.voice.zeus.manager.LiveSdkService
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.store.IMediaStore
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import log.LogUtil
import tv.athena.live.ILiveCallback
import tv.athena.live.LiveCallback
import tv.athena.livesdk.LiveSdk
import tv.athena.util.NetworkUtils

class OpCloseLink {

    fun closeLink(uid: Long, isFinishActivity: Boolean?, callback: LiveCallback?) {
        LogUtil.i("Zeus", "closeLink sid ${ZeusSession.currentSid()}.")
        // The !! throws if no application context is held.
        val context = AppContextHolder.getAppContext()!!
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtil.i("Zeus", "closeLink with no network.")
            ToastUtils.showToastRes(R.string.network_error_opr_failed)
            return
        }

        // This runs after the network check and before the uid branch, so it happens whether the
        // current user or someone else is being closed.
        KeepAliveRoom.release()

        if (uid == UserSession.currentUid) {
            LiveSdkService.leaveLink()
            // If BooleanUtils.isTrue rejects isFinishActivity, only leaveLink runs, the room stays
            // open and callback is never invoked.
            if (BooleanUtils.isTrue(isFinishActivity)) {
                if (ZeusRoom.linkStatusLiveData.value != LinkStatus.END) {
                    ZeusRoom.linkStatusLiveData.setValue(LinkStatus.END)
                }
                // The current uid is used only when it is nonzero and the user is logged in.
                // Otherwise the default uid is used for both the role lookup and closeRoomLink.
                val visitUid = if (UserSession.currentUid != 0L && UserSession.isLoggedIn()) UserSession.currentUid else UserSession.defaultUid()
                // With no positive sid (the start-live page) no room is closed, so no room's clear
                // sets the link status back: the next page starts from PRE. The delayed callback still runs.
                if (ZeusSession.currentSid() > 0) {
                    val hasRole = ZeusHelper.hasRoleInRoom(visitUid)
                    LiveSdkService.closeRoomLink(visitUid, ZeusSession.currentSid(), hasRole)
                    val mediaStore = ServiceHub.getService(IMediaStore::class.java)
                    mediaStore?.dispatchLeaveRoom()
                    val activity = ZeusRoom.activity
                    // A missing activity is only logged; the room link close and the leave-room
                    // dispatch have already been issued.
                    if (activity == null) {
                        LogUtil.i("Zeus", "activity is null")
                    } else {
                        activity.finish()
                    }
                } else {
                    LogUtil.i("Zeus", "Zeus.mSid is 0")
                    ZeusRoom.linkStatus = SafeLiveData(LinkStatus.PRE)
                }
                // Notify the caller one second after leaving
                LiveSdk.instance.coroutineScope().launch {
                    // The callback runs on the SDK's coroutine scope after 1000 ms, so it fires
                    // after closeLink has returned.
                    delay(1000)
                    callback?.onSuccess()
                }
            }
        } else {
            // A user who holds a room role gets a toast and no close request is sent.
            if (ZeusHelper.hasRoleInRoom(uid)) {
                ToastUtils.showToastRes(R.string.live_invite_remove_admin)
                return
            }
            // A business type of 0 is reported, but the close request still goes out with that
            // value.
            if (ZeusRoom.businessType.value == 0) {
                ServiceHub.getService(IReportCode::class.java)
                    ?.report(ReportCodeURI.BIZ_TYPE_INVALID, "999")
            }

            LiveSdk.instance.getRepo().closeInterconnect(
                ZeusSession.currentSid(),
                uid,
                ZeusRoom.businessType.value,
                "",
                object : ILiveCallback<Lpfm2ClientInterconnect.CloseInterconnectResp> {
                    override fun onDataLoaded(result: Lpfm2ClientInterconnect.CloseInterconnectResp) {
                        // The removal toast is shown only for code 0; any other code is just
                        // logged.
                        if (result.baseResp.code == 0 && uid != UserSession.currentUid) {
                            ToastUtils.showToastRes(R.string.live_invite_remove_toast)
                        }
                        LogUtil.i("Zeus", "closeLink  result$result")
                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        LogUtil.i("Zeus", "closeLink $errorCode desc$desc")
                    }
                }
            )
        }
    }
}
