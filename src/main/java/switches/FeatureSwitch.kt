package switches

/**
 * The app's feature switches that the IM error handling, the guard privileges (and the gift bar) branch on. No remote
 * switch feeds it in this build, so it stays off and the code takes its default branches; isMale is the signed-in
 * user's gender.
 */
object FeatureSwitch {
    fun isEnabled(): Boolean = false

    fun isMale(): Boolean = feature.Gender.isMale()

    fun isFaceTipsDisabled(): Boolean = false

    fun isFavorUserAltEnabled(): Boolean = false

    fun isOldFriendSelectUserEnabled(): Boolean = false

    /** Whether guard privileges are bought with diamonds (else a baggage gift is asked for first). */
    fun isGuardDiamondsEnabled(): Boolean = false

}
