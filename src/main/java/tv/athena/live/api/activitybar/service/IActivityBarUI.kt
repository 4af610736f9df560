package tv.athena.live.api.activitybar.service

/**
 * The host's part in the activity pages: it hears about the page first and may draw its own loading
 * view ([showLoadingDialog]/[hideDialog] answer true when it did, and the page's own stays hidden).
 */
interface IActivityBarUI : IWebViewUIClient {

    fun showLoadingDialog(): Boolean

    fun hideDialog(): Boolean
}
