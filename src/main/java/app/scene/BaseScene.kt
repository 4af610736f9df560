/*
 * Base IScene that reports DefaultScene as its current scene and no scene list.
 */
package app.scene

import com.norvino.queue.scene.IScene

/**
 * 基类 scene
 */
abstract class BaseScene : IScene {

    override fun currentScene(): Class<out IScene> {
        return DefaultScene::class.java
    }

    override fun currentScenes(): MutableList<Class<out IScene>>? {
        return null
    }
}
