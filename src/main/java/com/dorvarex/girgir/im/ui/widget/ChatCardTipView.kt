/*
 * Inflates a card tip that opens a configured web page when tapped and shows a count badge. The
 * click handler reads jumpUrl from the person tab config, tags it with type=chatCard and opens it
 * in a web view on the top activity, if there is one. An analytics event is then sent either way.
 * upDataChatCardSum hides the tv_sum badge or fills it in.
 */
package com.dorvarex.girgir.im.ui.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import app.axis.AxisServices
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.appconfig.bean.PersonTabConfig
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.webview.api.IWebViewService

/**
 * 卡片tips
 */
class ChatCardTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Lazy, so the config is read on the first click and then kept for the life of the view.
     */
    private val config by lazy {
        AppConfigV2.getValue(AppConfigKey.PERSON_TAB_CONFIG, PersonTabConfig::class.java)
    }
    init {
        LayoutInflater.from(context).inflate(R.layout.im_layout_chat_card, this, true)
        //点击
        this.onClick {
            // With no configured url the click does nothing at all, and no event is sent.
            val url = config?.prop?.jumpUrl?:return@onClick
            // Picks the separator from whether a query exists: "page" becomes
            // "page?type=chatCard", and "page?x=1" becomes "page?x=1&type=chatCard".
            val jumpUrl = if (url.contains("?")) "${url}&type=chatCard" else "${url}?type=chatCard"
            val activity: Activity? = AppManager.getTopActivity()
            if (activity != null) {
                // If the web view service is missing, nothing opens.
                AxisServices.getService(IWebViewService::class.java)?.openWebView(activity, jumpUrl)
            }
            // Sent even when there is no top activity to open the page in.
            AxisServices.getService(IHiido::class.java)
                ?.sendEvent("512010", "0002")
        }

    }

    fun upDataChatCardSum(sum: Int) {
        // Zero or negative counts hide the badge rather than showing 0.
        if (sum <= 0) {
            findViewById<TextView>(R.id.tv_sum).hide()
        } else {
            // Counts are capped for display: 5 shows "5", and 100 or more shows "99+".
            if (sum < 100) {
                findViewById<TextView>(R.id.tv_sum).text = sum.toString()
            } else {
                findViewById<TextView>(R.id.tv_sum).text = "99+"
            }
            findViewById<TextView>(R.id.tv_sum).show()
        }

    }
}
