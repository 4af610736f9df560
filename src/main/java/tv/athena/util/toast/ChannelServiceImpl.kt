package tv.athena.util.toast

/** The toast helper under another name its callers use. */
object ChannelServiceImpl {
    @JvmStatic fun showToast(text: CharSequence?) = ToastUtil.showToast(text)
}
