/*
 * Shows one group's detail page: a header, a rank view, a member list, a convene button with a
 * countdown, a join or invite button, and an optional dynamic feed in a ViewPager under a
 * collapsing AppBarLayout. onCreate reads the group id and invite id from the intent and gives the
 * id to the view model. initView then binds the views and click handlers, and initData observes
 * the view model's LiveData and fills the members. The view model's mutable members() list is
 * shared: observers and Sly event handlers edit it, then reassign memberList so the member view
 * redraws. Sly and ConveneManager listeners are registered during creation and removed in
 * onDestroy.
 */
package com.norvino.zenlara.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.R
import com.norvino.zenlara.api.IFamilyCall
import com.norvino.zenlara.base.BaseActivity
import com.norvino.zenlara.bean.GroupInfoEntity
import com.norvino.zenlara.chat.CurGroupChatDataCachePool
import com.norvino.zenlara.detail.utils.OnConveneCountdownListener
import com.norvino.zenlara.detail.view.GroupDetailHeaderView
import com.norvino.zenlara.detail.view.GroupDetailRankView
import com.norvino.zenlara.detail.view.GroupMemberListView
import com.norvino.zenlara.detail.viewmodel.GroupDetailRpcManager
import com.norvino.zenlara.detail.viewmodel.GroupDetailViewModel
import com.norvino.zenlara.invite.InviteActivity
import com.norvino.zenlara.role.RoleChecker
import com.norvino.zenlara.role.RoleManager
import com.norvino.zenlara.setting.GroupSettingActivity
import com.norvino.zenlara.squaregroup.JoinResultDialog
import com.norvino.zenlara.util.AvatarLoader
import com.norvino.zenlara.util.ScreenUtils
import com.norvino.zenlara.util.click
import com.norvino.zenlara.util.hide
import com.norvino.zenlara.util.setHeight
import com.norvino.zenlara.util.show
import com.norvino.zenlara.widget.DrawableTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.yy.spf.groupchat.common.CommonEnums

import kotlin.math.abs

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

import convene.ConveneManager
import event.ApplyJoinSuccessEvent
import event.DynamicRefreshEvent
import event.ExitOrJoinGroupEvent as GroupExitOrJoinEvent
import event.GroupUserUpdateEvent
import event.MemberRemoveEvent
import event.RoleUpdateEvent
import app.log.LogFacade
import model.DynamicEventType
import pushevent.ResourceHelper as FamilyTitleChangedEvent
import event.GroupEditEvent as GroupEditChangeEvent
import model.toMemberItem
import service.ServiceHub

/**
 * 群详情页
 */
class GroupDetailActivity : BaseActivity(), OnConveneCountdownListener {

    /**
     * Direction state for the floating dynamic button. It starts true and is flipped only by the
     * app bar offset listener once enough scroll has built up in scrollDelta.
     */
    private var fabChecked: Boolean = true

    private val viewModel: GroupDetailViewModel by viewModels()

