package netconfig

/** The network config holder that the launch readies before the app config is read. */
object CivilizationHolder {

    @Volatile
    var initialized = false
        private set

    @JvmStatic
    fun init() {
        initialized = true
    }
}
