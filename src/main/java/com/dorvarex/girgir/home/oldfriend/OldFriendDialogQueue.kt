/*
 * Shows a floating "old friend" dialog when the server pushes an old-friend-login notice, one at a
 * time. Push events arrive through onOldFriendLoginUniCast, pass through enqueueShow, and then
 * either go to EnableOldFriendQueue or use a main-looper Handler plus a priority queue. In the
 * Handler path, the first item is posted straight away with a 5 second delayed hide message. Later
 * items wait in mShowTaskQueue, highest intimacy first, until the shown dialog is dismissed.
 * Kick-out and logout drop the current dialog, all pending handler messages and the queue.
 */
package com.dorvarex.girgir.home.oldfriend

import account.KickOutEvent
import account.LogoutEvent
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import axis.ServiceHub
import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.home.quick.ab.EnableOldFriendQueue
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.teenager.api.ITeenagerService
import java.lang.ref.WeakReference
import java.util.PriorityQueue
import app.log.LogFacade
import push.PushMessage
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

/**
 * 老友客户端弹窗监听类
 * 监听服务器下发的通知
 */
object OldFriendDialogQueue {

    /**
     * These are the Handler message codes. Their presence in the Handler queue is what
     * hasPendingMessages checks to decide whether a dialog slot is busy.
     */
    private const val OLD_FRIEND_DIALOG_SHOW_TAG = 100001
    private const val OLD_FRIEND_DIALOG_HIDE_TAG = 100002
    private const val TAG = "OldFriendDialogQueue"

    private const val hideDelayMillis = 5000L

    /**
     * The reference is weak, so this singleton does not keep a dismissed dialog or its activity
     * alive. It is null whenever no dialog is known to be showing.
     */
    private var dialogRef:WeakReference<BaseDialog>? = null

    /**
     * The Handler is built lazily on the main looper, so every show and hide callback runs on the
     * UI thread. Returning false lets Handler.handleMessage run as well.
     */
    private val handlerLazy = lazy {
        Handler(Looper.getMainLooper(), Handler.Callback {
            when (it.what) {
                OLD_FRIEND_DIALOG_SHOW_TAG -> {
                    showWhenReady(it.obj as DialogData)
                }

                // The hide message only logs when it fires. While it is pending,
                // hasPendingMessages stays true, which routes new items into mShowTaskQueue for up
                // to hideDelayMillis after a show was posted.
                OLD_FRIEND_DIALOG_HIDE_TAG -> {
                    LogFacade.info(TAG, "dismiss")
                }
            }
            false
        })
    }

    private val mVisibilityHandler by handlerLazy

    /**
     * Items are ordered by DialogData.compareTo, so poll returns the highest intimacy value first.
     */
    private val mShowTaskQueue = PriorityQueue<DialogData>()


    /**
     * If there is no top activity, the data is dropped and not re-queued. Posting to the decor
     * view defers the show until that view's message queue reaches it.
     */
    private fun showWhenReady(data: DialogData) {
        val activity = AppManager.getTopActivity()
        if (activity == null) {
            LogFacade.info(TAG, "handleDialogDismiss with null activity, ignored.")
            return
        }
        activity.window.decorView.post {
            showDialog(activity, data)
        }
    }

    /**
     * The activity is checked again inside the posted block, because it may have been destroyed
     * between the post and this run.
     */
    private fun showDialog(activity: Activity, data: DialogData) {
        if (activity.isDestroyed || activity.isFinishing) {
            LogFacade.info(TAG, "handleDialogDismiss with invalid activity, ignored.")
            return
        }
        try {
            val dialog = getFloatDialog(data)
            dialog.show(activity)
        } catch (e: Exception) {
            LogFacade.info(TAG, "show dialog crashed, maybe activity has saved the state. \n${Log.getStackTraceString(e)}")
            dialogRef = null
            dismissAndShowNext()
        }
    }

    fun register() {
        Sly.instance.register(this)
    }

    /**
     * Teenager mode drops the item entirely. With the feature flag on, the data is handed to
     * EnableOldFriendQueue and none of the Handler or queue state here is used.
     */
    private fun enqueueShow(data: DialogData) {
        val teenagerService = ServiceHub.getService(ITeenagerService::class.java)
        if (BooleanUtil.isTrue(teenagerService?.isTeenagerMode())) {
            LogFacade.info(TAG, "enqueueShow not on teenage mode.")
            return
        }
        val enable = EnableOldFriendQueue.isEnabled()
        LogFacade.info(TAG, "enable:$enable enqueueShow a new dialog data = $data.")
        if (enable) {
            EnableOldFriendQueue.enqueueOldFriendDialog(data.uid, data.avatarUrl, data.nickName, data.intimacyValue)
        } else {
            // The item is shown immediately only when neither a show nor a hide message is
            // pending. Otherwise it waits until dismissAndShowNext polls it.
            if (!hasPendingMessages()) {
                LogFacade.info(TAG, "there is no dialog task on handler, lets show it.")
                postShowMessage(data)
            } else {
                mShowTaskQueue.add(data)
            }
        }
    }

