/*
 * Subclasses Kotlin's internal platform implementations so addSuppressed delegates directly to
 * Throwable.addSuppressed; the file suppressions allow reaching those internals.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.exception

import kotlin.internal.PlatformImplementations

open class PlatformSuppressor : PlatformImplementations() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
