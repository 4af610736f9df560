package flavor

/** The build flavor the app runs as, set when the config starts. */
object AppFlavor {
    @Volatile
    private var flavor = ""

    @JvmStatic
    fun setFlavor(name: String) {
        flavor = name
    }

    @JvmStatic
    fun getFlavor(): String = flavor
}
