/*
 * Hosts a web page in a dialog fragment and keeps the dialog window hidden until the page has
 * finished loading. initView gets a web view fragment from the web view service, attaches a
 * page-event client and a JS bridge to it, and places it in the ll_root container.
 * CustomShowDialog ignores the normal show call and puts up a loading indicator instead.
 * onPageFinished then either reveals the window through actualShow or, if an error was recorded,
 * reports failure and dismisses. The page-event callbacks, onStart and the dialog all share the
 * hasError and pageReady flags.
 */
package com.dorvarex.girgir.webview.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.StyleRes
import androidx.lifecycle.Lifecycle
import app.axis.ServiceHub
import log.LogUtil
import app.webclient.CivilizationHolder
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.webview.R
import com.dorvarex.girgir.webview.api.IWebProxy
import com.dorvarex.girgir.webview.api.IWebViewService
import com.dorvarex.girgir.webview.api.JsSupportWebApiAdapter
import com.dorvarex.girgir.webview.dialog.WebDialogStateCallback
import net.rentalor.basedialogfragment.BaseDialogFragment

class WebViewDialog : BaseDialogFragment<DelayShowWebDialogParam>() {

    companion object {
        private const val WEB_DIALOG_FRAGMENT_TAG = "WebViewDialog"
    }

    /**
     * Set by onReceivedError and read once, on the first finish event, to choose between the
     * failure path and the success path.
     */
    var hasError = false
    /**
     * Becomes true on the first onPageFinished and is never reset here, so later start and finish
     * events are ignored and onStart shows the window directly.
     */
    var pageReady = false

    private fun initView() {

        val webServiceInterface = ServiceHub.AxisServices.getService(IWebViewService::class.java)
        val iWebViewFragment = webServiceInterface?.getWebViewFragment(getUrl2(), null)
        iWebViewFragment?.let {
            it.setWebViewUIClient(object : CivilizationHolder {
                override fun onPageFinished(url: String) {
                    LogUtil.LogFacade.info(WEB_DIALOG_FRAGMENT_TAG, "onPageFinished url $url")
                    // Guards against repeated finish events, such as those from later in-page
                    // navigation, so the state callbacks and the show-or-dismiss decision happen
                    // only once.
                    if (pageReady) {
                        return
                    }
                    pageReady = true
                    // pageReady is set before this check, so a dialog that is not added still
                    // counts as ready but sends no callbacks and leaves the loading indicator
                    // alone.
                    if (!isAdded) {
                        return
                    }
                    // Only callbacks bound to this dialog's tag are notified
                    if (hasError) {
                        notifyCallback(WebDialogStateCallback::class.java, WebDialogState.LoadFail) {
                            it.tag() == tag
                        }
                        dismissDialog()
                    } else {
                        // Goes around the overridden show() to make the window visible now that
                        // the page loaded without an error.
                        getCustomDialog()?.actualShow()
                        notifyCallback(WebDialogStateCallback::class.java, WebDialogState.LoadFinished) {
                            it.tag() == tag
                        }
                    }
                    // Runs on both paths, so the indicator put up by CustomShowDialog.show is
                    // removed whether the dialog is revealed or dismissed.
                    LoadingDialogUtil.hideLoading(requireActivity())
                }

                override fun onPageStarted(url: String, favicon: Bitmap?) {
                    LogUtil.LogFacade.info(WEB_DIALOG_FRAGMENT_TAG, "onPageStarted $url")
                    // Start is reported only for loads that begin before the first finish.
                    if (pageReady) {
                        return
                    }
                    notifyCallback(WebDialogStateCallback::class.java, WebDialogState.Start) {
                        it.tag() == tag
                    }
                }

                override fun onReceivedTitle(title: String) {
                    LogUtil.LogFacade.info(WEB_DIALOG_FRAGMENT_TAG, "onReceivedTitle $title")
                }

                override fun onReceivedError(errorCode: Int, description: CharSequence?) {
                    LogUtil.LogFacade.info(WEB_DIALOG_FRAGMENT_TAG, "onReceivedError")
                    hasError = true
                    // Both branches log; the API level only decides whether the message carries
                    // the error code and description or just the URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        LogUtil.LogFacade.errorMessage(
                            WEB_DIALOG_FRAGMENT_TAG,
                            "load page error: $description, code: $errorCode"
                        )
                    } else {
                        LogUtil.LogFacade.errorMessage(
                            WEB_DIALOG_FRAGMENT_TAG,
                            "load page error url: ${getUrl2()}"
                        )
                    }
                }

                override fun shouldOverrideUrlLoading(
                    view: IWebProxy?,
                    url: String
                ): Boolean {
                    LogUtil.LogFacade.info(
                        WEB_DIALOG_FRAGMENT_TAG,
                        "shouldOverrideUrlLoading $url"
                    )
                    // Returning false lets the web view load every URL itself.
                    return false
                }

            })
        }
        iWebViewFragment?.let {
            it.setIJsSupportWebApi(object : JsSupportWebApiAdapter() {
                override fun getActivity(): Activity {
                    return requireActivity()
                }

                override fun closeWebViewDialog() {
                    LogUtil.LogFacade.info(
                        WEB_DIALOG_FRAGMENT_TAG,
                        "closeWebViewDialog() state: ${lifecycle.currentState}"
                    )
                    // The bridge can call in after teardown, so dismissal is skipped once the
                    // lifecycle is DESTROYED.
                    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                        return
                    }
                    dismissDialog()
                }

                override fun getUrl(): String {
                    return getUrl2()
                }
            })
        }
        val fragment = iWebViewFragment?.webViewFragment

        // With no service or no fragment, no page events arrive, so the window is never revealed
        // and the indicator remains until onDestroy.
        if (fragment == null) {
            LogUtil.LogFacade.info(WEB_DIALOG_FRAGMENT_TAG, "initView() fragment is null")
            return
        }

        // commitAllowingStateLoss lets the transaction go through even if the fragment's state was
        // already saved.
        childFragmentManager.beginTransaction()
            .replace(R.id.ll_root, fragment, WEB_DIALOG_FRAGMENT_TAG)
            .commitAllowingStateLoss()
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        initView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Returns the custom subclass so that getCustomDialog can reach actualShow.
        return CustomShowDialog(requireContext(), theme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun getCustomDialog(): CustomShowDialog? {
        val customDialog = dialog
        if (customDialog !is CustomShowDialog) {
            return null
        }
        return customDialog
    }

    /**
     * Falls back to an empty string when there is no dialog param or its url is null.
     */
    private fun getUrl2() = getDialogParam()?.url ?: ""

    override fun onStart() {
        super.onStart()
        // The base onStart ends up in the overridden show(), which does nothing once the page is
        // ready, so the window has to be shown here explicitly.
        if (pageReady) {
            getCustomDialog()?.actualShow()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the indicator in case the page never finished loading.
        LoadingDialogUtil.hideLoading(requireContext())
    }

    inner class CustomShowDialog(context: Context, @StyleRes themeResId: Int) :
        Dialog(context, themeResId) {
        fun actualShow() {
            LogUtil.LogFacade.info(WEB_DIALOG_FRAGMENT_TAG, "customShow")
            // Calls Dialog's own show, going around the override below.
            super.show()
        }

        // The dialog is only shown once the page has finished loading; until then a loading indicator is shown
        override fun show() {
            LogUtil.LogFacade.info(WEB_DIALOG_FRAGMENT_TAG, "ignore not show dialog")
            if (!pageReady) {
                LoadingDialogUtil.showLoading(requireActivity())
            }
        }
    }
}
