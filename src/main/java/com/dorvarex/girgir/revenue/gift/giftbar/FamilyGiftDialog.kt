/*
 * Shows a bottom gift panel for a family group chat, where the user picks a gift from a normal tab
 * or a baggage tab, picks a count, and sends to one or several recipients. The host calls setArgs
 * before the dialog is shown. That call stores the channel, the group, an optional fixed target
 * and a callback, and registers the dialog on the Sly message bus. onViewCreated then binds the
 * activity-scoped GiftBarViewModel and builds the views. A gift selection flows from the tab
 * fragments through the view model's chooseInfoData into updateGiftDesc and refreshSendState,
 * which enable or disable the count and send controls. The send click calls either the multi-user
 * or the single-user method of IGiftUIService, and member picks come back as MemberSelectEvent
 * messages.
 */
package com.dorvarex.girgir.revenue.gift.giftbar

import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.util.MoneyUtils
import com.dorvarex.girgir.framework.util.ResourceUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.throttleClick
import com.dorvarex.girgir.framework.widget.viewpager.RtlViewPager
import com.dorvarex.girgir.framework.widget.viewpager.TabPageAdapter
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.gift.giftbar.adapter.FamilyUsersAdapter
import com.dorvarex.girgir.revenue.gift.giftbar.adapter.GiftCountAdapter
import com.dorvarex.girgir.revenue.giftbar.widget.BaseGiftFragment
import com.norvino.zenlara.api.IGroupChatConfigureService
import com.norvino.zenlara.api.IGroupNavigationService
import com.norvino.zenlara.bean.FamilyMemberBean
import com.lorranex.turnover.gift.bean.GiftInfo
import proto.ConsumeAndUseMultipleResponse
import proto.GiftSendResult

import event.GiftSelectEvent

import config.DefaultConfig
import familygroup.DialogUtil2
import model.GroupInfo
import familygroup.MemberSelectEvent

import axis.ServiceHub
import app.crash.TryCatchUtils
import app.log.LogFacade
import auth.UserSession
import giftrecord.GiftChooseRecord

import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.live.utils.DimensUtils
import tv.athena.util.AppContextHolder

/**
 * Family group gift selection dialog
 */
class FamilyGiftDialog : BaseDialog() {

    /**
     * Taken from the activity's ViewModelProviders, so it is shared with the tab fragments of the
     * same activity. It stays null until bindViewModel runs, and openSelectGiftPanel uses that
     * null to decide whether to hold an incoming message.
     */
    private var viewModel: GiftBarViewModel? = null

    /**
     * Holds two pages: index 0 is the normal gift page and index 1 is the baggage page. currentTab
     * indexes into it.
     */
    private var tabAdapter: TabPageAdapter? = null
    // Multi-user target list
    private var usersAdapter: FamilyUsersAdapter? = null

    // Gift count selection popup
    private var countPopup: PopupWindow? = null
    /**
     * The adapter, the list view and the popup are built on the first showCountPopup call and
     * reused after that.
     */
    private var countAdapter: GiftCountAdapter? = null
    private var countListView: ListView? = null
    /**
     * Invoked once per send click that passes validation, right after the request is issued. It
     * does not wait for the result, and onDestroyView clears it.
     */
    private var callback: (() -> Unit)? = null

    /**
     * Passed to the view model and to both send calls. It also selects the report code returned by
     * channelCode.
     */
    private var channelId: Int = 0
    /**
     * Must hold a numeric string, because the send handler converts it with toLong() for extMap
     * and for both send calls.
     */
    private var groupId: String = ""
    /**
     * When non-null, every send goes to this user and the recipient row is hidden. When null,
     * recipients come from usersAdapter's selected items.
     */
    private var targetUser: GirgirUser.UserInfo? = null
    /**
     * Set to 0 for the normal page and 1 for the baggage page by onPageSelected. onDestroy saves
     * it so the next panel can reopen on the same page.
     */
    private var currentTab: Int = 0
    /**
     * A GiftSelectEvent that arrived before viewModel existed. bindViewModel hands it to the view
     * model.
     */
    private var pendingMsg: GiftSelectEvent? = null
    private var sendable: Boolean = true

    // Track consecutive sends of the same gift
    private var lastPropsId: Int = -1
    private var lastSendTime: Long = 0
    /**
     * This is the combined total reported as extMap "target". It starts from the chosen count and
     * grows while the same gift is sent again within 3000 ms.
     */
    private var sendCount = 1

