package tv.athena.util.view

import android.view.View

/** The click helpers for callers that name them through an object. */
object OnClickExt {
    @JvmStatic
    fun <T : View> using(view: T, block: (T) -> Unit) = view.onClick(block)
}
