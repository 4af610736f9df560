@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.exception

import kotlin.internal.PlatformImplementations

open class PlatformSuppressor : PlatformImplementations() {
    /**
     * Passes each suppressed exception to Throwable.addSuppressed on the cause.
     */
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
