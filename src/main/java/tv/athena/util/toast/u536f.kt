package tv.athena.util.toast

/** The toast helper under the masked name its callers use: text (尐) or a string resource (架). */
object u536f {
    @JvmStatic fun 尐(text: CharSequence?) = ToastUtil.showToast(text)
    @JvmStatic fun 架(resId: Int) = ToastUtil.showToast(resId)
}
