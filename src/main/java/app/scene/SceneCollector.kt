/*
 * Lists a scene's classes: any listed scenes first, then the current scene and DefaultScene, each
 * appended only if absent. For example, ExtraScene gives [ExtraScene, DefaultScene].
 */
package app.scene

import com.norvino.queue.scene.IScene

fun IScene.collectScenes(): ArrayList<Class<out IScene>> {
    val scenes = ArrayList<Class<out IScene>>()
    currentScenes()?.let {
        scenes.addAll(it)
    }
    val scene = currentScene()
    if (!scenes.contains(scene)) {
        scenes.add(scene)
    }
    if (!scenes.contains(DefaultScene::class.java)) {
        scenes.add(DefaultScene::class.java)
    }
    return scenes
}
