/*
 * Hosts the dynamic feed screen: a tab strip bound to a pager of list pages, a publish entrance,
 * and a notification entrance with a red dot. initViews creates the view model, wires the clicks
 * and starts observing notify messages. Tabs are built only later, in lazyLoadData, which then
 * fetches notifies. The red dot is shown by a non-empty notify list or by a pushed comment
 * message, and is hidden only when the notification entrance is tapped. Tab switching follows the
 * KEY_TARGET_MAIN_TAB and KEY_TARGET_SUB_TAB extras of the host activity's intent, after tab setup
 * and on each new intent.
 */
package com.dorvarex.girgir.dynamic

import android.Manifest
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import axis.ServiceHub
import com.girgir.proto.nano.FindYouDynamic
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.commonresource.util.PermissionUtil
import com.dorvarex.girgir.dynamic.notify.DynamicNotifyActivity
import com.dorvarex.girgir.dynamic.publish.DynamicPublishActivity
import com.dorvarex.girgir.dynamic.publish.DynamicPublishService
import com.dorvarex.girgir.home.dynamic.DynamicViewModel
import com.dorvarex.girgir.framework.dataconfig.CivilizationHolder
import com.dorvarex.girgir.framework.dataconfig.DataConfigManager
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.ResourceHelper
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.StatusBarUtil
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.framework.widget.viewpager.TabPageAdapter
import com.dorvarex.girgir.hiido.api.IHiido
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.dynamic_dynamic_fragment_layout.*
import app.log.LogFacade
import push.PushMessage
import report.TabReporter
import tv.athena.annotation.MessageBinding
import tv.athena.util.AppContextHolder
import tv.athena.util.DeviceUtil

class DynamicFragment : AbsBaseFragment() {

    companion object {
        private const val TAG = "DynamicFragment"
    }

    /**
     * Filled by setupTabs, so it stays empty until lazyLoadData runs and any sub-tab lookup before
     * that finds nothing.
     */
    private var tabInfos = arrayListOf<TabPageAdapter.TabInfo>()
    private var viewModel: DynamicViewModel? = null

    @MessageBinding
    fun onDynamicNotify(event: PushMessage) {
        // Only this service and method pair is handled; every other push delivered here is
        // ignored.
        if ("findYouDynamics" == event.service && "dynamicCommentUnicast" == event.method) {
            val value: FindYouDynamic.DynamicCommentNewsResp = FindYouDynamic.DynamicCommentNewsResp.parseFrom(event.payload)
            LogFacade.debug(TAG, "onDynamicNotify :value $value")
            // The dot needs server code 0 and at least one new comment; a commentSize of 0 leaves
            // the dot in whatever state it already has.
            if (0 == value.code && value.commentSize > 0) {
                showRedDot()
            }
        }
    }

    override fun getRootViewLayoutResId(): Int {
            return R.layout.dynamic_dynamic_fragment_layout
        }

    override fun getTags(): String = "DynamicFragment"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onNewIntent() {
        super.onNewIntent()
        // Re-reads the host intent, so a new intent naming a sub tab switches to it.
        handleSwitchTab()
    }

    override fun onTabDoubleClick() {
        val tl: TabLayout? = tab_layout_dynamic
        // Falls back to page 0 when the tab layout is absent; only a DynamicListFragment page is
        // scrolled, and other page types ignore the double tap.
        val selectedPosition = tl?.selectedTabPosition ?: 0
        val rvp = tab_layout_viewpager
        val pa = rvp?.adapter
        val adapter = pa as? TabPageAdapter
        val fragment = adapter?.getItem(selectedPosition)
        if (fragment is DynamicListFragment) {
            fragment.scrollToTop()
        }
    }

    override fun onTabSelect() {
        ServiceHub.getService(IHiido::class.java)?.sendEvent("20101", "0002", "5")
        // Resumes a pending publish each time this tab is selected, but only while the fragment is
        // attached to an activity.
        activity?.let { DynamicPublishService.resumePublish(it) }
    }

    private fun setupTabs() {
        tabInfos = DynamicTabs.getTabInfos()
        val adapter = TabPageAdapter(requireContext(), childFragmentManager, tabInfos)
        tab_layout_viewpager.adapter = adapter
        // The limit equals the tab count, so every page stays alive off screen instead of being
        // rebuilt when swiped away.
        tab_layout_viewpager.offscreenPageLimit = tabInfos.size

        // Consuming every touch stops the strip from reacting to taps, so tab changes come only
        // from the pager or from selectTab.
        tab_layout_dynamic.setOnTouchListener { _, _ ->
            return@setOnTouchListener true
        }
        tab_layout_dynamic.bindViewPagerAndTransformer(tab_layout_viewpager, tabInfos, null)
        tab_layout_dynamic.recursiveViewGroupClip(tab_layout_dynamic)

        // Runs after the pager is bound, so the index taken from the intent refers to tabs that
        // exist.
        handleSwitchTab()
    }

