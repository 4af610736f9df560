/*
 * Relative layout that hosts a single web-view fragment showing an activity banner. The first
 * non-empty url passed to showActivityBanner creates the fragment and places it in the
 * fl_activity_banner container through the host activity's fragment manager. Later calls reload
 * the page only when the url differs from the last one. An empty url hides the view and clears the
 * remembered url. Once hasCloseAndNeverShow is true, every call returns without change.
 */
package com.duowan.voice.room.banner.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import axis.ServiceHub
import app.log.LogFacade
import com.duowan.voice.videochat.R
import com.dorvarex.girgir.webview.api.IWebViewFragment
import com.dorvarex.girgir.webview.api.IWebViewService
import com.dorvarex.girgir.webview.api.JsSupportWebApiAdapter
import webclient.CivilizationHolder

class ActivityBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RelativeLayout(context, attrs, defStyle) {

    companion object {
        private const val TAG = "ActivityBannerView"
    }
    var activityBannerWebViewFragment: IWebViewFragment? = null
    /**
     * Last url shown. An empty value means no banner is currently shown.
     */
    var activityBannerUrl: String = ""
    /**
     * Handed to the fragment only when it is first created, so it must be set before the first
     * non-empty url.
     */
    var jsSupportWebApiAdapter: JsSupportWebApiAdapter? = null
    var hasCloseAndNeverShow = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_room_banner_container, this)
    }

    /**
     * 显示活动横幅
     */
    fun showActivityBanner(url: String) {
        LogFacade.info(TAG, "show activity banner $url")
        // The casts require the context to be an Activity. Nothing happens while that activity is
        // finishing or destroyed.
        if (context != null && !(context as Activity).isFinishing && !(context as Activity).isDestroyed) {
            if (hasCloseAndNeverShow) return
            if (TextUtils.isEmpty(url)) {
                visibility = View.GONE
                activityBannerUrl = ""
                return
            }
            visibility = View.VISIBLE

            if (activityBannerWebViewFragment == null) {
                // If the web view service is missing, this yields null and the next line's
                // assertion throws.
                activityBannerWebViewFragment = ServiceHub.getService(IWebViewService::class.java)?.getWebViewFragment(url, null)
                activityBannerWebViewFragment!!.setWebViewUIClient(object : CivilizationHolder() {
                    override fun onPageFinished(url: String) {

                    }

                    override fun onPageStarted(url: String, bitmap: Bitmap?) {

                    }

                    override fun onReceivedTitle(title: String) {

                    }
                })
                // The fragment is attached only if the inflated layout has the container.
                // commitAllowingStateLoss lets the commit proceed even after the activity has
                // saved its state.
                if (findViewById<FrameLayout>(R.id.fl_activity_banner) != null) {
                    (context as FragmentActivity).supportFragmentManager.beginTransaction().replace(
                        R.id.fl_activity_banner,
                        activityBannerWebViewFragment!!.webViewFragment,
                        TAG
                    )
                        .commitAllowingStateLoss()
                }
                activityBannerWebViewFragment!!.setIJsSupportWebApi(jsSupportWebApiAdapter)
            } else if (activityBannerUrl != url) {
                LogFacade.info(TAG, "url hasChanged lastUrl:$activityBannerUrl newUrl:$url")
                activityBannerWebViewFragment!!.loadUrl(url)
            }
            // Because an empty url resets this to "", showing the same url again after hiding it
            // reloads the page on the existing fragment.
            activityBannerUrl = url
        }
    }
}
