/*
 * Hides the soft keyboard of the given view's window; a null view or a missing InputMethodManager
 * does nothing.
 */
package tv.athena.live.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object UIUtils {
    fun hideKeyboard(view: View?) {
        view ?: return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
