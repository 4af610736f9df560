/*
 * Hosts the two-tab dynamic feed, with the public square at index 0 and the user's own posts at
 * index 1, plus a red-dot badge for notices. initViews gets the view model, builds the tabs, click
 * handlers and observers, subscribes to SlyBus, and then requests notices; onDestroyView
 * unsubscribes. The badge appears when the observed notice list is non-empty or when a comment
 * unicast reaches onDynamicNotify. It is hidden only when the notice entry is tapped. The publish
 * entry runs a storage permission check whose callback is registered just before the check.
 */
package com.dorvarex.girgir.home.dynamic

import android.Manifest
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.girgir.proto.nano.FindYouDynamic
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.commonresource.util.PermissionUtil
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.framework.widget.viewpager.RtlViewPager
import com.dorvarex.girgir.framework.widget.viewpager.TabPageAdapter
import com.dorvarex.girgir.framework.widget.viewpager.TransformerTabLayout
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.dynamic.abs.BaseDynamicFragment
import com.dorvarex.girgir.home.dynamic.notify.DynamicNotifyActivity
import com.dorvarex.girgir.home.dynamic.publish.DynamicPublishActivity
import com.dorvarex.girgir.home.dynamic.tab.DynamicTabSelector
import com.jxinsurance.tcqianshou.R
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger
import tv.athena.service.api.event.ServiceUnicastEvent
import tv.athena.util.RuntimeInfo

/**
 * 个人、公开 动态列表
 */
class DynamicFragment : AbsBaseFragment() {

    /**
     * Null until initViews runs. Every use goes through a safe call, so earlier calls are skipped.
     */
    private var viewModel: DynamicViewModel? = null

    override fun getTags(): String {
        return "DynamicFragment"
    }

    override fun getLayoutId(): Int = R.layout.fragment_dynamic

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        // Must be set before initObservers and the fetch below, since both go through viewModel.
        viewModel = ViewModelProviders.of(this).get(DynamicViewModel::class.java)
        initTabs()
        initClickListeners()
        initObservers()

        // Lets onDynamicNotify receive events. It is paired with unSubscribe in onDestroyView, so
        // events do not reach the fragment after its view is gone, where requireView would throw.
        SlyBus.subscribe(this)

