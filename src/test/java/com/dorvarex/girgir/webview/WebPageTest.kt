package com.dorvarex.girgir.webview

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.dorvarex.girgir.schemalaunch.UriServiceImpl
import com.dorvarex.girgir.webview.jsapi.JavaScriptInterface
import com.jxinsurance.tcqianshou.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * girgir://web/h5 opens the page in JsSupportWebActivity, and the page's bridge answers a call,
 * handing a later answer to the page's callback function.
 */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {

    private val pageUrl = "http://localhost:8080/page.html"

    private fun openPage(): Pair<JsSupportWebActivity, WebView> {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        UriServiceImpl().route(launcher, "girgir://web/h5?url=" + java.net.URLEncoder.encode(pageUrl, "UTF-8"))
        val intent = shadowOf(launcher).nextStartedActivity
        val activity = Robolectric.buildActivity(JsSupportWebActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.findViewById(R.id.webview)
    }

    @Test
    fun webUriLoadsThePageAndTheBridgeAnswersTheCallback() {
        val (activity, webView) = openPage()
        assertEquals(pageUrl, activity.url)
        assertEquals(pageUrl, shadowOf(webView).lastLoadedUrl)

        val bridge = shadowOf(webView).getJavascriptInterface("AndroidJSInterfaceV2") as JavaScriptInterface
        assertEquals("false", bridge.invoke("data", "isLogined", "{}", "onLogin"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:onLogin(false)", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun unknownModuleOrMethodAnswersFailureAndCallsNothingBack() {
        val (_, webView) = openPage()
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidJSInterfaceV2") as JavaScriptInterface

        assertEquals(-1, JSONObject(bridge.invoke("nosuch", "myUid", "{}", "cb")).getInt("code"))
        assertEquals(-1, JSONObject(bridge.invoke("device", "nosuch", "{}", "cb")).getInt("code"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shadowOf(webView).lastLoadedUrl.startsWith("javascript:cb"))
    }
}
