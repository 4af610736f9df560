package tv.athena.util.toast

import android.content.Context
import android.widget.Toast

/** Toasts under the compat name callers use; see [ToastUtil]. */
object ToastCompat {
    @JvmStatic fun show(text: CharSequence?) = ToastUtil.showToast(text)
    @JvmStatic fun show(resId: Int) = ToastUtil.showToast(resId)
    @JvmStatic fun makeText(context: Context, text: CharSequence, duration: Int): Toast = Toast.makeText(context, text, duration)
}
