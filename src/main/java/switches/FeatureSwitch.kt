package switches

/**
 * The app's feature switches that the IM error handling, the guard privileges (and the gift bar) branch on. No remote
 * switch feeds it in this build, so it stays off and the code takes its default branches.
 */
object FeatureSwitch {
    fun isEnabled(): Boolean = false

    /** Whether guard privileges are bought with diamonds (else a baggage gift is asked for first). */
    fun isGuardDiamondsEnabled(): Boolean = false
}
