package com.dorvarex.girgir.im.data.task

import com.dorvarex.girgir.im.data.IMDataSource
import com.dorvarex.girgir.im.data.db.IMLocalDataSource

/**
 * IMDataRepository 写库队列里的一个任务，按 updateTime 先后执行
 */
abstract class RoomBaseTask {
    var updateTime: Long = 0L

    protected val local: IMDataSource by lazy { IMLocalDataSource() }

    abstract suspend fun doAction()

    /**
     * Sets the named fields of target, then it can be written whole. A column of an embedded object
     * (a game message's isPlayedAnimation) is not target's: its caller has set it on that object.
     */
    protected fun setColumns(target: Any, names: Array<String>, values: Array<Any>) {
        names.forEachIndexed { i, name ->
            val field = target.javaClass.declaredFields.firstOrNull { it.name == name } ?: return@forEachIndexed
            field.isAccessible = true
            field.set(target, values.getOrNull(i))
        }
    }
}
