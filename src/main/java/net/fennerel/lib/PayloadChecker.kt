/*
 * Checks which payload keys a binder handles: each handled key is removed from the key list and
 * its block runs.
 */
package net.fennerel.lib

class PayloadChecker internal constructor(private val payloadKey: PayloadKey, private var result: Boolean? = null) {
    fun ifRemoved(key: String, block: PayloadChecker.() -> Unit) {
        if (payloadKey.remove(key)) {
            if (result == null || result == true) {
                block()
                result = true
            }
        }
    }

    /** [ifRemoved] under the name the ItemBinder binders use. */
    fun addPayload(key: String, block: PayloadChecker.() -> Unit) = ifRemoved(key, block)

    /**
     * True only if every key was consumed and at least one block ran; with keys [a, b] and only a
     * handled, one key is left, so the result is false.
     */
    internal fun isSatisfied(): Boolean = payloadKey.size == 0 && result == true
}
