/*
 * Keeps dialog tasks in per-scene priority queues plus a shared default-scene queue, and lets one
 * coroutine at a time suspend until work exists for its scene. pollForScene chooses which queue to
 * serve. offer wakes the waiter when the new task's scene matches. awaitScene and cancelAwait
 * share a single pending scene-and-job pair.
 */
package com.norvino.queue.queue

import com.norvino.queue.Priority
import com.norvino.queue.scene.IScene
import com.norvino.queue.task.DialogTaskBuilder
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import app.scene.DefaultScene
import app.scene.collectScenes
import util.DialogQueueTag
import util.ResourceHelper

object DialogQueue : BaseQueue<DialogTaskBuilder>() {

    fun pollForScene(scene: IScene): DialogTaskBuilder? {
        val sceneQueue = queue[DefaultScene::class.java]

        // a HIGH_REPLACE task at the head of the default queue is always served first
        val isHighReplace = sceneQueue?.peek()?.priority == Priority.HIGH_REPLACE

        queue.keys().iterator().forEach {
            ResourceHelper.instance.logger.i(DialogQueueTag.tag, "queue:$it ${queue[it]?.size}")
        }

        if (!isHighReplace) {
            // The first scene in collectScenes order whose queue is non-empty is polled; if there
            // is none, the default queue is polled, and null comes back when both are empty.
            var scope = scene.collectScenes().firstOrNull {
                this@DialogQueue.queue[it]?.isNotEmpty() == true
            }
            return (scope?.run {
                this@DialogQueue.queue[scope]
            })?.poll() ?: sceneQueue?.poll()
        } else {
            return sceneQueue?.poll()
        }
    }

    override fun offer(element: DialogTaskBuilder) {
        super.offer(element)

        pendingAwait.get()?.let {
            // A null scene in the pending pair returns from offer. A matching scene cancels the
            // job, which ends the waiter's join.
            if((it.first ?: return).collectScenes().contains(element.scene)) {
                it.second?.cancel()
            }
        }
    }

    private val pendingAwait = AtomicReference<Pair<IScene, Job?>?>()

    suspend fun awaitScene(scene: IScene) {
        val shouldBlock = scene.collectScenes().firstOrNull {
            it.shouldBlock()
        }
        // A null job means a task is already available, so the call returns without suspending.
        val job = if (shouldBlock == null) Job() else null

        ResourceHelper.instance.logger.i(DialogQueueTag.tag, "await:$job \n $scene \n ${scene.collectScenes()}")

        // Swapping in the new pair cancels any earlier waiter, so only the latest caller stays
        // suspended.
        pendingAwait.getAndSet(scene to job)?.second?.cancel()
        // The second check catches a task offered between the first check and the swap, while
        // offer still saw the old pair.
        if (job != null && scene.collectScenes().any { it.shouldBlock() }) {
            job.cancel()
        }
        job?.join()
    }

    /**
     * The pair is cleared with compareAndSet, so a pair installed by a newer awaitScene after the
     * read is kept.
     */
    fun cancelAwait(scene: IScene?) {
        pendingAwait.get()?.let {
            // cancel the pending wait if it belongs to this scene
            if (scene == it.first) {
                it.second?.cancel()
                // Cleared only when the scene matches.
                pendingAwait.compareAndSet(it, null)
            }
        }
    }

    /**
     * True when the default queue or this scene's own queue holds any task.
     */
    fun Class<out IScene>.shouldBlock(): Boolean {
        val defaultQueue = queue[DefaultScene::class.java]
        val highReplace = defaultQueue?.peek()?.priority == Priority.HIGH_REPLACE
        return highReplace || !this@DialogQueue.queue[this].isNullOrEmpty() || !defaultQueue.isNullOrEmpty()
    }
}
