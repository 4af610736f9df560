/*
 * Opens JsSupportWebActivity or WebViewDialog through the girgir URI router and checks the page's
 * WebView through Robolectric's shadow: the loaded URL, the AndroidJSInterfaceV2 bridge, recovery
 * when the renderer is lost, and file upload. A bridge call answers in two ways. invoke returns a
 * string at once, and a later answer is loaded into the WebView as a javascript: URL that calls
 * the named callback. That is why the tests idle the main looper and then read lastLoadedUrl.
 */
package com.dorvarex.girgir.webview

import android.app.Activity
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.Manifest
import android.content.Intent
import android.net.Uri
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.schemalaunch.UriServiceImpl
import com.dorvarex.girgir.webview.fragment.WebViewDialog
import com.dorvarex.girgir.webview.jsapi.JavaScriptInterface
import com.jxinsurance.tcqianshou.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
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

    /**
     * Passed URL-encoded in the route's url parameter; the tests compare loaded URLs with it.
     */
    private val pageUrl = "http://localhost:8080/page.html"

    /**
     * Routing only starts an intent from the launcher; the activity is built from that intent, and
     * the looper is idled so its first load has run.
     */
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
        // invoke takes a module, a method, JSON params and a callback name; the string "false" is
        // the immediate answer.
        assertEquals("false", bridge.invoke("data", "isLogined", "{}", "onLogin"))
        shadowOf(Looper.getMainLooper()).idle()
        // The same answer is then posted to the main looper and loaded as a call to onLogin.
        assertEquals("javascript:onLogin(false)", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun aPageWhoseRendererIsGoneLoadsAgainInANewWebView() {
        val (activity, webView) = openPage()
        // didCrash true reports a renderer that crashed, rather than one the system killed.
        val gone = object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        }
        // Returning true tells WebView the app handled the loss; an unhandled loss would end the
        // app's process.
        assertTrue(shadowOf(webView).webViewClient.onRenderProcessGone(webView, gone))
        // The dead WebView is destroyed; the page shows again in the one that replaces it.
        assertTrue(shadowOf(webView).wasDestroyCalled())
        // Found again by the same id, because the replacement view takes the destroyed one's
        // place.
        val fresh = activity.findViewById<WebView>(R.id.webview)
        assertNotSame(webView, fresh)
        assertEquals(pageUrl, shadowOf(fresh).lastLoadedUrl)
    }

    @Test
    fun webDialogUriLoadsThePageInADialogOverTheScreen() {
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertTrue(UriServiceImpl().route(screen, "girgir://webDialog/h5?url=" + java.net.URLEncoder.encode(pageUrl, "UTF-8")))
        // The dialog fragment is committed by a posted task, so the looper must run before it can
        // be found by tag.
        shadowOf(Looper.getMainLooper()).idle()

        // webViewDialog is the tag the dialog is added under.
        val dialog = screen.supportFragmentManager.findFragmentByTag("webViewDialog") as WebViewDialog
        val webView = dialog.requireView().findViewById<WebView>(R.id.webview)
        assertEquals(pageUrl, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun unknownModuleOrMethodAnswersFailureAndCallsNothingBack() {
        val (_, webView) = openPage()
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidJSInterfaceV2") as JavaScriptInterface

        // Both an unknown module and an unknown method put -1 in the returned JSON's code field.
        assertEquals(-1, JSONObject(bridge.invoke("nosuch", "myUid", "{}", "cb")).getInt("code"))
        assertEquals(-1, JSONObject(bridge.invoke("device", "nosuch", "{}", "cb")).getInt("code"))
        shadowOf(Looper.getMainLooper()).idle()
        // The last URL must not be a call to cb, so a failed call invokes no callback.
        assertFalse(shadowOf(webView).lastLoadedUrl.startsWith("javascript:cb"))
    }

    @Test
    fun uiModuleUploadOpensTheFileChooserAndAnswersTheUploadedFile() {
        val (activity, webView) = openPage()
        // Storage was allowed before (the permission and the accepted explanation).
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PermissionDialogUtil.saveAcceptDialogFlag(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidJSInterfaceV2") as JavaScriptInterface

        bridge.invoke("ui", "uploadFileWithExplorer", "{}", "onUpload")
        shadowOf(Looper.getMainLooper()).idle()
        // Started for a result, so that a result can be fed back to the page.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)

        val file = java.io.File(activity.cacheDir, "report.pdf").apply { writeText("pdf") }
        // Delivers RESULT_OK with the file's URI for the chooser's request, as if the user had
        // picked the file.
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The answer arrives through work that one idle() does not finish, so the loop idles every
        // 10 ms for up to 5 s until the callback URL shows.
        val deadline = System.currentTimeMillis() + 5000
        while (!shadowOf(webView).lastLoadedUrl.startsWith("javascript:onUpload") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The callback is loaded as onUpload('json'); the JSON is cut out between onUpload(' and
        // the last ').
        val answer = JSONObject(shadowOf(webView).lastLoadedUrl.substringAfter("onUpload('").substringBeforeLast("')"))
        assertEquals(file.path, answer.getString("localPath"))
        // Only the end of ossPath is checked: the remote name ends with an underscore and the
        // local file name.
        assertTrue(answer.getString("ossPath").endsWith("_report.pdf"))
    }
}
