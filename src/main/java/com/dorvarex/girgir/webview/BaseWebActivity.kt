package com.dorvarex.girgir.webview

import android.os.Bundle
import android.view.View
import axis.ServiceHub
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.webview.api.IWebViewFragment
import com.dorvarex.girgir.webview.api.IWebViewService
import com.dorvarex.girgir.webview.fragment.WebViewFragment
import com.dorvarex.girgir.webview.title.CommonTitleFragment

/**
 * An activity that shows one web page: a title bar fragment above the page's web view fragment.
 * onCreate reads the intent, sets up the title bar, adds the web fragment and binds its callbacks,
 * in that order.
 */
abstract class BaseWebActivity : BaseActivity() {

    @JvmField
    var titleFragment: CommonTitleFragment? = null

    @JvmField
    var webFragment: IWebViewFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_activity_base_web)
        readIntentExtras(savedInstanceState)
        setupTitleBar()
        initWebView(savedInstanceState)
        bindWebViewCallbacks()
    }

    abstract fun readIntentExtras(savedInstanceState: Bundle?)

    abstract fun setupTitleBar()

    abstract fun initWebView(savedInstanceState: Bundle?)

    open fun bindWebViewCallbacks() {}

    /**
     * Full screen shows no title bar. Otherwise the title fragment is added (or found again after
     * a restore) with the title, the back button and its listener.
     */
    fun initTitleBar(
        fullScreen: Boolean,
        showBack: Boolean,
        backListener: View.OnClickListener?,
        title: String?,
        rightTextColor: Int,
        backgroundColor: Int
    ) {
        val container = findViewById<View>(R.id.web_title_container)
        if (fullScreen) {
            container.visibility = View.GONE
            return
        }
        val fragment = supportFragmentManager.findFragmentByTag(TITLE_TAG) as? CommonTitleFragment
            ?: CommonTitleFragment().also {
                supportFragmentManager.beginTransaction().replace(R.id.web_title_container, it, TITLE_TAG).commitNow()
            }
        titleFragment = fragment
        fragment.setTitle(title)
        fragment.setTitleBackgroundColor(backgroundColor)
        fragment.setBackBtnVisibility(if (showBack) View.VISIBLE else View.GONE)
        fragment.setLeftClickListener(backListener)
    }

    /**
     * The page's fragment comes from IWebViewService (the engine it picks); after a restore the
     * fragment the manager kept is used again.
     */
    fun initWebFragment(savedInstanceState: Bundle?, url: String?, data: String?) {
        val kept = savedInstanceState?.let { supportFragmentManager.findFragmentByTag(WEB_TAG) as? IWebViewFragment }
        if (kept != null) {
            webFragment = kept
            return
        }
        val fragment = ServiceHub.getService(IWebViewService::class.java)?.getWebViewFragment(url ?: "", data)
            ?: WebViewFragment.newInstance(url, data)
        webFragment = fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.web_fragment_container, fragment.webViewFragment, WEB_TAG)
            .commitNow()
    }

    fun showProgressInternal() {
        LoadingDialogUtil.show(this)
    }

    fun hideProgressInternal() {
        LoadingDialogUtil.hide(this)
    }

    companion object {
        private const val TITLE_TAG = "web_title"
        private const val WEB_TAG = "web_page"
    }
}
