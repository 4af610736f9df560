package scenes

import app.scene.BaseScene
import com.norvino.queue.scene.IScene

/** The dialog-queue scene of a dynamic's detail page. */
class DynamicDetailScene : BaseScene() {
    override fun currentScene(): Class<out IScene> = DynamicDetailScene::class.java
}
