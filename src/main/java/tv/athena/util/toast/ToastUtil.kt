/*
 * Each call builds a new Toast from the app context rather than an activity; the resource-id form
 * and the short aliases always use the short duration.
 */
package tv.athena.util.toast

import android.widget.Toast
import tv.athena.util.AppContextHolder

/** Shows a toast with the app's context; does nothing before the context is set. */
object ToastUtil {
    @JvmStatic
    @JvmOverloads
    fun showToast(text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
        val context = AppContextHolder.context ?: return
        // A null text becomes an empty string rather than reaching makeText.
        Toast.makeText(context, text ?: "", duration).show()
    }

    @JvmStatic
    fun showToast(resId: Int) {
        val context = AppContextHolder.context ?: return
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic fun show(resId: Int) = showToast(resId)
    @JvmStatic fun show(text: CharSequence?) = showToast(text)
    @JvmStatic fun showRes(resId: Int) = showToast(resId)
}
