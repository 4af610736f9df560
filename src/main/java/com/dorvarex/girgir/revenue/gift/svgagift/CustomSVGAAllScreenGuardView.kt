/*
 * Marks the view as the full-screen guard type. A tap's URL opens in a web view dialog over the
 * current top activity.
 */
package com.dorvarex.girgir.revenue.gift.svgagift

import com.dorvarex.girgir.revenue.api.gift.SVGAType
import com.dorvarex.girgir.revenue.svgagift.SVGAManager
import com.dorvarex.girgir.revenue.svgagift.widget.SVGAGuardView
import com.dorvarex.girgir.webview.api.IWebViewService
import com.dorvarex.girgir.framework.util.AppManager
import axis.ServiceHub

/** The full-screen guard effect; a tap opens its page in a web dialog. */
class CustomSVGAAllScreenGuardView(manager: SVGAManager?) : SVGAGuardView(manager) {
    override fun getGiftType(): SVGAType = SVGAType.GUARD_ALL_SCREEN

    override fun openUrl(url: String) {
        // The dialog is hosted by AppManager's top activity. If there is no web view service, the
        // tap does nothing.
        ServiceHub.getService(IWebViewService::class.java)?.showWebViewDialog(AppManager.getTopActivity(), url)
    }
}
