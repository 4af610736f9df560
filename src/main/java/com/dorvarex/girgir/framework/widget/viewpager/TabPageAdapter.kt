package com.dorvarex.girgir.framework.widget.viewpager

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The pages of a tabbed pager: one fragment per [TabInfo], made once from its class and
 * arguments (or given), titled with the tab's [TabInfo.title].
 */
class TabPageAdapter(
    private val context: Context,
    fm: FragmentManager,
    private val tabs: List<TabInfo>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val pages = arrayOfNulls<Fragment>(tabs.size)

    /** The page of [position], made the first time it is asked for. */
    override fun getItem(position: Int): Fragment {
        pages[position]?.let { return it }
        val tab = tabs[position]
        val page = tab.fragment ?: requireNotNull(tab.fragmentClass) { "tab ${tab.title} has no page" }.newInstance()
        if (tab.args != null && page.arguments == null) page.arguments = tab.args
        pages[position] = page
        return page
    }

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(position: Int): CharSequence = tabs[position].title

    /**
     * One tab: its [title], text colours when selected and not, its page ([fragmentClass] with
     * [args], or [fragment]) and how it looks. [name] is the tab's config name ([tabConfig]),
     * or its title when it has none.
     */
    open class TabInfo @JvmOverloads constructor(
        val title: String,
        val selectColor: Int,
        val selectTextStyle: Int = 1,
        val numTextColor: Int = 0,
        val unSelectColor: Int = 0,
        val unSelectTextStyle: Int = 1,
        val numColor: Int = 0,
        val fragmentClass: Class<out Fragment>? = null,
        val args: Bundle? = null,
        val tag: String? = null,
        val tabDrawableId: Int = 0,
        val channelStyle: Int = 0,
        val logMsgName: String? = null,
        val indicatorDrawableRes: Int = 0,
        val numBgUnselectedRes: Int = 0,
        val numBgSelectedRes: Int = 0,
        val itemLayoutId: Int = 0,
        val tabConfig: String? = null,
        val iconRes: Int = 0,
        val fragment: Fragment? = null
    ) {
        constructor(
            title: String,
            selectTitleColor: Int,
            titleColor: Int,
            clsFrag: Class<out Fragment>,
            fragment: Fragment?,
            pageTag: String
        ) : this(title, selectTitleColor, unSelectColor = titleColor, fragmentClass = clsFrag, tag = pageTag, fragment = fragment)

        constructor(
            title: String,
            titleSelectedColor: Int,
            titleUnselectedColor: Int,
            tag: String,
            cls: Class<out Fragment>,
            args: Bundle?
        ) : this(title, titleSelectedColor, unSelectColor = titleUnselectedColor, fragmentClass = cls, args = args, tag = tag)

        val name: String
            get() = tabConfig ?: title
    }

    /** A tab with an icon: normal, selected and indicator colours, and its page. */
    class Item @JvmOverloads constructor(
        title: String,
        normalColor: Int,
        selectColor: Int,
        indicatorColor: Int,
        fragmentClass: Class<out Fragment>,
        args: Bundle?,
        tag: String? = null,
        iconRes: Int = 0
    ) : TabInfo(title, selectColor, numColor = indicatorColor, unSelectColor = normalColor,
        fragmentClass = fragmentClass, args = args, tag = tag, iconRes = iconRes)
}
