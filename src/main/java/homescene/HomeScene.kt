package homescene

import app.scene.BaseScene
import com.norvino.queue.scene.IScene

/** The main screen's dialog-queue scene: home dialogs queued under it show while MainActivity is on top. */
class HomeScene : BaseScene() {
    override fun currentScene(): Class<out IScene> {
        return HomeScene::class.java
    }
}