    @MessageBinding
    fun onKickOut(event: KickOutEvent?) {
        LogFacade.info(TAG, "on kick out")
        clearAll()
    }

    @MessageBinding
    fun onLogout(event: LogoutEvent?) {
        LogFacade.info(TAG, "on logout")
        clearAll()
    }

    @MessageBinding
    fun onOldFriendLoginUniCast(event: PushMessage) {
        // Every PushMessage reaches this method, so anything other than this exact type and
        // subType pair is ignored.
        if ("oldFriendLoginUniCast" != event.type || "girgirNotice" != event.subType) {
            return
        }
        LogFacade.info(TAG, "onOldFriendLoginUniCast: $event")
        val message = GirgirNotice.OldFriendLoginUniCast.parseFrom(event.data)
        if (message != null) {
            // Without a top activity the notice is dropped before the IM online status is updated.
            AppManager.getTopActivity() ?: return
            ServiceHub.getService(IIMChatService::class.java)
                ?.updateLocalUserStatusWhenGoOnline(message.uid)

            val is1v1Minimized = BooleanUtil.isTrue(ServiceHub.getService(IVideoChatService::class.java)?.is1v1Minimized())
            val isVideoChatActAlive = BooleanUtil.isTrue(ServiceHub.getService(IVideoChatService::class.java)?.isVideoChatActAlive())

            // Nothing is queued while a 1v1 video chat is minimized or its activity is alive.
            if (is1v1Minimized || isVideoChatActAlive) {
                LogFacade.info(TAG, "old friend notify ignored video chat page. is1v1Minimized = $is1v1Minimized, isVideoChatActAlive = $isVideoChatActAlive.")
                return
            }

            // 收到老友协议，客户端弹出弹窗
            enqueueShow(DialogData().apply {
                uid = message.uid
                nickName = message.nickName
                avatarUrl = message.avatarUrl
                intimacyValue = message.intimacy
            })
        }
    }

    private fun hasPendingMessages(): Boolean {
        return mVisibilityHandler.hasMessages(OLD_FRIEND_DIALOG_SHOW_TAG) || mVisibilityHandler.hasMessages(OLD_FRIEND_DIALOG_HIDE_TAG)
    }

    /**
     * The show is sent for immediate handling, and the hide is scheduled 5000 ms later. That hide
     * message keeps the slot busy even after the show message has been handled.
     */
    private fun postShowMessage(obj: DialogData) {
        val showMessage = mVisibilityHandler.obtainMessage(OLD_FRIEND_DIALOG_SHOW_TAG)
        showMessage.obj = obj
        mVisibilityHandler.sendMessage(showMessage)

        val hideMessage = mVisibilityHandler.obtainMessage(OLD_FRIEND_DIALOG_HIDE_TAG)
        mVisibilityHandler.sendMessageDelayed(hideMessage, hideDelayMillis)

    }

    private fun getFloatDialog(data: DialogData): OldFriendFloatDialog {
        val dialog = OldFriendFloatDialog()
        dialog.updateUserInfo(data.uid,data.nickName,data.avatarUrl,data.intimacyValue)
        // Dismissing the dialog, whether by user or code, advances to the next queued item.
        dialog.setDismissListener {
            dismissAndShowNext()
        }
        dialogRef = WeakReference(dialog)
        return dialog
    }

    /**
     * Removing the hide message frees the slot, so the polled item passes the hasPendingMessages
     * check in enqueueShow. The polled item also goes through the teenager-mode and flag checks
     * again.
     */
    private fun dismissAndShowNext() {
        dialogRef?.get()?.dismiss()
        dialogRef?.clear()
        dialogRef = null
        mVisibilityHandler.removeMessages(OLD_FRIEND_DIALOG_HIDE_TAG)
        if (mShowTaskQueue.isNullOrEmpty().not()) {
            enqueueShow(mShowTaskQueue.poll())
        }
    }

    private fun clearAll() {
        dialogRef?.get()?.dismiss()
        dialogRef?.clear()
        dialogRef=null
        mVisibilityHandler.removeMessages(OLD_FRIEND_DIALOG_HIDE_TAG)
        mVisibilityHandler.removeMessages(OLD_FRIEND_DIALOG_SHOW_TAG)
        mShowTaskQueue.clear()
    }


    /**
     * The fields default to 0 or empty strings until onOldFriendLoginUniCast fills them from the
     * parsed notice.
     */
    class DialogData : Comparable<DialogData> {
        var uid: Long = 0
        var nickName: String = ""
        var avatarUrl: String = ""
        var intimacyValue: Long = 0

        override fun toString(): String {
            return "DialogData(uid=$uid, nickName='$nickName', avatarUrl='$avatarUrl', intimacyValue=$intimacyValue)"
        }

        /**
         * The order is reversed, so higher intimacy sorts first. For example, 80 compared with 30
         * gives -1, so 80 is polled before 30. Equal values give 0, and their relative order in
         * the PriorityQueue is not defined.
         */
        override fun compareTo(other: DialogData): Int {
            return when {
                intimacyValue == other.intimacyValue -> 0
                intimacyValue > other.intimacyValue -> -1
                else -> 1
            }
        }
    }
}
