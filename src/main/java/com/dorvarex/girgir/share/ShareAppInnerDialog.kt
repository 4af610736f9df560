/*
 * A dialog hosts two share tabs, in-app friends and frequent interaction, in a ViewPager bound to
 * a tab layout. The companion show needs a FragmentActivity context and returns silently
 * otherwise. onViewCreated builds the tabs after the base setup has run.
 */
package com.dorvarex.girgir.share

import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.widget.viewpager.TabPageAdapter
import com.dorvarex.girgir.framework.widget.viewpager.TabPageAdapter.TabInfo
import kotlinx.android.synthetic.main.dialog_share_app_inner.view.*
import net.rentalor.basedialogfragment.BaseDialogFragment
import net.rentalor.basedialogfragment.DialogParam

class ShareAppInnerDialog : BaseDialogFragment<DialogParam>() {

    /**
     * The system display metrics give the whole screen in pixels, so a 2000 px tall screen yields
     * a 1600 px dialog.
     */
    override fun getDialogHeight(): Int = (Resources.getSystem().getDisplayMetrics().heightPixels * 0.8).toInt()

    override fun getLayoutId(): Int = R.layout.dialog_share_app_inner

    companion object {
        fun show(context: Context?) {
            // A null context or one that is not a FragmentActivity shows nothing.
            val activity = context as? FragmentActivity ?: return
            ShareAppInnerDialog().show(activity.supportFragmentManager, "ShareAppInnerDialog")
        }
    }

    private fun initTabs(view: View) {
        val list = arrayListOf<TabInfo>()
        list.add(TabInfo(
                title = getString(R.string.share_app_friends),
                selectTitleColor = ContextCompat.getColor(requireContext(), R.color.white),
                titleColor = ContextCompat.getColor(requireContext(), R.color.text_3_999999),
                clsFrag = AppFriendsFragment::class.java,
                fragment = null,
                pageTag = AppFriendsFragment.TAG))
        list.add(TabInfo(
                title = getString(R.string.share_app_interactive),
                selectTitleColor = ContextCompat.getColor(requireContext(), R.color.white),
                titleColor = ContextCompat.getColor(requireContext(), R.color.text_3_999999),
                clsFrag = InteractiveFragment::class.java,
                fragment = null,
                pageTag = InteractiveFragment.TAG))
        // childFragmentManager makes the tab fragments belong to this dialog, so they go away with
        // it.
        val adapter = TabPageAdapter(requireContext(), childFragmentManager, list)
        with(view) {
            val viewPager = vp_share
            val tabLayout = tl_share
            viewPager.adapter = adapter
            // With only two pages, a limit of 2 keeps both created while either one is shown.
            viewPager.offscreenPageLimit = 2
            tabLayout.bindViewPagerAndTransformer(viewPager, list, null)
            // Selects the friends tab as the starting page.
            tabLayout.getTabAt(0)?.select()
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // The base setup runs first, so the inflated view is ready before the tabs are bound.
        initTabs(view)
    }
}
