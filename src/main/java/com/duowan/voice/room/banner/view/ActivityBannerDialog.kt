/*
 * Bottom-sheet dialog that shows each activity from the activity-scoped BannerDataSource as a web
 * page in its own tab. newInstance stores the activity id to preselect in the fragment arguments.
 * onViewCreated then calls setupTabs, which builds one web-view fragment per activity and binds
 * them to a ViewPager paired with the TabLayout. It also selects the tab whose activity matches
 * that id and installs title views that switch style on selection. activityInfos is open so a
 * subclass can supply the list instead of the view model.
 */
package com.duowan.voice.room.banner.view

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.duowan.voice.room.banner.BannerDataSource
import com.duowan.voice.videochat.R
import com.dorvarex.girgir.framework.widget.adapters.SimpleFragmentPagerAdapter
import com.dorvarex.girgir.framework.widget.dialog.BaseBottomSheetDialog
import com.dorvarex.girgir.webview.api.IWebViewService
import com.dorvarex.girgir.webview.api.JsSupportWebApiAdapter
import com.google.android.material.tabs.TabLayout
import com.yy.liveplatform.proto.nano.GirgirLpfActivity
import axis.ServiceHub
import kotlinx.android.synthetic.main.dialog_banner_activity.*
import webclient.CivilizationHolder

open class ActivityBannerDialog: BaseBottomSheetDialog() {

    companion object {
        fun newInstance(activityId: Int): ActivityBannerDialog {
            return ActivityBannerDialog().apply {
                arguments = Bundle().apply {
                    putInt("activityId", activityId)
                }
            }
        }
    }

    /**
     * Scoped to the host activity, so the dialog reads the same activity list the activity already
     * holds.
     */
    val viewModel: BannerDataSource by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabs()
    }

    /** The activities shown, one tab each. */
    protected open fun activityInfos(): List<GirgirLpfActivity.ActivityInfo>? = viewModel.activityInfoLiveData.value

    fun setupTabs() {
        // Missing arguments give 0. If no activity matches, tabIndex stays 0 and the first tab
        // opens. If several match, the last one wins.
        val activityId = arguments?.getInt("activityId") ?: 0
        // With no list, setupTabs returns before any tab, page or listener is set up.
        val activityInfoList = activityInfos() ?: return
        val fragmentList = arrayListOf<Fragment>()
        var tabIndex = 0
        activityInfoList.forEachIndexed { index, info ->
            if (info.activityId == activityId) {
                tabIndex = index
            }
            tabLayout.addTab(tabLayout.newTab())
            val iWebViewService = ServiceHub.getService(IWebViewService::class.java)
            // The non-null assertion throws if no web view service is registered.
            val iWebViewServiceWrapper = iWebViewService?.getWebViewFragment(info.url, null)!!
            iWebViewServiceWrapper.setWebViewUIClient(object : CivilizationHolder() {
            })
            iWebViewServiceWrapper.setIJsSupportWebApi(object : JsSupportWebApiAdapter() {
                override fun getActivity(): Activity {
                    // Assumes the dialog's context is an Activity, so the cast throws otherwise.
                    return context as Activity
                }

                override fun getUrl(): String {
                    // Returns an empty string while the fragment has no web view yet.
                    return iWebViewServiceWrapper.webView?.url ?: ""
                }
            })
            val webViewFragment = iWebViewServiceWrapper.webViewFragment
            fragmentList.add(webViewFragment)
        }
        // Four or more tabs scroll, and three or fewer keep the default fixed mode.
        if (fragmentList.size > 3) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE)
        }
        // Keeps every page alive so no web view is torn down while swiping. For example, with 4
        // pages the limit is 3.
        viewPager.offscreenPageLimit = fragmentList.size-1
        tabLayout.setupWithViewPager(viewPager)
        // The TabLayout is already bound to this pager, so setting the adapter rebuilds the tabs
        // from the adapter's pages. That is why the custom title views are attached only after
        // this line.
        viewPager.adapter = SimpleFragmentPagerAdapter(fragmentList, childFragmentManager)
        viewPager.currentItem = tabIndex
        activityInfoList.forEachIndexed { index, element ->
            tabLayout.getTabAt(index)?.let {
                // Each tab's title is a TextView inflated from item_banner_tab, and the selection
                // listener below relies on that.
                val textView = LayoutInflater.from(context).inflate(R.layout.item_banner_tab, null) as TextView
                textView.text = element.title
                it.customView = textView
            }
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The cast expects every tab to carry the TextView set above. Selected tabs turn
                // bold in text_dark1d.
                val textView = tab?.customView as TextView
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                textView.setTextColor(ContextCompat.getColor(context!!, R.color.text_dark1d))
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val textView = tab?.customView as TextView
                // Unselected tabs go back to normal weight in text_light99.
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                textView.setTextColor(ContextCompat.getColor(context!!, R.color.text_light99))
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without the container. The synthetic tabLayout and viewPager references used in
        // setupTabs come from this layout.
        return LayoutInflater.from(context).inflate(R.layout.dialog_banner_activity, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getDialogTag() = tag
    private val tag = "ActivityBannerDialog"
}
