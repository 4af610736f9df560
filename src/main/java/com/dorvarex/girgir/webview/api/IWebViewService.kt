package com.dorvarex.girgir.webview.api

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity

/**
 * The web page service: opens pages in JsSupportWebActivity or in a dialog, hands out the web view
 * fragments, keeps the web cookies and the JS API modules.
 */
interface IWebViewService {

    fun cleanWebCookie()

    fun getWebViewFragment(url: String, data: String?): IWebViewFragment

    fun iDialogFragment(url: String?, height: Int, showNavigationBar: Boolean): IDialogFragment?

    fun isCustomerServiceUrl(comingUrl: String, configCSUrl: String): Boolean

    fun isInWebView(): Boolean

    fun showWebViewDialog(context: Activity, url: String)

    fun showWebViewDialog(context: Context?, url: String)

    suspend fun snyWebCookie()

    fun toJSSupportedWebView(
        context: Activity?,
        url: String?,
        data: String? = null,
        title: String? = null,
        usePageTitle: Boolean = true,
        disableRefresh: Boolean = false,
        exit: Boolean = false,
        errCodeOrToastId: Int = -1,
        canSkip: Int = -1,
        canBack: Boolean = true,
        isForgetPwd: Boolean = false,
        isFirstActivity: Boolean = false
    )

    fun invokeJsMethodManual()

    fun addJsApiModule(iApiModule: IJsApiModule)

    fun initX5(enable: Boolean)

    fun isX5Ready(): Boolean

    fun x5CookieTask(task: () -> Unit)

    fun webViewDialogShown(context: FragmentActivity): Boolean

    fun x5CrashInfo(): String?

    // The names the callers use for the same two things: opening a page, and a page's fragment.

    fun openWebView(context: Activity?, url: String?, title: String? = null) =
        toJSSupportedWebView(context, url, title = title)

    fun openUrl(context: Activity?, url: String?) = toJSSupportedWebView(context, url)

    fun openWebPage(context: Activity?, url: String?) = toJSSupportedWebView(context, url)

    fun openCommonWebPage(context: Activity?, url: String?) = toJSSupportedWebView(context, url)

    fun showWebView(
        context: Activity?,
        url: String?,
        data: String? = null,
        title: String? = null,
        usePageTitle: Boolean = true,
        disableRefresh: Boolean = false,
        exit: Boolean = false,
        errCodeOrToastId: Int = -1,
        canSkip: Int = -1,
        canBack: Boolean = true,
        isForgetPwd: Boolean = false
    ) = toJSSupportedWebView(
        context, url, data, title, usePageTitle, disableRefresh, exit, errCodeOrToastId, canSkip, canBack, isForgetPwd
    )

    fun createWebViewFragment(url: String): IWebViewFragment? = getWebViewFragment(url, null)
}
