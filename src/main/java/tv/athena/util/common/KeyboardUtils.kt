/*
 * Closes the soft keyboard through the input method service, using a view's window token.
 */
package tv.athena.util.common

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Hides the soft keyboard. */
object KeyboardUtils {
    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        // Without a focused view the decor view lends its token; a null activity does nothing.
        val view = activity?.currentFocus ?: activity?.window?.decorView ?: return
        hideKeyboard(view)
    }

    @JvmStatic
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
