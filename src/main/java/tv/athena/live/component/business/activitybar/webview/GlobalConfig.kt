package tv.athena.live.component.business.activitybar.webview

/** Settings shared by the activity pages' web views. */
object GlobalConfig {

    /** Added, after a space, to each activity web view's user agent; none when empty. */
    @JvmStatic
    var userAgentSuffix: String? = null
}
