/*
 * Queues the old-friend float dialog on the shared dialog queue and exposes the config switch for
 * the new queue. enqueueOldFriendDialog first looks for a task with the same uid, either the
 * current task or one waiting in the DefaultScene queue. If none is found, it builds a dialog task
 * that carries the friend's data in a Bundle and enqueues it from a background coroutine.
 */
package com.dorvarex.girgir.home.quick.ab

import android.os.Bundle
import log.LogUtil
import app.scene.DefaultScene
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.home.oldfriend.OldFriendFloatDialog
import com.norvino.queue.Priority
import com.norvino.queue.queue.QueueManager
import com.norvino.queue.task.DialogTaskBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object EnableOldFriendQueue {
    /**
     * Built on first use; the SupervisorJob keeps one failed enqueue coroutine from cancelling the
     * scope for later ones.
     */
    val scope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    }
    fun isEnabled():Boolean{
        val enable = AppConfigV2.getBoolean(AppConfigKey.NEW_DIALOG_QUEUE)
        LogUtil.LogFacade.info("EnableOldFriendQueue", "enable:$enable")
        return enable
    }


    /**
     * 入口老友弹窗排队
     */
    fun enqueueOldFriendDialog(uid: Long, avatarUrl: String, nickName: String, intimacyValue: Long) {
        // Exceptions are swallowed, and because runCatching is inline, the return below exits
        // enqueueOldFriendDialog itself.
        kotlin.runCatching {
            //任务在排队或active队列中状态，则不入队
            val priorityQueue = QueueManager.getQueues()[DefaultScene::class.java]
            val activeTask = QueueManager.getCurrentTask() as? DialogTaskBuilder
            // With no active task the left side compares null with uid and is false; a missing
            // scene queue also counts as false.
            val taskInQueueOrActive: Boolean = activeTask?.bundle?.getLong("uid") == uid ||
                priorityQueue?.any { it.bundle?.getLong("uid", 0) == uid } ?: false
            if (taskInQueueOrActive) {
                LogUtil.LogFacade.info("EnableOldFriendQueue", "task in queue ")
                return
            }
            //老友弹窗任务排队
            val taskBuilder = DialogTaskBuilder()
                .setDialogClass(OldFriendFloatDialog::class.java)
                .setScene(DefaultScene::class.java)
                .setPriority(Priority.NORMAL)
                .setTimeout(2 * 60 * 1000L)
            // The "uid" key must match the key read by the duplicate check above, otherwise the
            // same friend could be queued twice.
            val bundle = Bundle().apply {
                putLong("uid", uid)
                putString("avatarUrl", avatarUrl)
                putString("nickName", nickName)
                putLong("intimacyValue", intimacyValue)
            }
            val dialogTask = taskBuilder.setBundle(bundle).build()
            // The enqueue runs later on the IO scope, so an exception thrown there is outside
            // runCatching.
            scope.launch {
                QueueManager.enqueue(dialogTask)
            }
        }
    }


}
