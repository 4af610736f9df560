/*
 * Scene that reports its own class as the current scene.
 */
package app.scene

import com.norvino.queue.scene.IScene

class ExtraScene : BaseScene() {
    override fun currentScene(): Class<out IScene> {
        return ExtraScene::class.java
    }

}
