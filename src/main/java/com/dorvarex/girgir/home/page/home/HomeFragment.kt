package com.dorvarex.girgir.home.page.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.home.FlavorDiffConfigUtils
import com.dorvarex.girgir.home.MainActivity
import com.google.android.material.tabs.TabLayout
import com.jxinsurance.tcqianshou.R
import log.LogUtil

/**
 * The HOME tab's page: the home tab's sub tabs from the tab config (recommend: the recommended
 * users, partner: the users nearby), each a HomeSubFragment. A sub tab whose page is not in the app
 * is left out: the video tab's quick match page starts a match as it opens and closes its activity
 * on leaving, so it runs in QuickMatchActivity.
 */
class HomeFragment : AbsBaseFragment() {

    companion object {
        private const val TAG = "HomeFragment"

        private val subPages = mapOf(
            FragmentTab.RECOMMEND.value to NewUserFragment::class.java.name,
            FragmentTab.PARTNER.value to NearbyUserFragment::class.java.name
        )
    }

    private var lastUserInfo: GirgirUser.UserInfo? = null

    override fun getTags(): String = TAG

    override fun getRootViewLayoutResId(): Int = R.layout.home_fragment_home

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        val loader = HomeFragment::class.java.classLoader!!
        val tabs = FlavorDiffConfigUtils.tabConfigs().firstOrNull { it.tabName == FragmentTab.HOME.value }
            ?.childTabs.orEmpty()
            .filter { child -> subPages[child.tabName]?.let { isClassPresent(it) } == true }
        LogUtil.info(TAG, "sub tabs ${tabs.map { it.tabName }}")
        val pager = mRoot.findViewById<ViewPager>(R.id.home_sub_pager)
        pager.offscreenPageLimit = tabs.size.coerceAtLeast(1)
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = tabs.size
            override fun getItem(position: Int): Fragment =
                FragmentFactory().instantiate(loader, subPages.getValue(tabs[position].tabName!!))
            override fun getPageTitle(position: Int): CharSequence = tabs[position].tabNameCN ?: ""
        }
        mRoot.findViewById<TabLayout>(R.id.home_sub_tabs).setupWithViewPager(pager)
        val recommend = tabs.indexOfFirst { it.tabName == FragmentTab.RECOMMEND.value }
        if (recommend > 0) pager.currentItem = recommend
    }

    private fun isClassPresent(className: String): Boolean = try {
        Class.forName(className, false, HomeFragment::class.java.classLoader)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    /** Whether the home tab is the one shown, so its lists may load. */
    fun isHomeVisible(): Boolean = isAdded && MainActivity.currentTabName.let {
        it == FragmentTab.HOME.value || it == FragmentTab.RECOMMEND.value
    }

    fun onUserInfoUpdated(newUserInfo: GirgirUser.UserInfo) {
        lastUserInfo = newUserInfo
    }

    /** The lists load again when the signed-in user or their gender changed (a new sign-in). */
    fun shouldRefreshOnUserInfo(newUserInfo: GirgirUser.UserInfo): Boolean {
        val last = lastUserInfo ?: return true
        return last.uid != newUserInfo.uid || last.gender != newUserInfo.gender
    }
}
