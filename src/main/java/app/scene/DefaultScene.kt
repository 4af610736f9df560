package app.scene

/**
 * 默认兜底 scene
 */
class DefaultScene : BaseScene() {
}