    override fun getPageName(): String = "FamilyGiftDialog"

    companion object {}

    /**
     * Builds a titleless dialog anchored to the bottom that closes on outside touch. The
     * transparent window background lets the inflated layout's own background show.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.BottomGiftDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window!!
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM
        window.attributes = layoutParams
        window.attributes.windowAnimations = R.style.commonresource_BottomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogFacade.info(getPageName(), "onCreateView")
        return inflater.inflate(R.layout.layout_gift_panel, container, false)
    }

    override fun onDestroy() {
        LogFacade.info(getPageName(), "onDestroy")
        try {
            // Saves the tab, gift and count so that initView (lastTab) and the selection observer
            // (lastCount) can restore them next time. A failure here is only logged, so
            // destruction still completes.
            GiftChooseRecord.getInstance().saveResult(currentTab, viewModel?.currentGift, viewModel?.sendCount ?: 1)
        } catch (e: Exception) {
            LogFacade.errorWithCause(getPageName(), "recordGiftResult fail", e)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        LogFacade.info(getPageName(), "onDestroyView")
        // Balances the Sly.register call in setArgs.
        Sly.unregister(this)
        // The view model outlives this dialog because it is scoped to the activity. Clearing the
        // LiveData stops the next dialog's observer from receiving this dialog's stale selection;
        // that observer returns early on null.
        viewModel?.chooseInfoData?.value = null
        view?.findViewById<RtlViewPager>(R.id.vp_gift_pop)?.clearOnPageChangeListeners()
        view?.findViewById<RtlViewPager>(R.id.vp_gift_pop)?.adapter = null
        FreeGiftUtil.reset()
        callback = null
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogFacade.info(getPageName(), "onHiddenChanged $hidden")
        if (!hidden) {
            // Reloads gifts and the diamond balance each time the panel becomes visible again.
            viewModel?.refresh()
            viewModel?.refreshDiamond()
        }
    }

    @MessageBinding
    fun onMemberSelectMsg(msg: MemberSelectEvent) {
        LogFacade.info(getPageName(), "onMemberSelectMsg ${msg.members.size}")
        // Replaces the whole recipient list with the picked members, all preselected, after
        // dropping the current user so a member cannot target themselves.
        usersAdapter?.replaceData(
            msg.members.filterNot { it.uid == UserSession.currentUid() }
                .map { mem -> FamilyUsersAdapter.FamilyTargetUser(mem, true) }
        )
        updateTargetCount()
    }

    override fun onPause() {
        super.onPause()
        this.dialog?.window?.setWindowAnimations(0)
        LogFacade.info(getPageName(), "onPause")
    }

    override fun onStart() {
        LogFacade.info(getPageName(), "onStart")
        super.onStart()
        dialog?.apply {
            window?.setLayout(ScreenUtils.getRealWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogFacade.info(getPageName(), "onViewCreated")
        // bindViewModel runs first so that viewModel is set, and pendingMsg is handed over, before
        // the tab pages and listeners that read viewModel are created.
        bindViewModel()
        initView()
    }

    private fun bindViewModel() {
        viewModel = ViewModelProviders.of(requireActivity()).get(GiftBarViewModel::class.java)
        viewModel?.setPendingMsg(pendingMsg)
        // The target is the fixed user's uid, or 0 when recipients are picked from the member
        // list.
        viewModel?.load(uid = 0, targets = targetUser?.uid ?: 0, giftChannelId = channelId)
        viewModel?.getDiamondData()?.observe(this, Observer { balance ->
            if (balance != null) {
                // Null balances are skipped. Otherwise the formatted value replaces the diamond
                // text.
                requireView().findViewById<TextView>(R.id.tv_diamond_count).text = MoneyUtils.formatMoney(balance)
            }
        })
        viewModel?.loadGifts()
        viewModel?.setPanelShown(true)
        viewModel?.refreshDiamond()

        viewModel?.chooseInfoData?.observe(this, Observer { info ->
            if (info == null) {
                return@Observer
            }
            // Only reacts to selections from the page currently shown, so the hidden page cannot
            // overwrite the description or the count.
            if (info.position == currentTab) {
                updateGiftDesc(info.giftInfo)
                // Reset send count to the latest one.
                val latestNumber = GiftChooseRecord.getInstance().lastCount
                // A selection that is not a click (for example a restore) takes the saved count
                // whenever one exists, -1 meaning none. Clicking a gift of type 15 takes the saved
                // count capped at 10: 66 becomes 10, 3 stays 3, and 0 or -1 leaves the count
                // unchanged. Any other click keeps the current count.
                if (!info.isClick && latestNumber != -1) {
                    requireView().findViewById<TextView>(R.id.tv_send_count).text = latestNumber.toString()
                    viewModel?.setSendCount(latestNumber)
                } else if (info.isClick && info.giftInfo.type == 15) {
                    if (latestNumber > 0) {
                        val countVal = Math.min(10, latestNumber)
                        requireView().findViewById<TextView>(R.id.tv_send_count).text = countVal.toString()
                        viewModel?.setSendCount(countVal)
                    }
                }
            }
        })

        viewModel?.refresh()
    }

    private fun initView() {
        reportExposure()

        // The recipient row is visible only when there is no fixed target. This is applied again
        // with hide/show further down.
        requireView().findViewById<RelativeLayout>(R.id.rl_top).visibility =
            if (targetUser == null) View.VISIBLE else View.GONE

        view?.findViewById<LinearLayout>(R.id.ll_send_count)?.setOnClickListener {
            showCountPopup(it)
        }

        view?.findViewById<TextView>(R.id.tv_send)?.let {
            it.throttleClick {
                LogFacade.info(getPageName(), "click send")
                // 获取所有选中的用户
                val selectedUsers = usersAdapter?.getData()?.filter { it.selected }
                // Without a fixed target, at least one selected member is required. The gift check
                // follows, so the "no user" toast takes priority.
                if (targetUser == null && usersAdapter?.getData()?.none { it.selected }.isTrue()) {
                    ToastUtils.showToastRes(R.string.send_gift_no_user)
                    return@throttleClick
                }
                if (viewModel?.currentGift == null) {
                    LogFacade.info(getPageName(), "currentSelectedGift is null")
                    ToastUtils.showToastRes(R.string.send_gift_no_gift)
                    return@throttleClick
                }
                // A free gift on the normal page is consumed here, before either send request is
                // issued.
                if (currentTab != 1 && FreeGiftUtil.isFreeGift(viewModel?.currentGift)) {
                    FreeGiftUtil.consume()
                }
                viewModel?.currentGift?.let { gift ->
                    val dialogUtil = DialogUtil2(gift.propsId, gift.staticIcon, gift.name)

                    val extMap = HashMap<String, Long>()
                    // Extra report fields travel with both send calls, and "familyId" and
                    // "groupid" carry the same parsed group id.
                    extMap["playType"] = 107L
                    extMap["familyId"] = groupId.toLong()
                    extMap["groupid"] = groupId.toLong()

                    // 超过3秒或者切了礼物，数量重新累计
                    val isSameGift: Boolean = (lastPropsId == gift.propsId)
                    val isTimeout = (System.currentTimeMillis() - lastSendTime) > 3000
                    // Example: sending 10 of gift A and then 10 of A within 3 s gives 20. Another
                    // 10 of A four seconds later resets to 10, and switching to gift B also resets
                    // to B's count.
                    if (!isSameGift) {
                        sendCount = viewModel?.sendCount ?: 0
                    } else if (isTimeout) {
                        sendCount = viewModel?.sendCount ?: 0
                    } else {
                        sendCount += (viewModel?.sendCount ?: 0)
                    }
                    lastPropsId = gift.propsId
                    lastSendTime = System.currentTimeMillis()
                    extMap["target"] = (sendCount).toLong()
                    var toUidStr = ""
                    // The multi-user path is taken when there is no fixed target and anything
                    // other than exactly one member is selected. A fixed target, or exactly one
                    // selected member, goes to the single-user path below.
                    if (targetUser == null && (selectedUsers?.size ?: 0) != 1) {
                        // The current user is excluded. The result feeds the log string and
                        // updateAfterSend's per-user multiplier.
                        val members = selectedUsers?.filterNot {
                            it.user.uid == UserSession.currentUid()
                        }?.map {
                            GroupInfo(it.user.uid, it.user.nickname, it.user.avatarUrl)
                        }?.toList()
                        members?.let {
                            if (it.isNotEmpty()) {
                                // Joins the uids with "_", so 11 and 22 become "11_22". The
                                // isNotEmpty guard keeps deleteCharAt, which trims the trailing
                                // separator, away from an empty buffer.
                                val sb = StringBuffer()
                                it.forEach { m ->
                                    sb.append(m.uid)
                                    sb.append("_")
                                }
                                sb.deleteCharAt(sb.length - 1)
                                toUidStr = sb.toString()
                            }
                        }

                        // This list is not filtered for the current user. onMemberSelectMsg and
                        // the owner preset already keep the current user out of the adapter.
                        val list = selectedUsers?.map {
                            GirgirUser.UserInfo().apply {
                                uid = it.user.uid
                                nickName = it.user.nickname
                            }
                        }
                        val giftService = ServiceHub.AxisServices.getService(IGiftUIService::class.java)
                        // Each recipient is sent viewModel's per-send count, not the accumulated
                        // sendCount. The boolean tells the service whether the normal page is
                        // active.
                        giftService?.sendGiftToMultiUser(
                            list ?: ArrayList(),
                            channelId,
                            gift,
                            viewModel?.sendCount ?: 0,
                            groupId.toLong(),
                            currentTab == 0,
                            extMap,
                            null,
                            object : IDataCallback<ConsumeAndUseMultipleResponse> {
                                override fun onDataLoaded(response: ConsumeAndUseMultipleResponse) {
                                    LogFacade.info(getPageName(), "sendGift onSuccess $toUidStr")
                                    dialogUtil.onSuccess()
                                    // A copy of members is passed, falling back to an empty list
                                    // when members is null.
                                    updateAfterSend(response.count, gift.propsId, ArrayList(members.orEmpty()))
                                }

                                override fun onDataNotAvailable(code: Int, msg: String) {
                                    LogFacade.errorMessage(getPageName(), "sendGift onError $code, $msg")
                                    dialogUtil.onFailed(code, msg)
                                }
                            }
                        )
                    } else {
                        // The fixed target is used first; otherwise the single selected member is
                        // used. The branch condition guarantees exactly one member here, so the !!
                        // cannot fail.
                        val selectedUser = targetUser ?: run {
                            GirgirUser.UserInfo().apply {
                                uid = selectedUsers!!.last().user.uid
                                nickName = selectedUsers.last().user.nickname
                                avatarUrl = selectedUsers.last().user.avatarUrl
                            }
                        }
                        // Sending to oneself stops here. return@let also skips the callback and
                        // the panel hiding below.
                        if (selectedUser.uid == UserSession.currentUid()) {
                            LogFacade.errorMessage(getPageName(), "send to myself return")
                            ToastUtils.showToastRes(R.string.send_gift_to_me_tips)
                            return@let
                        }
                        toUidStr = selectedUser.uid.toString()
                        val to = GroupInfo(selectedUser.uid, selectedUser.nickName, selectedUser.avatarUrl)
                        val single = ServiceHub.AxisServices.getService(IGiftUIService::class.java)
                        single?.sendGift(
                            requireContext(),
                            channelId,
                            gift,
                            selectedUser,
                            viewModel?.sendCount ?: 0,
                            groupId.toLong(),
                            currentTab == 0,
                            extMap,
                            sendResultCallback = object : IDataCallback<GiftSendResult> {
                                override fun onDataLoaded(response: GiftSendResult) {
                                    LogFacade.info(getPageName(), "sendGift onSuccess $toUidStr")
                                    dialogUtil.onSuccess()
                                    updateAfterSend(response.count, gift.propsId, arrayListOf(to))
                                }

                                override fun onDataNotAvailable(code: Int, msg: String) {
                                    LogFacade.errorMessage(getPageName(), "sendGift onError $code, $msg")
                                    dialogUtil.onFailed(code, msg)
                                }
                            }
                        )
                    }

                    callback?.invoke()

                    // The panel is closed only in member-picker mode. With a fixed target it stays
                    // open for repeated sends.
                    if (targetUser == null) {
                        ServiceHub.AxisServices.getService(IGroupChatConfigureService::class.java)?.hideGiftPanel()
                    }
                }
            }
        }
        requireView()
            .findViewById<RelativeLayout>(R.id.rl_diamond).setOnClickListener {
                // The diamond row opens the wallet screen with the family gift charge source.
                ServiceHub.AxisServices.getService(IPayUIService::class.java)?.toWallActivity(activity, 0, IPaySource.FAMILY_CHARGE_GIFT)
            }

        initTabs()

        // The record is loaded before its lastTab is read, and -1 means no tab was saved. initTabs
        // has already attached the page listener, so switching to page 1 updates currentTab.
        // usersAdapter is not created until later in this method, so the listener's single-select
        // step does nothing at that point.
        GiftChooseRecord.getInstance().load()
        if (GiftChooseRecord.getInstance().lastTab != -1){
            requireView().findViewById<RtlViewPager>(R.id.vp_gift_pop).currentItem = GiftChooseRecord.getInstance().lastTab
        }

        //未选中用户时展示目标用户选择列表，选中用户时隐藏
        if(targetUser != null) {
            view?.findViewById<RelativeLayout>(R.id.rl_top)?.hide()
        } else {
            view?.findViewById<RelativeLayout>(R.id.rl_top)?.show()
            initTargetUsersList()
            //将家族主信息拿下来放置默认选中的
            val familyOwnerUser = ServiceHub.AxisServices.getService(IGroupChatConfigureService::class.java)?.getFamilyOwnerUser()
            if (familyOwnerUser != null) {
                LogFacade.info(getPageName(), "getOwnerInfo $familyOwnerUser")
                if (familyOwnerUser.uid == UserSession.currentUid()) {
                    LogFacade.info(getPageName(), "owner is me, return")
                    return
                }
                usersAdapter?.replaceData(listOf(
                    FamilyUsersAdapter.FamilyTargetUser(
                        FamilyMemberBean(familyOwnerUser.uid, familyOwnerUser.nickname, familyOwnerUser.avatarUrl, DefaultConfig.DEFAULT_ROLE, ""),
                        true)))
                updateTargetCount()
            } else {
                LogFacade.info(getPageName(), "getOwnerInfo null")
            }
        }
    }

    private fun reportExposure() {
        // Reports the panel's exposure once per view creation.
        ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("20401", "0001", "3")
    }

    /**
     * Maps channel 2012 to "1", 2015 to "2" and 2016 to "3"; any other channel gives an empty
     * string. The value is appended to the tab-switch events.
     */
    private val channelCode: String
        get() = when (channelId) {
            2012 -> "1"
            2015 -> "2"
            2016 -> "3"
            else -> ""
        }

