/*
 * Gives every member a body: getters return null, 0L or an empty owner name, and actions do
 * nothing. This lets WebViewDialogFragment override just five of them.
 */
package tv.athena.live.component.business.activitybar.webview.jsapi

import android.app.Activity
import tv.athena.live.api.activitybar.bean.EntryData
import tv.athena.live.api.activitybar.service.IJsSupportWebApi

/** An IJsSupportWebApi that answers nothing: hosts override what they support. */
abstract class JsSupportWebApiAdapter : IJsSupportWebApi {

    override fun getActivity(): Activity? = null

    override fun showPopupWebView(url: String?, configUIJson: String?) {}

    override fun closePopupWebView() {}

    override fun getEntryData(): EntryData? = null

    override fun getSid(): Long = 0L

    override fun getOwnerName(): String? = ""

    override fun getOwnerUid(): Long = 0L

    override fun loadJavascript(json: String?) {}
}
