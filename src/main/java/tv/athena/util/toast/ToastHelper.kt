package tv.athena.util.toast

/** Another name of the toast helper ([ToastUtil]). */
object ToastHelper {
    @JvmStatic fun show(text: CharSequence?) = ToastUtil.showToast(text)
    @JvmStatic fun show(resId: Int) = ToastUtil.showToast(resId)
}