    /**
     * Must run after initView, because the observers write into view fields that initView assigns.
     * Those fields are nullable and used with ?., so a missing view is skipped quietly rather than
     * failing.
     */
    fun initData() {
        with(viewModel) {
            init()

            // RoleChecker.check turns the role value into a yes or no. Four things follow from
            // that one answer: the convene area's visibility, the admin icon, the header edit icon
            // and the view model's editable flag.
            adminStatus.observe(this@GroupDetailActivity) {
                val convene = findViewById<RelativeLayout>(R.id.rLayoutConvene)
                if (RoleChecker.check(it)) {
                    convene?.visibility = View.VISIBLE
                    memberListView?.showAdminIcon(true)
                    headerView?.showEditIcon(true)
                    setEditable(true)
                } else {
                    convene?.visibility = View.GONE
                    memberListView?.showAdminIcon(false)
                    headerView?.showEditIcon(false)
                    setEditable(false)
                }
            }

            // Caches the group's id, name, intro and logo as a GroupInfoEntity, which the settings
            // click handler later passes on. It also pushes the family data into the header and
            // rank views.
            familyInfo.observe(this@GroupDetailActivity) { obj ->
                obj.apply {
                    obj.familyInfo.groupInfo?.let { groupInfo ->
                        val groupId = groupInfo.groupId
                        val groupName = groupInfo.name
                        val groupIntro = groupInfo.intro
                        val groupAvatar = groupInfo.logoUrl
                        this@GroupDetailActivity.groupInfo = GroupInfoEntity(groupId, groupName, groupIntro, groupAvatar)
                    }
                    headerView?.setData(obj.familyInfo)
                    rankView?.setData(obj.familyInfo.familyBizInfo)
                    // Taken from the server statistic here. Later it is decremented by member
                    // removal events or replaced by the cached member list size in
                    // groupUserUpdateEvent.
                    memberCount = obj.familyInfo.groupUserStatistic.userCount
                    memberListView?.setMemberCount(memberCount)
                    obj.familyInfo?.let { familyInfo ->
                        familyInfo.familyBizInfo?.let { familyBiz ->
                            AvatarLoader.load(familyBiz.skin, topBgImage!!)
                            AvatarLoader.load(familyBiz.medalUrl, medalImage!!)
                        }
                    }
                    // The title prefers pendingName. For example, with pendingName "" the
                    // confirmed name is shown, and with any non-empty pendingName that value is
                    // shown instead.
                    obj.familyInfo.groupInfo.let { groupInfo ->
                        if (groupInfo.pendingName.isNotEmpty()) {
                            findViewById<TextView>(R.id.tvDynamicDetailTitle)?.text = groupInfo.pendingName
                        } else {
                            findViewById<TextView>(R.id.tvDynamicDetailTitle)?.text = groupInfo.name
                        }
                    }
                }
            }

            memberList.observe(this@GroupDetailActivity) {
                memberListView?.refreshData(it)
            }

            // Each convene emission disables the convene button, shows the countdown row and calls
            // ConveneManager.stop().
            convene.observe(this@GroupDetailActivity) {
                setConveneEnabled(false)
                conveneTimeLayout?.visibility = View.VISIBLE
                ConveneManager.stop()
            }
            // The starting convene state comes from isConvening(). If it is true, the countdown
            // row is hidden and the button is enabled. If it is false, the row is shown and the
            // button is disabled. After that, this activity listens for onStartCountdown and
            // onCountdown until onDestroy removes it.
            val conveneManager = ConveneManager
            if (conveneManager.isConvening()) {
                conveneTimeLayout?.visibility = View.GONE
                setConveneEnabled(true)
            } else {
                conveneTimeLayout?.visibility = View.VISIBLE
                setConveneEnabled(false)
            }
            conveneManager.addListener(this@GroupDetailActivity)
            loadGroup()

            // Reuses members already cached by the group chat, but only when the pool belongs to
            // this same group and has users. Clearing members() first stops entries from doubling
            // up. A different channel, or a null or empty user list, falls back to refresh().
            val groupChatPool = CurGroupChatDataCachePool
            if (groupChatPool.currentChannelId == groupId()) {
                if (!groupChatPool.users.isNullOrEmpty()) {
                    LogFacade.info("GroupDetailActivity", "same groupId=${groupId()}")
                    members().clear()
                    members().addAll(groupChatPool.users!!.map { info -> toMemberItem(info) }.toList())
                    memberList.value = members()
                } else {
                    refresh()
                }
            } else {
                refresh()
            }
        }
        // Runs last, so groupId is already set when the dynamic panel is requested.
        setupDynamicPanel()
    }

