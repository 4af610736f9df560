/*
 * Handles a user's request to take a seat in the room. It first checks that the room owner is
 * present and that the top activity is a FragmentActivity. It then registers a permission callback
 * and requests the permissions. startInterconnect is called only after the permissions are granted
 * and a seat is free. Every refusal or failure is reported as false through the same boolean
 * callback, and true comes only from a server response code of 0.
 */
package com.duowan.voice.room.operate

import android.Manifest
import androidx.fragment.app.FragmentActivity
import log.LogUtil
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ToastUtil
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

/**
 * 上麦申请管理 — applyLink / 权限检查 / 房主离开拦截
 */
class LinkApplyManager {

    /**
     * linkModeType is not inspected here; it is passed unchanged to startInterconnect once
     * permissions and the seat check pass.
     */
    fun applyLink(callback: (Boolean) -> Unit, linkModeType: Int) {
        if (!ZeusHelper.isAnchorInRoom()) {
            ToastUtil.showToastRes(R.string.room_ktv_apply_when_owuser_leave)
            LogUtil.i("Zeus", "applyLink 房主已离开，不能上麦哦")
            callback(false)
            return
        }
        // This runs before the activity check, so the reset happens even when the request then
        // ends with false for lack of a usable activity.
        OpJoinRoom.instance.reset()
        // A permission dialog needs a FragmentActivity to host it, so a missing or non-fragment
        // top activity ends the request at once with false.
        val activity = AppManager.getTopActivity() ?: run { callback(false); return }
        if (activity !is FragmentActivity) {
            callback(false)
            return
        }
        // The camera and the microphone are requested in video mode, the microphone alone otherwise.
        val permissions = if (isVideoMode) {
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        } else {
            arrayOf(Manifest.permission.RECORD_AUDIO)
        }
        // The callback is registered before requestPermissionWithTitles is called, so the outcome
        // of that request already has a handler when it arrives.
        PermissionDialogUtil.registerPermissionCallback2(
            activity,
            object : PermissionDialogUtil.Callback {
                override fun onSuccess() {
                    LogUtil.i("Zeus", "permission onSuccess")
                    // The seat check runs only after permissions are granted, so a user can grant
                    // every permission and still get false when all seats are taken.
                    if (!ZeusRoom.hasEmptySeat()) {
                        ToastUtil.showShortToast("麦位已满，请等待有空的麦位，再重试")
                        callback(false)
                        return
                    }
                    LiveSdk.getRepo().startInterconnect(
                        ZeusSession.getSid(),
                        ZeusRoom.businessType.value,
                        intArrayOf(0),
                        linkModeType,
                        "",
                        object : ILiveCallback<Lpfm2ClientInterconnect.StartInterconnectResp> {
                            override fun onDataLoaded(result: Lpfm2ClientInterconnect.StartInterconnectResp) {
                                // Only a response code of 0 counts as success; any other code in a
                                // loaded response gives false, the same as a transport failure.
                                callback(result.baseResp.code == 0)
                            }

                            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                                callback(false)
                            }
                        },
                    )
                }

                override fun onNeverAskAgain() {
                    LogUtil.i("Zeus", "permission onNeverAskAgain")
                    callback(false)
                }

                override fun onCancel() {
                    LogUtil.i("Zeus", "permission onCancel")
                    callback(false)
                }
            },
        )
        // isVideoMode is a getter read again at each use, so the permission array, the title and
        // the explanation each follow businessType as it stands at that read.
        PermissionDialogUtil.requestPermissionWithTitles(
            activity,
            permissions,
            if (isVideoMode) R.string.camera_permission_titles else R.string.recording_permission_title,
            if (isVideoMode) R.string.camera_permission_explain else R.string.recording_permission_explain,
        )
    }

    /**
     * Nothing is cached; the value is computed from ZeusRoom.businessType on every access.
     */
    val isVideoMode: Boolean get() = ZeusRoom.businessType.isVideo
}
