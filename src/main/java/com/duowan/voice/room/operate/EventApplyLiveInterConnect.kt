/*
 * Handles a pushed request from another user to take a mic seat in the voice room. It parses the
 * payload and posts a mic tip into the chat. Only when a seat is empty and the applicant is
 * someone else does it go further: with quick join on it invites the applicant right away,
 * otherwise it asks the local user through a dialog that closes itself after 15 seconds. Any
 * exception thrown while parsing or handling is caught and logged.
 */
package com.duowan.voice.room.operate

import auth.UserSession
import com.duowan.voice.room.chat.view.viewholder.ViewHolderType
import com.duowan.voice.room.exitminimize.ExitMinimizeDataSource
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.AppManager
import app.crash.TryCatchUtils
import log.LogUtil.LogFacade.logInfo
import push.PushMessage

/**
 * @description : 处理语音房收到的连麦申请
 */
class EventApplyLiveInterConnect {

    fun onApplyLiveInterConnect(event: PushMessage) {
        // The whole body runs inside tryCatch, so a thrown exception ends in the fail log rather
        // than propagating to the push caller.
        TryCatchUtils.tryCatch(block = {
            val message = GirgirLiveplay.ApplyLiveInterConnectMessage.parseFrom(event.data)
            ZeusHelper.sendMicTip(ViewHolderType.ROOM_MIC, "", user = message?.user)
            logInfo("Zeus", "applyLiveInterConnectUnicast $message")
            if (ZeusRoom.hasEmptySeat()) {
                // 收到自己发出的邀请
                if (message.user.uid == UserSession.getUid()) {
                    // A request carrying our own uid is only logged, and no invite is sent.
                    logInfo("Zeus", "收到自己发出的邀请")
                }else {
                    if (ZeusHelper.isQuickJoinOpen()) {
                        // With quick join on, no dialog is shown. The invite goes out at once with
                        // the seat position the applicant asked for.
                        OpSendInRoomInvite.sendInRoomInvite(user = message.user, delayDismissSecond = 2, applyPosition = message.position, quickJoin = true)
                    } else {
                        if (ExitMinimizeDataSource.isMinimized()) {
                            logInfo("Zeus", "room is minimized, ignore the user link apply.")
                            // While the room is minimized the request is ignored instead of
                            // prompting. return@tryCatch leaves only the lambda.
                            return@tryCatch
                        }
                        val builder = CommonDialog.Builder()
                        builder.content(String.format(AppContextHolder.getString(com.duowan.voice.videochat.R.string.room_quickjoinclosejoin), message.user?.nickName))
                            .confirmText(AppContextHolder.getString(R.string.room_accept))
                            .cancel(AppContextHolder.getString(R.string.cancel))
                            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                                override fun onConfirm() {
                                    // Accepting sends the same invite as the quick join path,
                                    // except that quickJoin is not passed.
                                    OpSendInRoomInvite.sendInRoomInvite(message.user, delayDismissSecond = 2, applyPosition = message.position)
                                }
                            }).delayDismissSecond(15).build().show(AppManager.getTopActivity())
                    }
                }
            }
        }, fail = {
            logInfo("Zeus", "onRoomDataChangeEvent error: $it")
        })
    }
}