    fun initView() {
        topBgImage = findViewById(R.id.ivTopBg)
        backButton = findViewById(R.id.ivBack)
        backButton?.setOnClickListener { finish() }
        conveneButton = findViewById(R.id.tvConvene)
        conveneTimeLayout = findViewById(R.id.conveneTimeLayout)
        conveneTimeText = findViewById(R.id.tvConveneTime)
        findViewById<RelativeLayout>(R.id.rLayoutConvene)?.setOnClickListener {
            viewModel.onConveneClick()
        }
        inviteButton = findViewById(R.id.tvInvite)
        inviteButton?.setOnClickListener {
            // In the user's own group, this opens the invite screen. Otherwise it calls joinGroup
            // only when the button text equals the literal compared here. Any other text, such as
            // the pending label set by the apply-status lookup, makes the click do nothing.
            if (isMyGroup()) {
                InviteActivity.start(this)
            } else {
                if (inviteButton?.text == "\u52A0\u5165") {
                    joinGroup()
                }
            }
        }
        settingButton = findViewById(R.id.ivSetting)
        settingButton?.setOnClickListener {
            // Passes the role from adminStatus, or RoleManager.currentRole() when no value has
            // arrived yet. It also passes groupInfo, which stays null until the first familyInfo
            // emission.
            GroupSettingActivity.start(this,
                groupId,
                viewModel.adminStatus.value ?: RoleManager.currentRole(),
                groupInfo)
        }
        val dynamicFab = findViewById<ImageView>(R.id.fabDyanmic)
        // When not selected, the button starts publishing a dynamic. When selected, it scrolls the
        // dynamic fragment to the top and expands the app bar. dynamicFragment!! relies on
        // setupDynamicPanel having set it; without a panel the button is hidden.
        dynamicFab?.click {
            if (!dynamicFab.isSelected) {
                ServiceHub.get(IFamilyCall::class.java)?.toPublishDynamic(this)
            } else {
                ServiceHub.get(IFamilyCall::class.java)?.scrollTopDynamic(dynamicFragment!!)
                findViewById<AppBarLayout>(R.id.aGroupLayoutDetail).setExpanded(true)
            }
        }

        medalImage = findViewById(R.id.ivMedal)
        // For a group that is not the user's own, the join button stays hidden until the
        // apply-status RPC returns inside lifecycleScope. It then shows a pending label for
        // PENDING_AUDIT and a join label for any other status. Settings and the dynamic button
        // stay hidden.
        if (!isMyGroup()) {
            inviteButton?.hide()
            lifecycleScope.launch {
                val status = GroupDetailRpcManager.getApplyStatus(groupId)
                inviteButton?.show()
                inviteButton?.text = when (status) {
                    CommonEnums.ApplyJoinGroupAuditStatus.PENDING_AUDIT -> {
                        "已申请"
                    }
                    else -> {
                        "加入"
                    }
                }
            }
            settingButton?.hide()
            dynamicFab?.hide()
        }
        applyInviteButtonStyle(isMyGroup())

        headerView = findViewById<GroupDetailHeaderView>(R.id.headerView)

        // The header height is the status bar height plus the title bar dimension, truncated to
        // whole pixels. For example, 24 px + 48.0 px gives 72, and this is applied to both the
        // medal image and the header view.
        val headerHeight = ScreenUtils.getStatusBarHeight(this) + resources.getDimension(R.dimen.groupchat_titleBarHeight)
        medalImage?.setHeight(headerHeight.toInt())
        headerView?.setHeight(headerHeight.toInt())
        rankView = findViewById(R.id.rankView)
        memberListView = findViewById(R.id.memberListView)

        val appBarLayout: AppBarLayout? = findViewById(R.id.aGroupLayoutDetail)
        // The offset is 0 when the bar is fully expanded and grows more negative as it collapses.
        // Alpha is the collapsed distance as a share of actionBarHeightDouble, capped at 1. For
        // example, with 228: offset -57 gives 0.25, and -300 gives 1.
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, offset ->
            val alpha = if (abs(offset) >= actionBarHeightDouble) 1F else abs(offset) * 1F / actionBarHeightDouble
            findViewById<View>(R.id.toolbar_bg)?.alpha = alpha
            findViewById<TextView>(R.id.tvDynamicDetailTitle)?.alpha = alpha
            // 根据滑动方向切换悬浮按钮状态
            if (abs(offset) < layout.totalScrollRange) {
                scrollOffset -= offset
                // Tests the delta built up by earlier callbacks. Tracing from 0 with fabChecked
                // true: offsets -5, -12 and -15 give deltas of 5 and then 12, and the check fires
                // on the third callback, deselecting the button.
                if (scrollDelta > 10 && fabChecked) {
                    LogFacade.errorMessage("GroupDetailActivity", "上滑")
                    fabChecked = false
                    scrollDelta = 0
                    findViewById<ImageView>(R.id.fabDyanmic).isSelected = false
                } else if (scrollDelta < -10 && !fabChecked) {
                    LogFacade.errorMessage("GroupDetailActivity", "下滑")
                    fabChecked = true
                    scrollDelta = 0
                    findViewById<ImageView>(R.id.fabDyanmic).isSelected = true
                }
                // Movement is added to scrollDelta only when it points the way that would flip the
                // current state.
                if (fabChecked && scrollOffset > 0
                    || !fabChecked && scrollOffset < 0
                ) {
                    scrollDelta += scrollOffset
                }
                // Within 10 px of fully expanded, the button is always forced to deselected.
                if (abs(offset) < 10) {
                    findViewById<ImageView>(R.id.fabDyanmic).isSelected = false
                }
                scrollOffset = offset
            }
        })
        // The spinner is always closed after 2000 ms. A REFRESH_FINISH event can close it sooner.
        // A new empty Fragment is passed when no dynamic panel exists.
        findViewById<SmartRefreshLayout>(R.id.smartFresh)?.setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartFresh)?.setOnRefreshListener {
            ServiceHub.get(IFamilyCall::class.java)?.refreshDynamic(dynamicFragment ?: Fragment())
            lifecycleScope.launch {
                delay(2000)
                findViewById<SmartRefreshLayout>(R.id.smartFresh)?.finishRefresh()
            }
        }
        ServiceHub.get(IFamilyCall::class.java)?.reportEvent("515003-0041", listOf(groupId))
    }

    /**
     * A count of zero or less clears the scroll flags, so the header no longer collapses, and
     * deselects the button. A positive count restores scroll with exit-until-collapsed. The
     * layoutParams are assigned back so the new flags take effect.
     */
    private fun updateAppBarScrollFlags(count: Int) {
        findViewById<ConstraintLayout>(R.id.clGroupLayoutDetail)?.layoutParams = (findViewById<ConstraintLayout>(R.id.clGroupLayoutDetail)?.layoutParams as? AppBarLayout.LayoutParams)?.apply {
            scrollFlags = if (count <= 0) 0 else AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        }
        if (count <= 0) {
            findViewById<ImageView>(R.id.fabDyanmic)?.isSelected = false
        }
    }

    /**
     * Members get dark text with the joined background and icon. Non-members get white text with
     * the invite background and icon.
     */
    private fun applyInviteButtonStyle(isMine: Boolean) {
        if (isMine) {
            inviteButton?.apply {
                setTextColor(resources.getColor(R.color.groupchat_333333))
                setBackgroundResource(R.drawable.groupchat_shape_convene_member_btn_joined)
                setCompoundDrawablesWithIntrinsicBounds(R.mipmap.groupchat_invite_icon_joined, 0, 0, 0)
            }
        } else {
            inviteButton?.apply {
                setTextColor(resources.getColor(R.color.groupchat_ffffff))
                setBackgroundResource(R.drawable.groupchat_shape_invite_member_btn)
                setCompoundDrawablesWithIntrinsicBounds(R.mipmap.groupchat_invite_icon, 0, 0, 0)
            }
        }
    }

    /**
     * Both the container and its text are toggled. The container holds the click listener that
     * calls onConveneClick, so disabling it blocks convene clicks.
     */
    private fun setConveneEnabled(enabled: Boolean) {
        if (enabled) {
            findViewById<RelativeLayout>(R.id.rLayoutConvene)?.apply {
                setBackgroundResource(R.drawable.groupchat_shape_convene_member_btn_joined)
                isEnabled = true
            }
            conveneButton?.apply {
                isEnabled = true
                setTextColor(resources.getColor(R.color.groupchat_333333))
                setCompoundDrawablesWithIntrinsicBounds(R.mipmap.groupchat_convene_icon, 0, 0, 0)
            }
        } else {
            findViewById<RelativeLayout>(R.id.rLayoutConvene)?.apply {
                setBackgroundResource(R.drawable.groupchat_shape_convene_clicked_member_btn)
                isEnabled = false
            }
            conveneButton?.apply {
                isEnabled = false
                setTextColor(resources.getColor(R.color.groupchat_66333333))
                setCompoundDrawablesWithIntrinsicBounds(R.mipmap.groupchat_convene_icon_half, 0, 0, 0)
            }
        }
    }

    /**
     * Removes the first member whose uid matches. If there is no match, remove(null) leaves the
     * list as it was, but memberCount is still decremented.
     */
    @MessageBinding(scheduler = 0)
    fun memberRemoveEvent(event: MemberRemoveEvent) {
        val findFirst = viewModel.members().find { m -> m.user.uid == event.uid }
        viewModel.members().remove(findFirst)
        viewModel.memberList.value = viewModel.members()
        memberCount--
        memberListView?.setMemberCount(memberCount)
    }

    /**
     * Changes the UI only for roles that pass RoleChecker. A missing adminStatus is checked as 0.
     */
    override fun onStartCountdown() {
        if (RoleChecker.check(viewModel.adminStatus.value ?: 0)) {
            setConveneEnabled(false)
            conveneTimeLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * cost is the remaining seconds. For example, 30 shows "30s" and keeps the button disabled,
     * while 0 hides the row and enables the button again.
     */
    override fun onCountdown(cost: Int) {
        conveneTimeText?.text = "${cost}s"
        if (cost == 0) {
            conveneTimeLayout?.visibility = View.GONE
            setConveneEnabled(true)
        } else {
            conveneTimeLayout?.visibility = View.VISIBLE
            setConveneEnabled(false)
        }
    }

    /**
     * Filled in onCreate and set to "" when the extra is missing.
     */
    private var groupId: String = ""
    /**
     * Set to -1 when the extra is missing, and passed to applyJoin unchanged.
     */
    private var inviteId: Long = -1
    /**
     * Both values are state owned only by the app bar offset listener in initView.
     */
    private var scrollOffset = 0
    private var scrollDelta = 0
    private var topBgImage: ImageView? = null
    private var backButton: ImageView? = null
    private var settingButton: ImageView? = null
    private var conveneButton: DrawableTextView? = null
    private var conveneTimeLayout: LinearLayout? = null
    private var conveneTimeText: TextView? = null
    private var inviteButton: DrawableTextView? = null
    private var headerView: GroupDetailHeaderView? = null
    private var rankView: GroupDetailRankView? = null
    private var memberListView: GroupMemberListView? = null
    private var medalImage: ImageView? = null
    /**
     * The panel returned by IFamilyCall. It is null when no dynamic panel exists for this group.
     */
    private var dynamicFragment: Fragment? = null
    private var groupInfo: GroupInfoEntity? = null
    private var memberCount = 0

    /**
     * Sly is registered before the views exist, but every handler reaches views through ?. or the
     * view model. setGroupId must come before initData so that init and loadGroup work on this
     * group.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sly.register(this)
        setContentView(R.layout.groupchat_activity_group_detail)
        groupId = intent.getStringExtra("key_group_id") ?: ""
        inviteId = intent.getLongExtra("key_invite_id", -1)
        viewModel.setGroupId(groupId)
        initView()
        initData()
    }

    /**
     * 我的群聊
     */
    private fun isMyGroup(): Boolean {
        // Membership means the id equals the SDK's current group id.
        return groupId == ZenlaRaSdk.getCurrentGroupId()
    }

    /**
     * applyJoin returns a pair: first is the response and second is a message for the dialog.
     * Response code 0 sets the pending label, broadcasts ApplyJoinSuccessEvent and shows
     * JoinResultDialog. An AUTO_PASSED audit status switches the button to the invite label and
     * member style and adds the group id to the dialog arguments. On failure, a dialog appears
     * only when a message is present.
     */
    private fun joinGroup() {
        lifecycleScope.launch {
            showLoading()
            val mAuditStatus = viewModel.applyJoin(groupId, inviteId)
            dismissLoading()
            if (mAuditStatus.first?.baseResp?.code == 0) {
                inviteButton?.text = "已申请"
                Sly.send(ApplyJoinSuccessEvent(groupId))
                val bundle = Bundle()
                bundle.putString("key_join", mAuditStatus.second ?: "")
                if (mAuditStatus.first?.applyJoinGroupInfo?.auditStatus == CommonEnums.ApplyJoinGroupAuditStatus.AUTO_PASSED) {
                    inviteButton?.text = "邀请"
                    bundle.putString("key_groupId", mAuditStatus.first!!.applyJoinGroupInfo.groupId)
                    applyInviteButtonStyle(true)
                }
                val dialog = JoinResultDialog().apply {
                    arguments = bundle
                }
                dialog.show(supportFragmentManager, "JoinResultDialog")
            } else {
                mAuditStatus.second?.let {
                    JoinResultDialog().apply {
                        val bundle = Bundle()
                        bundle.putString("key_join", it)
                        arguments = bundle
                    }.show(supportFragmentManager, "JoinResultDialog")
                }
            }
        }
    }

    private var pagerAdapter: PagerAdapter? = null
    /**
     * If the panel exists, it becomes the single page of the pager. If it does not, the title,
     * pager and button are hidden, the first app bar child loses its scroll flags and load-more is
     * turned off.
     */
    private fun setupDynamicPanel() {
        val dynamicPanel = ServiceHub.get(IFamilyCall::class.java)?.getDynamicPanel(groupId)
        dynamicFragment = dynamicPanel
        if (dynamicPanel != null) {
            pagerAdapter = DetailViewPagerAdapter(supportFragmentManager, arrayOf(dynamicPanel))
            findViewById<ViewPager>(R.id.groupdetailViewpager)?.removeAllViews()
            findViewById<ViewPager>(R.id.groupdetailViewpager)?.adapter = pagerAdapter
        } else {
            findViewById<TextView>(R.id.tv_dynamic_title)?.hide()
            findViewById<ViewPager>(R.id.groupdetailViewpager)?.hide()
            findViewById<ImageView>(R.id.fabDyanmic)?.hide()
            val lp: AppBarLayout.LayoutParams? = findViewById<AppBarLayout>(R.id.aGroupLayoutDetail).getChildAt(0)?.layoutParams as? AppBarLayout.LayoutParams
            lp?.scrollFlags = 0
            findViewById<SmartRefreshLayout>(R.id.smartFresh).setEnableLoadMore(false)
        }
    }

    @MessageBinding(scheduler = 0)
    fun exitOrJoinGroupCloseActivity(event: GroupExitOrJoinEvent) {
        finish()
    }

    @MessageBinding(scheduler = 0)
    fun groupEditChangeEvent(event: GroupEditChangeEvent) {
        // Reacts only to edits of the group currently shown.
        if (viewModel.familyInfo.value?.familyInfo?.groupInfo?.groupId == event.groupId) {
            viewModel.setEditable(true)
        }
    }

    @MessageBinding(scheduler = 0)
    fun familyTitleChangedEvent(event: FamilyTitleChangedEvent) {
        val familyInfo = viewModel.familyInfo.value
        // Updates the title image only when family info is loaded and belongs to the event's
        // group.
        if (familyInfo != null && familyInfo.familyInfo.groupInfo.groupId == event.groupId) {
            headerView?.updateFamilyTitle(event.imageUrl)
        }
    }

    @MessageBinding(scheduler = 0)
    fun roleUpdateEvent(event: RoleUpdateEvent) {
        // Updates the matching member's role and role name, using "" when the role has no name.
        // sortedByDescending returns a new list, so its result is copied back into members(). The
        // sort is stable, so members with the same role keep their previous order.
        val find = viewModel.members().find { m -> m.user.uid == event.uid }
        find?.roleInfo?.role = event.role
        find?.roleInfo?.roleName = RoleManager.roleNames()[event.role] ?: ""
        viewModel.members().sortedByDescending { s -> s.roleInfo.role }.also {
            viewModel.members().clear()
            viewModel.members().addAll(it)
        }
        viewModel.memberList.value = viewModel.members()
    }

    @MessageBinding(scheduler = 0)
    fun onDynamicRefreshFinish(event: DynamicRefreshEvent) {
        // REFRESH_FINISH closes the spinner and countChanged updates the scroll flags. Any other
        // type is ignored.
        when (event.type) {
            DynamicEventType.REFRESH_FINISH -> {
                findViewById<SmartRefreshLayout>(R.id.smartFresh)?.finishRefresh()
            }
            DynamicEventType.countChanged -> {
                updateAppBarScrollFlags(event.count)
            }
            else -> {}
        }
    }

    @MessageBinding(scheduler = 0)
    fun groupUserUpdateEvent(event: GroupUserUpdateEvent) {
        // Ignores events for other groups and events when the cache holds no users. Otherwise the
        // member list is replaced with the cached users, and the count becomes the list size.
        if (groupId != event.groupId) {
            return
        }
        val groupChatPool = CurGroupChatDataCachePool
        if (groupChatPool.users.isNullOrEmpty()) {
            return
        }
        LogFacade.info("GroupDetailActivity", "groupUserUpdateEvent $groupId")
        with(viewModel) {
            setLoading(false)
            members().clear()
            members().addAll(groupChatPool.users!!.map { info -> toMemberItem(info) }.toList())
            memberList.value = members()
            memberCount = members().size
            memberListView?.setMemberCount(memberCount)
        }
    }

    /**
     * Gives BaseActivity the detail bar view from this layout.
     */
    override fun getDetailBarView(): View? {
        return findViewById(R.id.clDetailBar)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the ConveneManager listener added in initData and the Sly registration made in
        // onCreate.
        ConveneManager.removeListener(this)
        Sly.unregister(this)
    }

    companion object {
        @JvmStatic
        fun start(context: Context, groupId: String, inviteId: Long) {
            with(Intent(context, GroupDetailActivity::class.java)) {
                putExtra("key_group_id", groupId)
                putExtra("key_invite_id", inviteId)
                context.startActivity(this)
            }
        }
    }

    val actionBarHeightDouble: Int by lazy {
        // This is twice 38 dp, rounded to whole pixels before doubling. For example, at density 3
        // it is 114 px, giving 228. It is computed on first use.
        2 * ScreenUtils.dp2px(38F).toInt()
    }

    /**
     * fm!! throws if it is given null. getItem returns the first fragment for any position at or
     * beyond count.
     */
    class DetailViewPagerAdapter(fm: FragmentManager?, private val fragments: Array<Fragment>) : FragmentStatePagerAdapter(fm!!) {
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return if (position < count) fragments[position] else fragments[0]
        }
    }
}
