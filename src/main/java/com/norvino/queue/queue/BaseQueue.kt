/*
 * Each scene class gets its own PriorityQueue, created on the first offer for it, which orders
 * tasks by their natural order.
 */
package com.norvino.queue.queue

import com.norvino.queue.scene.IScene
import com.norvino.queue.task.Task
import java.util.PriorityQueue
import java.util.concurrent.ConcurrentHashMap

/** One priority queue of tasks per scene. */
abstract class BaseQueue<T : Task> {
    protected val queue = ConcurrentHashMap<Class<out IScene>, PriorityQueue<T>>()

    open fun offer(element: T) {
        queue.getOrPut(element.scene) { PriorityQueue() }.offer(element)
    }

    fun clear() {
        queue.clear()
    }

    /**
     * Returns the live map, not a copy.
     */
    fun all(): Map<Class<out IScene>, PriorityQueue<T>> = queue
}
