package tv.athena.live.component.business.activitybar.webview.model

/** The answer handed to the activity page's JS callbacks: the JS modules' result. */
typealias ResultData = com.dorvarex.girgir.jsmodule.ResultData<Any>
