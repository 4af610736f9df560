package netconfig

/** The network config that the launch readies once the app config and NetUtil are set up. */
object CivilizationConfig {

    @Volatile
    var initialized = false
        private set

    @JvmStatic
    fun init() {
        initialized = true
    }
}
