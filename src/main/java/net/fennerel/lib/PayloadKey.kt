/*
 * A list of string keys. run consumes the keys through a PayloadChecker block and reports full
 * success.
 */
package net.fennerel.lib

class PayloadKey : ArrayList<String>() {
    companion object {
        fun create(vararg keys: String): PayloadKey {
            return PayloadKey().also { it.addAll(keys) }
        }
    }

    fun run(block: PayloadChecker.() -> Unit): Boolean {
        return PayloadChecker(this).apply {
            block()
        }.isSatisfied()
    }
}
