package privacy

/**
 * Whether SDKs may be set up now: privacy consent given to the current terms. Code that starts an
 * SDK reads it; the privacy dialog updates it.
 */
object PrivacyStateHolder {
    @Volatile
    var agreedForSdkInit: Boolean = false
        private set

    @JvmStatic
    fun update(agreed: Boolean) {
        agreedForSdkInit = agreed
    }
}
