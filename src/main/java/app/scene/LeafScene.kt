/*
 * Scene that keeps BaseScene's behaviour, reporting DefaultScene as current.
 */
package app.scene

class LeafScene : BaseScene() {
}
