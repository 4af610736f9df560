/*
 * Turns room events into dialogs or direct room actions: link-mic applications, leaving, join
 * failures, bans and password entry. Each method reads room state from ZeusHelper and the ZeusRoom
 * live data at call time. It then either acts at once or shows a dialog, and routes the user's
 * choice to RoomConsole, OpInviteToLink or a caller-supplied action. A join failure or an empty
 * password can end in RoomConsole.closeLink on the current id, while a non-empty password starts
 * joinRoom on the LiveSdk coroutine scope.
 */
package com.duowan.voice.room.roomlink.dialog

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import app.log.LogFacade
import auth.IdGenerator
import com.duowan.voice.room.RoomReporter
import com.duowan.voice.room.more.view.RoomLockToggleDialog
import com.duowan.voice.room.operate.OpInviteToLink
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.room.roomlink.seat.apply.LinkUserListDialog
import com.duowan.voice.room.roomlink.widget.JoinRoomErrorDialog
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import tv.athena.util.common.KeyboardUtils
import java.text.SimpleDateFormat
import kotlinx.coroutines.launch
import tv.athena.livesdk.LiveSdk

class RoomDialogHelper {
    val logTag = "RoomDialogHelper"

    /**
     * Has three outcomes. If self is on mic and the mute value is not true, the current id is
     * invited straight to applyPosition. Otherwise, if self is on mic or no seat is taken, the
     * applicant list dialog opens, with the seat defaulting to 0 when applyPosition is null.
     * Failing both, a link is applied for only when the mute and roomEnabled values are both
     * exactly false, so a null live value makes the call do nothing.
     */
    fun showApplyDialog(activity: Activity, from: String, applyPosition: Int?, allApplyCount :Int, needPay: Boolean) {
        LogFacade.info(logTag, "showApplyDialog $from applyPosition$applyPosition")
        //是否所有麦位都没有人
        val roomFree = ZeusHelper.isRoomFreeForMic()
        //自己是否在麦上
        val selfOnMic = ZeusHelper.isSelfOnMic()
        if (selfOnMic || roomFree) {
            if (selfOnMic && !BooleanUtils.isTrue(ZeusRoom.muteStateLiveData.value)) {
                OpInviteToLink.inviteToLink(IdGenerator.currentId(), invitePosition = applyPosition, callback = object : IDataCallback<Int> {
                    override fun onDataLoaded(result: Int) {
                        ToastUtils.showToastRes(R.string.link_mic_suc)
                    }

                    // Failure is silent here, with no toast and no retry.
                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    }
                })
            } else {
                RoomReporter.reportEntrance(from, allApplyCount)
                LinkUserListDialog().configure(applyPosition?:0, needPay, roomFree, selfOnMic).show(activity)
            }
        } else if (ZeusRoom.muteStateLiveData.value == false && ZeusRoom.roomEnabledLiveData.value == false) {
           RoomConsole.applyLink(applyPosition, from)
        }
    }

    /**
     * Confirm runs the caller's action. Cancel only reports launch result "1" and does not run the
     * action.
     */
    fun showLeaveDialog(context: Context, action: () -> Unit) {
        CommonDialog.Builder()
            .content(ResourceUtil.getString(R.string.room_chat_leave_tips))
            .confirmText(ResourceUtil.getString(R.string.room_chat_leave))
            .cancel(ResourceUtil.getString(R.string.room_chat_leave_continue))
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    action.invoke()
                }
            })
            .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() {
                    RoomReporter.reportLaunchResult("1")
                }
            })
            .build()
            .show(context)
    }

    fun showJoinRoomError(activity: Activity, reason: String) {
        // A parse exception falls back to an empty data object, so malformed reasons reach the
        // toast branch below. The null check also covers a null parse result.
        val data = try {
            JsonUtils.fromJson(reason, JoinRoomErrorDialog.JoinRoomErrorData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            JoinRoomErrorDialog.JoinRoomErrorData()
        }
        LogFacade.info(logTag, "showJoinRoomError reason:${reason} data:${data}")
        // Only data with non-empty content gets the detailed dialog. Its callback closes the link
        // only when it reports true, whereas the toast fallback always closes it.
        if (data != null && !TextUtils.isEmpty(data.content)) {
            JoinRoomErrorDialog().apply {
                setErrorData(data) {
                    if (it) {
                        RoomConsole.closeLink(IdGenerator.currentId(), true)
                    }
                }
            }.show(activity)
        } else {
            ToastUtils.showToastRes(R.string.join_room_error)
            RoomConsole.closeLink(IdGenerator.currentId(), true)
        }
    }

    fun showBanDialog(time: Long, context: Context, action: () -> Unit) {
        // SimpleDateFormat.format treats the Long as epoch milliseconds and uses the device's
        // default time zone and locale.
        val banDate = SimpleDateFormat("MM月dd日 HH:mm").format(time)
        CommonDialog.Builder()
            .content(context.getString(R.string.been_ban_tips, banDate))
            .confirmText(context.getString(R.string.room_cap_gonggao_see))
            .cancelable(false)
            .cancelOnTouchOutside(false)
            .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() {
                    action.invoke()
                }
            })
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    action.invoke()
                }
            })
            .build()
            .show(context)
    }

    fun showPasswordInputDialog(activity: Activity, view: View?) {
        LogFacade.info(logTag, "showPasswordInputDialog")
        val dialog = RoomLockToggleDialog()
        dialog.setMode(RoomLockToggleDialog.MODE_CALLBACK)
        // Shown on AppManager.topActivity rather than the passed activity. The passed activity is
        // used only to hide the keyboard.
        dialog.show(AppManager.topActivity)
        dialog.setCallback { password ->
            if (TextUtils.isEmpty(password)) {
                dialog.dismiss()
                RoomConsole.closeLink(IdGenerator.currentId(), true)
            } else {
                val suspendManager = LiveSdk.instance.coroutineScope()
                // joinRoom is launched on the SDK scope, and the dismiss below does not wait for
                // it to finish.
                suspendManager.launch {
                    RoomConsole.joinRoom(password)
                }
                // The keyboard is hidden 700 ms later through the view's handler. With a null view
                // it is not hidden here.
                view?.postDelayed({
                    KeyboardUtils.hideKeyboard(activity)
                }, 700)
                dialog.dismiss()
            }
        }
    }

}
