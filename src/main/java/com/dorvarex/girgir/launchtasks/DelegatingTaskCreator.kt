/*
 * Resolves task names to tasks, checking the local taskCache first and asking the replaceable
 * fallback creator only when the cache has no entry.
 */
package com.dorvarex.girgir.launchtasks

open class DelegatingTaskCreator(private var fallbackCreator: IAnchorTaskCreator?) : IAnchorTaskCreator {

    val taskCache = hashMapOf<String, AnchorTask>()


    override fun createTask(taskName: String): AnchorTask? = taskCache[taskName] ?: fallbackCreator?.createTask(taskName)

    fun setFallbackCreator(creator: IAnchorTaskCreator?) {
        fallbackCreator = creator
    }
}
