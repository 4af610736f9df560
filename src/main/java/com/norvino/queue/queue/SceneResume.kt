package com.norvino.queue.queue

import com.norvino.queue.scene.IScene

/**
 * The wait of a started scene for work: [waitForResume] returns when a task for the scene is queued
 * (0) or when the scene was paused meanwhile (1).
 */
internal class SceneResume(private val scene: IScene) {
    @Volatile
    private var cancelled = false

    suspend fun waitForResume(): Int {
        if (!cancelled) DialogQueue.awaitScene(scene)
        return if (cancelled) 1 else 0
    }

    fun cancel() {
        cancelled = true
        DialogQueue.cancelAwait(scene)
    }
}