    private fun initClickListeners() {
        //动态入口
        iv_entrance?.onClick {
            // Only one publish runs at a time: while one is in progress the user gets a toast and
            // no permission request is made.
            if (DynamicPublishService.isPublishing()) {
                ToastUtils.showToastRes(R.string.dynamic_has_dynamic_publish_tip)
                return@onClick
            }
            val fragmentActivity = context as FragmentActivity
            // The callback is registered before the request so the result reaches it. Success
            // opens the publish screen, never-ask-again shows the settings dialog, and cancel does
            // nothing.
            PermissionDialogUtil.registerPermissionCallback(fragmentActivity, object : PermissionDialogUtil.Callback {
                override fun onSuccess() {
                    LogFacade.info(TAG, "camera permission granted.")
                    DynamicPublishActivity.start(requireActivity())
                }

                override fun onCancel() {

                }

                override fun onNeverAskAgain() {
                    LogFacade.info(TAG, "camera permission denied.")
                    openPermissionDialog()
                }
            })
            PermissionDialogUtil.requestPermissionWithTips(
                fragmentActivity,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                fragmentActivity.getString(com.dorvarex.girgir.login.R.string.storage_permission_title),
                fragmentActivity.getString(com.dorvarex.girgir.login.R.string.storage_permission_explain)
            )
        }
        //通知入口
        dynamic_notify?.onClick {
            // The dot is hidden before the notification list opens, and the currently selected tab
            // is reported afterwards.
            dynamic_red_dot.visibility = View.GONE
            DynamicNotifyActivity.start(requireContext())
            reportSelectedTab()
        }

    }

    override fun setupViews() {
        super.setupViews()
        // A non-empty list shows the dot, while an empty list leaves it unchanged rather than
        // hiding it.
        viewModel?.observeNotifyMsgList(this) { list ->
            if (!list.isEmpty()) {
                showRedDot()

            }
        }
    }

    private fun selectTab(position: Int) {
        LogFacade.info(TAG, "tabSelect:$position")
        tab_layout_dynamic?.let {
            // TabLayout.getTabAt returns null for an out-of-range index, so -1 selects nothing.
            it.getTabAt(position)?.select()
        }
    }

    private fun refreshData() {
        // The fetched notifies reach the observer that setupViews registers.
        viewModel?.fetchDynamicNotifies(true)
    }

    override fun lazyLoadData(tag: String) {
        super.lazyLoadData(tag)
        // Tabs are built on first load rather than in initViews, so their child pages are created
        // only when this screen loads.
        setupTabs()
        refreshData()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        cl_container.run {
            // Top padding equals the status bar height and bottom padding is 50 dp.
            setPadding(0, DeviceUtil.getStatusBarHeight(AppContextHolder.getAppContext()),
                0, ScreenUtils.dip2px(50))
        }

        // Must be assigned before setupViews, whose observer registration is skipped while
        // viewModel is null.
        viewModel = ViewModelProviders.of(this).get(DynamicViewModel::class.java)
        initClickListeners()
        setupViews()
        StatusBarUtil.adjustTabLayout(requireActivity(), tab_layout_dynamic)

        // Passes the configured icon together with a bundled drawable for each entrance.
        CivilizationHolder.loadIcon(
                iv_entrance,
                DataConfigManager.config.dynamic.dynamic_publishIcon,
                R.drawable.dynamic_ic_dynamic_publish_entrance
        )

        CivilizationHolder.loadIcon(
                iv_dynamic_notify,
                DataConfigManager.config.dynamic.dynamic_noticeIcon,
                R.drawable.dynamic_ic_dynamic_notify
        )

    }

    private fun reportSelectedTab() {
        val selectedPosition = tab_layout_dynamic.selectedTabPosition
        // Reports a one-based position, so the second tab (position 1) is reported as 2.
        TabReporter.reportTab(selectedPosition + 1)
    }

    private fun handleSwitchTab() {
        activity?.intent?.let {
            val mainTab = it.getStringExtra("KEY_TARGET_MAIN_TAB")
            val subTab = it.getStringExtra("KEY_TARGET_SUB_TAB")
            if (FragmentTab.DYNAMIC.value == mainTab) {
                LogFacade.info(TAG, "handleSwitchTab,mainTab:$mainTab subTab:$subTab")
                // indexOfFirst gives -1 when no tab name equals subTab, which includes a null
                // subTab or a call before the tabs are built.
                val index = tabInfos.indexOfFirst { t -> t.name == subTab }
                selectTab(index)
            }
        }
    }

    private fun showRedDot() {
        dynamic_red_dot.visibility = View.VISIBLE
    }

    private fun openPermissionDialog() {
        CommonDialog.Builder()
            .title(ResourceHelper.getString(R.string.dynamic_entrance_permission_title))
            .content(ResourceHelper.getString(R.string.dynamic_entrance_permission_content))
            .gravity(Gravity.CENTER)
            .confirmText(ResourceHelper.getString(R.string.dynamic_entrance_permission_setting))
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    // The cancel button is hidden, and confirming sends the user to the app
                    // settings to grant the permission there.
                    PermissionUtil.openAppSettings(requireActivity(), AppContextHolder.appContext)
                }
            })
            .hideCancel(true)
            .build()
            .show(this)
    }

}
