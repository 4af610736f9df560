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

    /** Opens a page under the name most callers use: [toJSSupportedWebView] with an optional title. */
    fun openWebView(context: Activity?, url: String?, title: String? = null) =
        toJSSupportedWebView(context, url, title = title)
}