        viewModel?.fetchDynamicNotifies(true)
    }

    override fun initObservers() {
        super.initObservers()
        // Any non-empty list shows the badge. An empty list leaves it unchanged, so only a tap on
        // the notice entry hides it.
        viewModel?.observeNotifyMsgList(this, Observer<List<SpfAsyncdynamic.NotifyMsg>> { notifyMsgs ->
            if (notifyMsgs.isNotEmpty())
                requireView().showRedDot()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        SlyBus.unSubscribe(this)
    }

    /**
     * 发布入口和通知入口的点击
     */
    private fun initClickListeners() {
        // The callback is registered before checkPermissions so the check's result reaches it. A
        // grant opens the publish screen, a permanent denial offers the settings dialog, and a
        // cancel does nothing.
        view?.findViewById<ImageView>(R.id.iv_entrance)?.onClick {
            // Assumes the host context is a FragmentActivity; otherwise this cast throws.
            val activity = context as FragmentActivity
            PermissionDialogUtil.registerCallback(activity, object : PermissionDialogUtil.Callback {
                override fun onSuccess() {
                    Logger.info("DynamicFragment", "camera permission granted.")
                    DynamicPublishActivity.start(requireActivity())
                }

                override fun onNeverAskAgain() {
                    // 权限被永久拒绝时，弹窗引导去设置页开启
                    Logger.info("DynamicFragment", "camera permission denied.")
                    showConfirmDialog()
                }

                override fun onCancel() {}
            })
            PermissionDialogUtil.checkPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                R.string.permission_storage, R.string.permission_dynamic_storage)
        }

        // A tap hides the badge, opens the notice list, then passes the index after the current
        // tab to DynamicTabSelector.
        view?.findViewById<ConstraintLayout>(R.id.dynamic_notify)?.onClick {
            requireView().findViewById<View>(R.id.dynamic_red_dot).visibility = View.GONE
            DynamicNotifyActivity.start(requireContext())
            requireView().selectNextTab()
        }
    }

    fun selectMineTab() {
        // Index 1 is the mine tab, the second item added in initTabs.
        requireView().findViewById<TransformerTabLayout>(R.id.tab_layout_dynamic).viewPager?.currentItem = 1
    }

    private fun View.selectNextTab() {
        // Falls back to 0 when no pager is bound, so from tab 0 the value passed is 1.
        val currentItem = findViewById<TransformerTabLayout>(R.id.tab_layout_dynamic).viewPager?.currentItem  ?: 0
        DynamicTabSelector.bindTabSelectable(currentItem + 1)
    }

    private fun showConfirmDialog() {
        CommonDialog.Builder()
            .setTitle(ResourceUtil.getString(R.string.dynamic_entrance_permission_title))
            .setContent(ResourceUtil.getString(R.string.dynamic_entrance_permission_content))
            .setContentGravity(Gravity.CENTER)
            .setConfirmText(ResourceUtil.getString(R.string.dynamic_entrance_permission_setting))
            .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    PermissionUtil.gotoPermissionSetting(requireActivity(), RuntimeInfo.packageName)
                }
            })
            .setCancelable(true)
            .build()
            .show(this)
    }

    private fun initTabs() {
        val tabList = arrayListOf<TabPageAdapter.Item>()
        // The order of adding fixes the indices: square is 0 and mine is 1. selectMineTab and
        // selectNextTab rely on this.
        tabList.add(TabPageAdapter.Item(
            getString(R.string.home_tab_dynamic_square),
            ContextCompat.getColor(requireContext(), R.color.main_third_text),
            ContextCompat.getColor(requireContext(), R.color.main_dark_text),
            ContextCompat.getColor(requireContext(), R.color.main_theme_text),
            PublicDynamicFragment::class.java,
            null,
            tag = PublicDynamicFragment.getFragmentTag(),
            iconRes = R.drawable.ic_tab_item_selector)
        )

        tabList.add(TabPageAdapter.Item(
            getString(R.string.home_tab_mine_dynamic),
            ContextCompat.getColor(requireContext(), R.color.main_third_text),
            ContextCompat.getColor(requireContext(), R.color.main_dark_text),
            ContextCompat.getColor(requireContext(), R.color.main_theme_text),
            MineDynamicFragment::class.java,
            null,
            tag = MineDynamicFragment.getFragmentTag(),
            iconRes = R.drawable.ic_tab_item_selector)
        )
        val adapter = TabPageAdapter(requireContext(), childFragmentManager, tabList)

        requireView().findViewById<RtlViewPager>(R.id.tab_layout_viewpager).adapter = adapter

        // With two pages, a limit of 2 keeps both tab fragments alive, so switching tabs does not
        // rebuild them.
        requireView().findViewById<RtlViewPager>(R.id.tab_layout_viewpager).offscreenPageLimit = 2

        // Returning true marks any touch reaching this listener as handled, so the tab layout's
        // own default touch handling does not run.
        requireView().findViewById<TransformerTabLayout>(R.id.tab_layout_dynamic).setOnTouchListener { _, _ ->
            true
        }

        requireView().findViewById<TransformerTabLayout>(R.id.tab_layout_dynamic).bindViewPagerAndTransformer(
            requireView().findViewById<RtlViewPager>(R.id.tab_layout_viewpager),
            tabList,
            null
        )
        // Selects the square tab explicitly once binding is done.
        requireView().findViewById<TransformerTabLayout>(R.id.tab_layout_dynamic).getTabAt(0)?.select()
        requireView().findViewById<TransformerTabLayout>(R.id.tab_layout_dynamic).recursiveViewGroupClip(
            requireView().findViewById<TransformerTabLayout>(R.id.tab_layout_dynamic))
    }

    /**
     * 有新的评论通知时，显示红点
     */
    @MessageBinding
    fun onDynamicNotify(event: ServiceUnicastEvent) {
        // Only comment unicasts from this server and function are parsed. Any other event is
        // ignored.
        if (event.serverName == "findYouDynamics" && event.funcName == "dynamicCommentUnicast") {
            val value: FindYouDynamic.DynamicCommentNewsResp = FindYouDynamic.DynamicCommentNewsResp.parseFrom(event.data)
            Logger.debug("DynamicFragment", "onDynamicNotify :value $value")
            // The badge shows only when the code is 0 and at least one comment is new. For
            // example, code 0 with commentSize 3 shows it, while commentSize 0 does not.
            if (value.code == 0 && value.commentSize > 0) {
                requireView().showRedDot()
            }
        }
    }

    private fun View.showRedDot() {
        findViewById<View>(R.id.dynamic_red_dot).visibility = View.VISIBLE
    }

    override fun onTabDoubleClick() {
        // Finds the fragment of the visible tab and scrolls it to the top if it is a
        // BaseDynamicFragment. Falls back to index 0 when the view or pager is missing.
        val currentPosition: Int = view?.findViewById<TransformerTabLayout>(R.id.tab_layout_dynamic)
            ?.viewPager?.currentItem ?: 0
        (view?.findViewById<RtlViewPager>(R.id.tab_layout_viewpager)?.adapter as? TabPageAdapter)
            ?.getItem(currentPosition)?.let {
                (it as? BaseDynamicFragment)?.scrollToTop()
            }
    }

    override fun onTabSelect() {
        // Reports tab selection through the IHiido service, and is skipped when that service is
        // not registered.
        Axis.getService(IHiido::class.java)?.sendEvent("20101","0002", "5")
    }

    companion object
}