    /**
     * Builds the two pages, which share the same colours and indicator; each page gets its own
     * Bundle with ARGS_THEME 1.
     */
    private fun initTabs() {
        val tabList = ArrayList<TabPageAdapter.TabInfo>()

        val bundle = Bundle()
        bundle.putInt("ARGS_THEME", 1)

        val bundle2 = Bundle()
        bundle2.putInt("ARGS_THEME", 1)
        val tabIndicatorRes = R.drawable.gift_panel_tab_indicator
        val tab1 = TabPageAdapter.TabInfo(getString(R.string.revenue_liwulan_liwu_tab),
            androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_33_ff6959), 1,
            androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_33_ff6959),
            androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_3_999999), 1,
            androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_3_999999),
            GiftNormalFragment::class.java, bundle, tag = "GiftNormalFragment",
            tabDrawableId = tabIndicatorRes)
        val tab2 = TabPageAdapter.TabInfo(getString(R.string.revenue_baggage),
            androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_33_ff6959), 1,
            androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_33_ff6959),
            androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_3_999999), 1,
            androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_3_999999),
            GiftBaggageFragment::class.java, bundle2, tag = "GiftBaggageFragment",
            tabDrawableId = tabIndicatorRes)
        tabList.add(tab1)
        tabList.add(tab2)
        tabAdapter = TabPageAdapter(requireContext(), childFragmentManager, tabList)
        requireView().findViewById<RtlViewPager>(R.id.vp_gift_pop).adapter = tabAdapter
        // With two pages, a limit of 1 keeps both fragments alive, so tabAdapter.getItem can reach
        // either page.
        requireView().findViewById<RtlViewPager>(R.id.vp_gift_pop).offscreenPageLimit = 1
        val giftTabLayout = requireView().findViewById<com.dorvarex.girgir.framework.widget.viewpager.TransformerTabLayout>(R.id.tab_layout_gift)
        giftTabLayout.setOnTouchListener { _, _ -> true }
        requireView().findViewById<com.dorvarex.girgir.framework.widget.viewpager.TransformerTabLayout>(R.id.tab_layout_gift)
                .bindViewPagerAndTransformer(requireView().findViewById(R.id.vp_gift_pop), tabList, TabTransformerListener())
            giftTabLayout.recursiveViewGroupClip(giftTabLayout)
        view?.findViewById<RtlViewPager>(R.id.vp_gift_pop)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // currentTab changes only when the page resolves to a BaseGiftFragment. The
            // description is then refreshed from that fragment's current gift.
            override fun onPageSelected(position: Int) {
                LogFacade.info(getPageName(), "onPageSelected position:$position")
                (tabAdapter?.getItem(position) as BaseGiftFragment?)?.let {
                    currentTab = position
                    updateGiftDesc(it.currentGift())
                }
                if (position == 1) {
                    // 背包页只能选中一个用户，默认选中第一个
                    usersAdapter?.getData()?.forEach { u ->
                        if (u.selected) {
                            u.selected = false
                            usersAdapter?.refreshSelection(u)
                        }
                    }
                    usersAdapter?.getData()?.firstOrNull()?.let {
                        if (!it.selected) {
                            it.selected = true
                            usersAdapter?.refreshSelection(it)
                        }
                    }
                    // Refreshes the count label after the baggage page has forced a single
                    // selection.
                    updateTargetCount()
                }
                // A different event value is sent for each page, tagged with channelCode.
                if(position == 0){
                    ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("20701","0016","1", channelCode)
                }
                else {
                    ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("20701","0016","3", channelCode)
                }
            }
        })
    }

    /**
     * Must be called before the view is created, because bindViewModel and initView read these
     * fields. Sly registration starts here, so messages can arrive before viewModel exists.
     */
    fun setArgs(channelId: Int, groupId: String, targetUser: GirgirUser.UserInfo?
                , callback:  (() -> Unit)?) {
        this.channelId = channelId
        this.groupId = groupId
        this.targetUser = targetUser
        this.callback = callback
        LogFacade.info(getPageName(), "setArgs giftChannelId:${channelId} groupId:$groupId targetUser:${targetUser?.uid}")

        Sly.register(this)
    }

    @MessageBinding
    fun openSelectGiftPanel(msg: GiftSelectEvent) {
        LogFacade.info(getPageName(), "openSelectGiftPanel ${msg.giftId} ${viewModel == null}")
        // A gift id of 0 is ignored.
        if (msg.giftId == 0) return
        if (viewModel == null) {
            // Hold it firstly.
            pendingMsg = msg
            return
        }
        // Targeted gifts are opened on the baggage page. Any exception from the fragment's
        // selectGift is swallowed.
        view?.findViewById<RtlViewPager>(R.id.vp_gift_pop)?.currentItem = 1
        TryCatchUtils.tryCatch({
            (tabAdapter?.getItem(1) as BaseGiftFragment?)?.selectGift(msg.giftId)
        }, { })
    }

    fun updateTargetUser(targetUser: GirgirUser.UserInfo) {
        LogFacade.info(getPageName(), "updateTargetUserInfo:${targetUser.uid}")
        // Only the field changes. Views that are already built, such as the recipient row, are not
        // updated.
        this.targetUser = targetUser
    }

    private fun updateGiftDesc(giftInfo: GiftInfo?) {
        // Selecting the gift in the view model first lets refreshSendState read it back as
        // currentGift.
        viewModel?.selectGift(giftInfo)
        refreshSendState()
        LogFacade.info(getPageName(), "updateGiftDesc,currentSelectedGift:${giftInfo?.propsId}")
    }

    // Refreshes gift data of the current tab after a send
    private fun updateAfterSend(sendCount: Int, propsId: Int, users: ArrayList<GroupInfo>) {
        LogFacade.info(getPageName(), "updateAfterSend $sendCount $propsId ${users.size}")
        // The normal page reloads through the view model. The baggage page deducts locally: 5 sent
        // to each of 3 users removes 15 of that item.
        if (currentTab == 0) {
            viewModel?.refresh()
        }else {
            TryCatchUtils.tryCatch({
                (tabAdapter?.getItem(currentTab) as BaseGiftFragment?)?.updateAfterSend(propsId, sendCount * users.size)
            }, { })
        }
    }

    /**
     * Re-enables sending when the free-gift countdown ends. Individual ticks are ignored.
     */
    private val timeLeftCallback = object : FreeGiftUtil.TimeLeftCallback {
        override fun onTick(timeLeft: String) {}

        override fun onFinish() {
            updateSendButton(true)
        }
    }

    /**
     * Free gifts on the normal page lock the count to 1. Their send button stays disabled while a
     * free countdown runs, and the callback re-enables it afterwards. Any other gift, or any gift
     * on the baggage page, enables both controls; with no gift selected, nothing changes.
     */
    private fun refreshSendState() {
        val giftInfo = viewModel?.currentGift ?: return

        if (currentTab != 1 && FreeGiftUtil.isFreeGift(giftInfo)) {
            updateSendCountState(false)
            if (FreeGiftUtil.isLeftFree()) {
                updateSendButton(false)
                FreeGiftUtil.registerCallback(timeLeftCallback)
            } else {
                updateSendButton(true)
            }
        } else {
            updateSendCountState(true)
            updateSendButton(true)
        }
    }

    private fun showCountPopup(view: View) {
        if (countAdapter == null) {
            countAdapter = activity?.let { GiftCountAdapter(it) }
        }
        if (countPopup == null) {
            countListView = LayoutInflater.from(context)?.inflate(R.layout.layout_choose_gift_count, null) as ListView
            countListView?.background = ResourceUtils.getDrawable(R.drawable.bg_giftitem_count_black)

            countListView?.adapter = countAdapter
            countListView?.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    dismissCountPopup()
                    // The count adapter's items are read as Int values.
                    val count = countAdapter?.getItem(position) as Int
                    this.view?.findViewById<TextView>(R.id.tv_send_count)?.text = count.toString()
                    viewModel?.setSendCount(count)
                    LogFacade.info(getPageName(), "gift sum choose count: $count")
                }

            countPopup = PopupWindow(activity)
            countPopup?.contentView = countListView
            // Giving the popup a background drawable lets the outside-touch setting dismiss it.
            countPopup?.setBackgroundDrawable(BitmapDrawable())
            countPopup?.isOutsideTouchable = true
            countPopup?.isFocusable = true
            countPopup?.width = DimensUtils.dp2px(120f)
            countPopup?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // The arrow is rotated to 180 degrees on dismiss and to 0 when the popup is shown.
            countPopup?.setOnDismissListener {
                this.view?.findViewById<ImageView>(R.id.iv_count_arrow)
                    ?.rotation = 180f
            }
        }
        countAdapter?.refresh()
        getLocationRect(view)?.let {
            val x = it.left
            // With bottom gravity, y is an offset from the screen bottom: the height of rl_bottom
            // plus the status bar height. x aligns the popup with the anchor's left edge.
            val y = (this.view?.findViewById<RelativeLayout>(R.id.rl_bottom)?.height ?: 0) + ScreenUtils.getStatusBarHeight(requireActivity())
            countPopup?.showAtLocation(view, Gravity.BOTTOM or Gravity.LEFT, x, y)
            this.view?.findViewById<ImageView>(R.id.iv_count_arrow)?.rotation = 0f
        }
    }

    private fun dismissCountPopup() {
        if (countPopup?.isShowing == true) {
            countPopup?.dismiss()
        }
    }

    /**
     * Returns the view's on-screen bounds, or null when the view is null or getLocationOnScreen
     * throws a NullPointerException; showCountPopup then skips showing.
     */
    private fun getLocationRect(v: View?): Rect? {
        val location = IntArray(2)
        if (v == null) return null
        try {
            v.getLocationOnScreen(location)
        } catch (e: NullPointerException) {
            return null
        }
        val rect = Rect()
        rect.left = location[0]
        rect.top = location[1]
        rect.right = rect.left + v.width
        rect.bottom = rect.top + v.height
        return rect
    }

    private fun updateSendCountState(enable: Boolean) {
        if (enable) {
            view?.findViewById<LinearLayout>(R.id.ll_send_count)?.isEnabled = true
            view?.findViewById<TextView>(R.id.tv_send_count)?.setTextColor(
                androidx.core.content.ContextCompat.getColor(
                    AppContextHolder.getAppContext(),
                    R.color.text_19_333333
                )
            )
        } else {
            // Disabling also resets the count to 1, in both the text and the view model, so a
            // locked count never sends more than one.
            view?.findViewById<TextView>(R.id.tv_send_count)?.text = "1"
            viewModel?.setSendCount(1)
            view?.findViewById<LinearLayout>(R.id.ll_send_count)?.isEnabled = false
            view?.findViewById<TextView>(R.id.tv_send_count)?.setTextColor(
                androidx.core.content.ContextCompat.getColor(
                    AppContextHolder.getAppContext(),
                    R.color.text_44_80ffffff
                )
            )
        }
    }

    private fun updateSendButton(enable: Boolean) {
        if (enable) {
            view?.findViewById<TextView>(R.id.tv_send)?.isEnabled = true
            view?.findViewById<TextView>(R.id.tv_send)?.setTextColor(
                androidx.core.content.ContextCompat.getColor(
                    AppContextHolder.getAppContext(),
                    R.color.text_8_ffffff
                )
            )
        } else {
            view?.findViewById<TextView>(R.id.tv_send)?.isEnabled = false
            view?.findViewById<TextView>(R.id.tv_send)?.setTextColor(
                androidx.core.content.ContextCompat.getColor(
                    AppContextHolder.getAppContext(),
                    R.color.text_44_80ffffff
                )
            )
        }
    }

    private fun initTargetUsersList() {
        // Both entries open the member chooser with the current selection. isSendToAll decides
        // whether that chooser allows multiple picks.
        view?.findViewById<TextView>(R.id.tv_select_user)?.throttleClick {
            val lastSelectedUids = usersAdapter?.getData()?.filter { item -> item.selected }?.map { item -> item.user.uid }
            ServiceHub.AxisServices.getService(IGroupNavigationService::class.java)?.toChoiceUserActivity(requireContext(), "选择要送礼的人", "", isSendToAll(), lastSelectedUids, false)
        }

        view?.findViewById<TextView>(R.id.tv_user_count)?.throttleClick {
            val lastSelectedUids = usersAdapter?.getData()?.filter { item -> item.selected }?.map { item -> item.user.uid }
            ServiceHub.AxisServices.getService(IGroupNavigationService::class.java)?.toChoiceUserActivity(requireContext(), "选择要送礼的人", "", isSendToAll(), lastSelectedUids, false)
        }

        // The list starts empty. The owner preset or a MemberSelectEvent fills it later.
        usersAdapter = FamilyUsersAdapter().also {
            requireView().findViewById<RecyclerView>(R.id.rv_target_users).adapter = it
            requireView().findViewById<RecyclerView>(R.id.rv_target_users).addItemDecoration(object : RecyclerView.ItemDecoration() {})
            it.replaceData(ArrayList())
        }

        usersAdapter?.setOnItemClickListener { adapter, _, position ->
            val selected = adapter.getItem(position) as FamilyUsersAdapter.FamilyTargetUser
            val newState = !selected.selected
            // In multi mode, a click toggles only the clicked member. In single mode, every member
            // is cleared and the clicked one is selected, so a click can never leave zero members
            // selected.
            if (isSendToAll()) {
                usersAdapter?.getData()?.let { data ->
                    data.find { it.user.uid == selected.user.uid }?.apply {
                        this.selected = newState
                        usersAdapter?.refreshSelection(this)
                    }
                }
            } else {
                // 只能单选
                usersAdapter?.getData()?.forEach { u ->
                    if (u.selected) {
                        u.selected = false
                        usersAdapter?.refreshSelection(u)
                    }
                }
                usersAdapter?.getData()?.let { data ->
                    data.find { it.user.uid == selected.user.uid }?.apply {
                        this.selected = true
                        usersAdapter?.refreshSelection(this)
                    }
                }
            }
            updateTargetCount()
        }
        updateTargetCount()
    }

    /**
     * Shows the count label when members exist and the picker prompt when the list is empty. The
     * label is formatted with the number of selected members.
     */
    private fun updateTargetCount() {
        usersAdapter?.getData()?.let { data ->
            val selectData = data.filter { it.selected }
            val selectCount = selectData.size
            view?.findViewById<TextView>(R.id.tv_user_count)?.let {
                it.visibility = if (data.isEmpty()) View.GONE else View.VISIBLE
            }
            view?.findViewById<TextView>(R.id.tv_user_count)?.text = String.format(getString(R.string.im_family_gift_target_num), selectCount)
            view?.findViewById<TextView>(R.id.tv_select_user)?.visibility =
                if (data.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Multi-select is allowed only on the normal page and only without a fixed target.
     */
    private fun isSendToAll() = currentTab == 0 && targetUser == null
}
