/*
 * Acts as a single entry point that forwards work to DialogQueue, NormalConsumer and
 * SceneDelegate.
 */
package com.norvino.queue.queue

import android.app.Application
import com.norvino.queue.log.IQueueLog
import com.norvino.queue.scene.IScene
import com.norvino.queue.task.DialogTaskBuilder
import com.norvino.queue.task.Task
import java.util.PriorityQueue
import util.DialogQueueTag
import util.ResourceHelper

object QueueManager {

    /**
     * Notifies the consumer with the task's priority only after the task is queued, and always
     * returns true.
     */
    fun enqueue(element: DialogTaskBuilder): Boolean {
        ResourceHelper.instance.logger.i(DialogQueueTag.tag, "enqueue:$element")
        DialogQueue.offer(element)
        NormalConsumer.notify(element.priority)
        return true
    }

    /**
     * Queued tasks are dropped before the running task is cleared with reason "clear". Nothing
     * runs when no task is active.
     */
    suspend fun clear() {
        DialogQueue.clear()
        runningTask?.clear("clear")
    }

    suspend fun clearAll() {
        clear()
    }

    /**
     * Each read asks NormalConsumer again, so the value is never cached.
     */
    val runningTask: Task?
        get() = getCurrentTask()

    fun getQueues() : Map<Class<out IScene>, PriorityQueue<DialogTaskBuilder>> {
        return DialogQueue.all();
    }

    fun getCurrentTask() : Task? {
        return NormalConsumer.runningTask()
    }

    fun setSceneProxy(proxy: ISceneProxy?) {
        SceneDelegate.setSceneProxy(proxy)
    }

    fun init(application: Application) {
        SceneDelegate.init(application)
    }

    fun setLogger(value: IQueueLog) {
        ResourceHelper.instance.logger = value
    }

}
