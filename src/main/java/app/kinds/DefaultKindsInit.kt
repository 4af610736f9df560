/*
 * Pushes stored settings into the A/B test config, then calls its apply.
 */
package app.kinds

class DefaultKindsInit : KindsInitConfig() {
    override fun build(): KindsInitConfig {
        return this
    }

    override fun initialize() {
        applyConfig()
        getConfig().apply()
    }
}
