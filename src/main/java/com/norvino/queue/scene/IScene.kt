package com.norvino.queue.scene

/**
 * A place in the app (a screen or part of one) that queued dialogs wait for: [currentScene] is
 * the scene it is, [currentScenes] the nested scenes it holds, if any.
 */
interface IScene {
    fun currentScene(): Class<out IScene>

    fun currentScenes(): List<Class<out IScene>>?
}
