package scenes

import app.scene.BaseScene
import com.norvino.queue.scene.IScene

/** The dialog-queue scene of the dynamic pages. */
open class DynamicScene : BaseScene() {
    override fun currentScene(): Class<out IScene> = DynamicScene::class.java
}
