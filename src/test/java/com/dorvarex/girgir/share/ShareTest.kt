package com.dorvarex.girgir.share

import android.content.pm.PackageInfo
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.axis.AxisServices
import com.dorvarex.girgir.launchtasks.tasks.AsyncLaunchTaskFour
import com.dorvarex.girgir.schemalaunch.UriServiceImpl
import com.dorvarex.girgir.share.api.IShareService
import com.dorvarex.girgir.share.api.OnResultCallBack
import com.dorvarex.girgir.share.api.ShareData
import com.dorvarex.girgir.webview.JsSupportWebActivity
import com.jxinsurance.tcqianshou.R
import com.tencent.tauth.Tencent
import model.ShareLinkContent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.StandInShare

/**
 * A page is shared: the share service opens the share panel over the page, and tapping WeChat
 * hands the page's link to the WeChat share stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    /**
     * The same URL is opened as the page and shared, so the tests compare the shared link with it.
     */
    private val pageUrl = "http://localhost:8080/invite.html"
    /**
     * Each callback appends a line, so the list shows which callbacks ran and in what order.
     */
    private val results = mutableListOf<String>()
    private val callback = object : OnResultCallBack<ShareProduct?> {
        override fun onSuccess(result: ShareProduct?) { results += "success $result" }
        override fun onFail(code: Int, desc: String?) { results += "fail $code" }
        override fun onShare() { results += "share" }
    }

    @After
    fun tearDown() {
        // Both recorders are global, so they are emptied after each test.
        StandInShare.shared.clear()
        Tencent.SHARED.clear()
    }

    /** The page opened as girgir://web/h5 opens it. */
    private fun openPage(): JsSupportWebActivity {
        val launcher = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The page URL is URL-encoded into the url parameter; route only starts an activity, which
        // is then built from the launcher's next started intent.
        UriServiceImpl().route(launcher, "girgir://web/h5?url=" + java.net.URLEncoder.encode(pageUrl, "UTF-8"))
        return Robolectric.buildActivity(JsSupportWebActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
    }

    private fun openPanel(activity: FragmentActivity): ShareNormalDialog {
        // The share config is applied as the launch task applies it, before the service is used.
        AsyncLaunchTaskFour().applyShareConfig()
        AxisServices.getService(IShareService::class.java)!!.doShare(activity,
            ShareData(shareTitle = "Come join", imageUrl = null, shareLink = pageUrl, description = "a page", schemeUri = null),
            null, callback)
        shadowOf(Looper.getMainLooper()).idle()
        // single: the panel must be the only ShareNormalDialog on the activity.
        return activity.supportFragmentManager.fragments.filterIsInstance<ShareNormalDialog>().single()
    }

    @Test
    fun tappingWeChatSharesThePageLink() {
        val activity = openPage()
        val panel = openPanel(activity)

        panel.requireView().findViewById<android.view.View>(R.id.wechat_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one share reached the WeChat recorder, as a product and content pair.
        val (product, content) = StandInShare.shared.single()
        assertEquals(ShareProduct.WECHAT_FRIENDS, product)
        assertEquals(pageUrl, (content.media as ShareLinkContent).url.toString())
        assertTrue(results.contains("share"))
        // The panel is removed after the tap.
        assertFalse(panel.isAdded)
    }

    @Test
    fun qqShareNeedsQqInstalledThenHandsTheLinkToQq() {
        val activity = openPage()
        AsyncLaunchTaskFour().applyShareConfig()
        val service = AxisServices.getService(IShareService::class.java)!!
        val data = ShareData(shareTitle = "Come join", imageUrl = null, shareLink = pageUrl, description = "a page", schemeUri = null)

        service.shareRequest(activity, ShareProduct.QQ, data, null, callback)
        // Without the QQ package, the request fails at once with -1 through onFail, and nothing
        // reaches Tencent.
        assertEquals(listOf("fail -1"), results)
        assertTrue(Tencent.SHARED.isEmpty())

        // Installing the package in the shadow package manager lets the second request go through.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        service.shareRequest(activity, ShareProduct.QQ, data, null, callback)
        shadowOf(Looper.getMainLooper()).idle()
        // The page link travels as targetUrl in the bundle handed to Tencent.
        assertEquals(pageUrl, Tencent.SHARED.single().getString("targetUrl"))
    }
}
