/*
 * Gives the runtime class's simple name as a tag, else TAG.
 */
package app.util2

internal inline fun <reified T : Any> T.tagOf() = this::class.simpleName ?: "TAG"
