/*
 * Each alias sets a single click listener handing the typed view to the block; a later call
 * replaces the earlier listener.
 */
package tv.athena.util.infix

import android.view.View

// Click listeners set the Kotlin way: view.onClick { … }.

infix fun <T : View> T.onClick(block: (T) -> Unit) = setOnClickListener { block(this) }

infix fun <T : View> T.onViewClick(block: (T) -> Unit) = onClick(block)

infix fun <T : View> T.onClicked(block: (T) -> Unit) = onClick(block)

infix fun <T : View> T.clicks(block: (T) -> Unit) = onClick(block)
