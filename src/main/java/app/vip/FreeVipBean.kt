/*
 * Immutable value holding a text and an icon URL, with data-class equality.
 */
package app.vip

data class FreeVipBean(
    val text: String,
    val iconUrl: String,
)
