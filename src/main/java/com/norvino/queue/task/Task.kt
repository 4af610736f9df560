package com.norvino.queue.task

import com.norvino.queue.Priority
import com.norvino.queue.scene.IScene
import app.scene.DefaultScene
import util.TaskIdGenerator

/**
 * A task has a priority, a scene, a timeout and an id
 */
abstract class Task(
    var priority: Priority = Priority.NORMAL,
    var scene: Class<out IScene> = DefaultScene::class.java,
    var timeout: Long = 0L,
    val taskId: Long = TaskIdGenerator.instance.nextId()
) : Comparable<Task?> {

    val createdTime = System.currentTimeMillis()

    /**
     * A lower priority ordinal sorts first. At equal priority the newer task sorts first: with
     * createdTime 100 and 200, the 200 one is smaller. A null other sorts after.
     */
    override fun compareTo(other: Task?): Int {
        other ?: return -1
        return when (other.priority) {
            priority -> {
                other.createdTime.compareTo(createdTime)
            }
            else -> {
                priority.ordinal.compareTo(other.priority.ordinal)
            }
        }
    }

    /** Runs the task on the main thread; returns when it is done. */
    abstract suspend fun execute(): Any?

    /**
     * clear task
     */
    open suspend fun clear(reason: String) {
    }
}
