package com.norvino.queue.queue

import androidx.fragment.app.FragmentActivity
import com.norvino.queue.scene.IScene

/** Holds the consumer's loop until [unlock]. */
interface ILock {
    suspend fun lock(cancel: Boolean)

    suspend fun unlock()
}

/** Takes the queued tasks of the scene that is on screen, one at a time. */
interface IConsumer {
    /** [scene] came on screen: its tasks may show. */
    fun start(scene: IScene, activity: FragmentActivity?)

    /** [scene] left the screen: no task shows until the next [start]. */
    fun pause(scene: IScene?, activity: FragmentActivity?)

    /** Drops every queued task. */
    fun clean()
}
