package tv.athena.live.api.activitybar.bean

/**
 * A web view's features as bits of [featureValue]: 1 JavaScript, 2 cache, 4 clear form data,
 * 8 clear history, 16 transparent, 32 loading view, 64 no long press.
 */
class WebViewFeature(var featureValue: Int = 0) {

    fun isSupportFeature(feature: Int): Boolean = featureValue and feature == feature
}
