package com.dorvarex.girgir.im.ui.session

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.widget.viewpager.TabPageAdapter
import com.dorvarex.girgir.im.R
import com.google.android.material.tabs.TabLayout

/**
 * The IM tab of the main screen: the session tabs of SessionTabs (all sessions, intimate
 * sessions, call records) in a pager. The home tab loads it by its class name.
 */
class SessionFragment : AbsBaseFragment() {

    override fun getRootViewLayoutResId2(): Int = R.layout.im_fragment_session

    override fun initViews(savedInstanceState: Bundle?) {
        val pager = requireView().findViewById<ViewPager>(R.id.vp_session)
        pager.adapter = TabPageAdapter(requireContext(), childFragmentManager, SessionTabs.getTabInfos())
        requireView().findViewById<TabLayout>(R.id.tab_session).setupWithViewPager(pager)
    }

    override fun getTags(): String = "SessionFragment"
}
