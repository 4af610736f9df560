/*
 * Shows the unbind page in a WebView, taking its parameters and toolbar callback from
 * companion-object statics that launch fills just before starting the activity. onCreate binds the
 * views and sets up the WebView. It then lets the callback supply an optional toolbar, placed at
 * the top of the layout, and loads the URL built from the stored parameters. Back press and the
 * toolbar's back listener report cancellation through the callback. The toolbar's clear listener
 * wipes cookies and reloads the same URL. Both statics are cleared in onDestroy and cancelAuth, so
 * launch must run before every start.
 */
package tv.athena.thirdparty.impl.unbind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.CivilizationHolder
import tv.athena.thirdparty.impl.web.R

class UnbindAuthActivity : AeFragmentActivity() {
    private lateinit var mAuthMainLayout: ViewGroup

    private var toolbarView: View? = null

    private lateinit var mWebView: WebView

    private lateinit var mProgressBar: ProgressBar

    companion object {
        /**
         * Shared between launch and onCreate; it is null before launch or after reset, and then
         * buildUrl is skipped and loadUrl is passed null.
         */
        private var unbindParams: UnbindParams? = null

        private var authCallback: AuthToolbarCallback? = null

        /**
         * 重置静态变量
         */
        fun reset() {
            unbindParams = null
            authCallback = null
        }

        /**
         * The Intent carries no extras, so the parameters and callback travel through the statics;
         * onCreate reads them on the newly started activity.
         */
        fun launch(activity: Activity,
                   appId: String,
                   deviceId: String,
                   otpTicket: String,
                   region: String,
                   clientSys: String,
                   channel: String,
                   url: String,
                   callback: AuthToolbarCallback) {
            unbindParams = UnbindParams(appId, deviceId, otpTicket, region, clientSys, channel, url)
            authCallback = callback
            activity.startActivity(Intent(activity, UnbindAuthActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.third_dialog_layout_auth)
        mAuthMainLayout = findViewById(R.id.third_layout_auth_main)
        mWebView = findViewById(R.id.third_wb_dialog_web)
        mProgressBar = findViewById(R.id.third_pb_dialog_web)
        setupWebView()
        setupToolbar(authCallback)
        loadAuthUrl()
    }

    override fun onDestroy() {
        // Clears the statics so that a later launch never sees this session's parameters or
        // callback.
        reset()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // super finishes the activity first; authCallback is still set here because reset only
        // runs later, in onDestroy.
        super.onBackPressed()
        authCallback?.cancel()
    }

    /**
     * 清除Cookie
     */
    private fun clearCookies() {
        val context = mWebView.context
        // setAcceptCookie(true) keeps cookies enabled, so the page that is reloaded after clearing
        // can set new ones.
        CookieSyncManager.createInstance(context)

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.removeSessionCookie()
        cookieManager.removeAllCookie()
    }

    /**
     * 取消授权并关闭页面
     */
    private fun cancelAuth() {
        // The callback is notified before reset, because reset sets authCallback to null.
        authCallback?.cancel()
        finish()
        reset()
    }

    /**
     * 设置WebView相关信息
     */
    private fun setupWebView() {
        val webSetting = mWebView.settings
        webSetting.javaScriptEnabled = true
        mWebView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // A value of 40, for example, shows the bar at 40; when 100 arrives, the bar is
                // hidden.
                if (newProgress < 100) {
                    mProgressBar.visibility = View.VISIBLE
                    mProgressBar.progress = newProgress
                } else {
                    mProgressBar.visibility = View.GONE
                }
            }

            override fun onConsoleMessage(cm: ConsoleMessage?): Boolean {
                CivilizationHolder.log("UnbindAuthActivity", "onConsoleMessage level ${cm?.messageLevel()}, msg ${cm?.message()} from line ${cm?.lineNumber()} of ${cm?.sourceId()}")
                return super.onConsoleMessage(cm)
            }
        }
        mWebView.webViewClient = UnbindWebViewClient()
    }

    /**
     * 根据回调设置应用自定义toolbar的显示
     */
    private fun setupToolbar(callback: AuthToolbarCallback?) {
        //移除自定义toolbar
        toolbarView?.let {
            // Drops any toolbar added earlier, so repeated setup does not stack toolbars.
            mAuthMainLayout.removeView(toolbarView)
        }
        authCallback = callback
        authCallback?.let {
            //根据回调进行初始化自定义toolbar，如果有需要就加到主view中
            val toolbar = authCallback?.onSetupToolbar(mAuthMainLayout,
                    View.OnClickListener {
                        // The back listener cancels: it notifies the callback, finishes the
                        // activity and clears the statics.
                        cancelAuth()
                    }, View.OnClickListener {
                // Clearing cookies before the reload makes the same unbind URL load without the
                // earlier session.
                clearCookies()
                mWebView.loadUrl(unbindParams?.buildUrl())
            })
            toolbar?.let { it1 ->
                toolbarView = it1
                // Index 0 makes the toolbar the first child, above the web view; when the callback
                // returns null, nothing is added.
                mAuthMainLayout.addView(it1, 0)
            }
        }
    }

    private fun loadAuthUrl() {
        val url = unbindParams?.buildUrl()
        CivilizationHolder.log("UnbindAuthActivity", "UnbindAuthActivity url is :$url")
        mWebView.loadUrl(url)
    }

    /**
     * 提供自定义toolbar的回调
     */
    interface AuthToolbarCallback {
        /**
         * @param parentView 主界面布局
         * @return 返回布局完成的view，由页面加到主布局最上方；返回null时不添加
         */
        fun onSetupToolbar(parentView: ViewGroup, backClickListener: View.OnClickListener, clearAuthClickListener: View.OnClickListener): View?

        /**
         * 取消
         */
        fun cancel()
    }
}
