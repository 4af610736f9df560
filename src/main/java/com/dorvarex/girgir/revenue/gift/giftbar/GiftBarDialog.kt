/*
 * Shows a bottom-anchored gift picker. configure() stores the receiver, candidate users, channel
 * and callbacks before the dialog is shown. onViewCreated then attaches a GiftBarViewModel scoped
 * to the host activity and builds a pager of normal, baggage and, optionally, guard gift
 * fragments. Picks arrive through the view model's chooseInfoData, and only picks from the visible
 * tab update the selected gift, count, description and intimacy hint. Sending, sending the whole
 * package or sending an invite hands the chosen user, gift and count to the stored callbacks or
 * the IM service and then dismisses. The last tab, gift and count are saved to GiftChooseRecord on
 * destroy and read back on the next open.
 */
package com.dorvarex.girgir.revenue.gift.giftbar

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import axis.ServiceHub
import com.duowan.voice.videochat.api.IMediaCenter
import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.MoneyUtils
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.glideLoader
import com.dorvarex.girgir.framework.glide.loadHeadImage
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.LayoutUtil
import com.dorvarex.girgir.framework.util.ResourceUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.enableLinkClick
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.config.IntimateConfig
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.CloseGiftDialogEvent
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.gift.RevenueConfigServiceImpl
import com.dorvarex.girgir.revenue.gift.beans.ReceiveGiftRecordConfig
import com.dorvarex.girgir.revenue.gift.giftbar.adapter.GiftCountAdapter
import com.dorvarex.girgir.revenue.gift.giftbar.adapter.MicUsersAdapter
import com.dorvarex.girgir.revenue.gift.giftbar.widget.UserSelectWindow
import com.dorvarex.girgir.revenue.giftbar.widget.BaseGiftFragment
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.gift.bean.LoadPackageGiftResult
import com.yy.simpleui.util.SpannableUtil
import com.yy.spf.proto.nano.SpfImcustom
import switches.FeatureSwitch
import giftrecord.GiftChooseRecord
import kotlin.math.min
import kotlinx.android.synthetic.main.layout_gift_bar.*
import log.LogUtil
import revenue.RevenuePrefs
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.live.utils.DimensUtils
import tv.athena.util.FP
import tv.athena.util.AppContextHolder

/**
 * Depends on configure() running before the view is created: the stored fields are read from
 * initViewModel and initViews onward. If configure() never runs, the dialog opens with no
 * receiver, no candidate users and no callbacks.
 */
class GiftBarDialog : BaseDialog() {
    /**
     * When false the send-all-package button stays hidden on every tab. When true it shows only on
     * the baggage tab (index 1) and only while the loaded package list is non-empty.
     */
    private var showSendAllPackage: Boolean = false
    /**
     * Current receiver. It can be filled later from users[0] in initMicUsers or onSendClick, or
     * replaced by a mic-user tap or a pick in the select-user window. While it is null, every send
     * path stops with a toast.
     */
    private var toUser: GirgirUser.UserInfo? = null
    /**
     * Pager index kept in step by onPageSelected: 0 is the normal gift page, 1 baggage, 2 guard.
     * Choose events carrying any other position are ignored by the chooseInfoData observer.
     */
    private var currentTab: Int = 0
    /**
     * Built lazily on the first tap of the count picker and reused afterwards; its dismiss
     * listener turns the arrow back to 180 degrees.
     */
    private var countPopup: PopupWindow? = null
    private var packageSendAllCallback: ((GirgirUser.UserInfo, List<GiftInfo>?) -> Unit)? = null
    /**
     * Passed to viewModel.init together with anchorUid and giftChannelId; configure() maps a null
     * sid to 0.
     */
    private var sessionId: Long = 0
    private var userCardCallback: ((Long) -> Unit)? = null
    private var countAdapter: GiftCountAdapter? = null
    private var micUsersAdapter: MicUsersAdapter? = null
    private var viewModel: GiftBarViewModel? = null
    private var onlyShowToUser: Boolean = false
    private var users: List<GirgirUser.UserInfo>? = null
    private var showSendAllMic: Boolean = false
    private var showReceiveUserInfo: Boolean = false
    private var revenueCallback: IGiftUIService.IRevenueCallback? = null
    /**
     * Loaded from prefs in onCreate and compared against the open time in initViews to decide
     * whether this open counts as a first show.
     */
    private var lastTipShowTime: Long = 0L
    /**
     * Recomputed in initViews on every open; when it ends true, the stored show count is set to 1.
     */
    private var isFirstShowOfDay: Boolean = false
    /**
     * Stays "0" unless reportOpenEvent finds an active 1v1 session.
     */
    private var eventSource = "0" //礼物弹框的来源。1视频中1v1; 2语音1v1
    private var giftChannelId: Int = 0
    private var anchorUid: Long = 0
    private var openTimeMillis: Long = 0
    /**
     * Arguments are receiver, gift, count, whether the gift came from a page other than baggage
     * (pager item not 1), and whether send-to-all-mic is selected.
     */
    private var clickSendCallback: ((GirgirUser.UserInfo?, GiftInfo, Int, Boolean, Boolean) -> Unit)? = null

    private var countListView: ListView? = null
    /**
     * Registered with FreeGiftUtil by updateGiftCountState while a free gift still has time left.
     * Only onFinish acts: it re-enables the send button. Ticks are not displayed here.
     */
    private val freeGiftCallback = object : FreeGiftUtil.TimeLeftCallback {
        override fun onTick(timeLeft: String) {

        }

        override fun onFinish() {
            setSendEnabled(true)
        }
    }

    /**
     * When true, the mic-user row is replaced by a select-user window, and initMicUsers returns
     * before building its adapter.
     */
    private var showSelectUserDialog: Boolean = false

    /**
     * Backs the pager adapter, so list indices match currentTab. It is filled once in
     * initGiftPages and cleared in onDestroyView.
     */
    private val fragments = ArrayList<BaseGiftFragment>()

    companion object {
        private const val TAG = "GiftBarDialog"
        // 1 * 60 * 1000 = 60,000 ms between tip timestamps.
        private const val DEFAULT_TIP_INTERVAL = 1 * 60 * 1000L
        private const val TIP_SHOW_TIME_KEY = "tipShowTime"
        private const val GIFT_SHOW_COUNT_KEY = "GiftShowCount"

        // Serves the prebuilt fragments in list order and gives every page an empty title; the tab
        // labels are the separate tv_gift, tv_baggage and tv_guard views.
        class GiftPagerAdapter(
            private val mlistFragment: ArrayList<BaseGiftFragment>,
            fm: FragmentManager
        ) : FragmentPagerAdapter(fm) {
            override fun getItem(position: Int): Fragment {
                return mlistFragment[position]
            }

            override fun getCount(): Int {
                return mlistFragment.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return ""
            }
        }
    }

    override fun getDialogTagName(): String {
        return TAG
    }

    /**
     * Only stores values; nothing touches views here, so most settings take effect only if this
     * runs before the view is set up. Null sid and anchorUid become 0. targetTabIndex picks an
     * initial page in initGiftPages, and -1 means no target.
     */
    fun configure(
        toUser: GirgirUser.UserInfo?,
        giftChennelId: Int,
        sid: Long? = 0L,
        anchorUid: Long? = 0L,
        users: List<GirgirUser.UserInfo>? = null,
        showReceiveUserInfo: Boolean = false,
        onlyShowToUser: Boolean = false,
        showSelectUserDialog: Boolean = false,
        showSendAllPackage: Boolean = false,//是否显示背包全部赠送
        showSendAllMic: Boolean = false,//是否显示全麦赠送
        showUserCardCallback: ((Long) -> Unit)? = null,
        clickSendCallback: ((GirgirUser.UserInfo?, GiftInfo, Int, Boolean, Boolean) -> Unit)? = null,
        clickPackageSendAllCallback: ((GirgirUser.UserInfo, List<GiftInfo>?) -> Unit)? = null,
        clickGiftInviteCallback: ((GiftInfo, Int) -> Unit)? = null,//点击礼物邀请回调
        revenueCallback: IGiftUIService.IRevenueCallback? = null,
        isFromLiveRoom: Boolean? = false, //是否在直播间内
        showGuardGiftTab: Boolean? = false,
        targetTabIndex: Int? = -1
    ) {
        this.toUser = toUser
        this.sessionId = sid ?: 0L
        this.anchorUid = anchorUid ?: 0L
        this.giftChannelId = giftChennelId
        this.clickSendCallback = clickSendCallback
        this.packageSendAllCallback = clickPackageSendAllCallback
        this.users = users
        this.onlyShowToUser = onlyShowToUser
        this.showSelectUserDialog = showSelectUserDialog
        this.showSendAllPackage = showSendAllPackage
        this.showSendAllMic = showSendAllMic
        this.userCardCallback = showUserCardCallback
        this.showReceiveUserInfo = showReceiveUserInfo
        this.revenueCallback = revenueCallback
        this.isFromLiveRoom = isFromLiveRoom
        this.showGuardGiftTab = showGuardGiftTab
        this.targetTabIndex = targetTabIndex
    }

    /**
     * The last tip time is read only while a context is attached. Subscribing to Sly lets onEvent
     * close the dialog; onDestroy unsubscribes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (context != null) {
            lastTipShowTime =
                    RevenuePrefs.accessor.getLong(requireContext(), TIP_SHOW_TIME_KEY, 0)
        }
        Sly.subscribe(this)
    }

    /**
     * Builds a title-less dialog with the bottom gift style. It is closable by tapping outside,
     * anchored to the bottom, uses the common bottom-dialog animation and has a transparent
     * background.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mDialog = Dialog(this.requireActivity(), R.style.BottomGiftDialog)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setCanceledOnTouchOutside(true)

        // The attributes are assigned back to the window so the gravity change is applied rather
        // than left on a detached copy.
        mDialog.window!!.run {
            val lp: WindowManager.LayoutParams = attributes
            lp.gravity = Gravity.BOTTOM
            attributes = lp
            attributes.windowAnimations = R.style.commonresource_BottomDialogAnimation
        }

        mDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return mDialog
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_gift_bar, container, false)
    }

    /**
     * The view model must exist before initViews, because initViews observes its package data and
     * reads its gift count.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initViews()
    }

    /**
     * On every start, the width is set to the full screen width and the height wraps the content.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(tv.athena.util.common.ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    /**
     * The view model is scoped to the activity, so it can outlive this dialog. Its LiveData also
     * hands its last value to each new observer, which is why onDestroyView resets chooseInfoData.
     * The diamond observer is attached before the gift and package loads are requested.
     */
    private fun initViewModel() {
        viewModel = ViewModelProviders.of(requireActivity())?.get(GiftBarViewModel::class.java)
        viewModel?.init(sessionId, anchorUid, giftChannelId)
        observeDiamond()
        viewModel?.loadGifts()
        viewModel?.setNeedRefresh(true)
        viewModel?.loadPackageGifts()
        viewModel?.let {
            it.chooseInfoData?.observe(this, Observer { chooseInfo ->
                chooseInfo?.let {
                    // Picks from pages other than the visible one are dropped, so an off-screen
                    // fragment cannot change the selection.
                    if (chooseInfo.position == currentTab) {
                        onGiftSelected(chooseInfo.giftInfo)
                        val lastCount = GiftChooseRecord.getInstance().lastCount
                        // A non-click pick restores the remembered count whenever one exists
                        // (lastCount is not -1) and writes it to both the label and the view
                        // model.
                        if (!chooseInfo.isClick && lastCount != -1) {
                            tv_send_count.text = lastCount.toString()
                            viewModel?.giftCount = lastCount
                        } else {
                            // A click on a type 15 gift with a positive remembered count uses that
                            // count capped at 10. For example, lastCount 66 gives 10 and lastCount
                            // 4 gives 4. Any other click keeps the current count.
                            if (chooseInfo.isClick && chooseInfo.giftInfo.type == 15 && lastCount > 0) {
                                val count = min(10, lastCount)
                                tv_send_count.text = count.toString()
                                viewModel?.giftCount = count
                            }
                        }
                        updateDescriptionFloat(chooseInfo.giftInfo)
                    }
                }
            })
        }
    }

    /**
     * Copied from configure(); only an explicit true hides the invite button inside a live room,
     * and a null value is treated like false.
     */
    private var isFromLiveRoom: Boolean? = false//是否在直播间内
    private var showGuardGiftTab: Boolean? = false//是否显示守护礼物 Tab
    /**
     * -1 means no target. Any other in-range index is applied after setup, overriding the saved
     * tab.
     */
    private var targetTabIndex: Int? = -1//目标Tab
    /**
     * When the guard tab is on, one bundle carrying the guard filter flag goes to both the normal
     * and the guard fragment, and the guard label and its divider are shown. Otherwise the normal
     * fragment gets no arguments and only two pages exist.
     */
    private fun initGiftPages() {
        var giftFragment = GiftNormalFragment()
        val bundle = Bundle()
        if (showGuardGiftTab == true) {
            bundle.putBoolean("key_filter_guard_gift", true)
            giftFragment.arguments = bundle
            tv_guard?.show()
            line_view2?.show()
        } else {
            tv_guard?.hide()
            line_view2?.hide()
        }
        fragments.add(giftFragment)
        fragments.add(GiftBaggageFragment())
        if (showGuardGiftTab == true) {
            var fragmentGuardGift = GiftGuardFragment()
            fragmentGuardGift.arguments = bundle
            fragments.add(fragmentGuardGift)
        }
        // Keeps every page alive, so switching tabs never recreates a fragment and each page's
        // currentGift() stays available to onPageSelected.
        vp_gift_pop.offscreenPageLimit = fragments.size
        vp_gift_pop.adapter = GiftPagerAdapter(fragments, childFragmentManager)
        vp_gift_pop.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Re-runs selection with the new page's current gift, so the count limits, send state,
            // description and float view follow the visible tab.
            override fun onPageSelected(position: Int) {
                LogUtil.info(TAG, "onPageSelected $position")
                val giftBarFragment = fragments[position]
                currentTab = position
                onGiftSelected(giftBarFragment.currentGift())
                updateDescriptionFloat(giftBarFragment.currentGift())
                updateTabState()
            }

        })
        // Called directly because ViewPager does not report its initial page through
        // onPageSelected.
        updateTabState()
        LogUtil.info(TAG, "mShowGuardGiftTab:$showGuardGiftTab mTargetTabIndex:$targetTabIndex ${fragments.size}")
        // A request for index 2 is honoured only when the guard tab exists; other in-range indices
        // go through setTargetTab. For example, target 2 with the guard tab off fails the range
        // check against 2 pages and is ignored. Both branches are posted, so they run after
        // initViews has applied the saved lastTab and the target wins.
        if (showGuardGiftTab == true && targetTabIndex == 2) {
            vp_gift_pop?.post {
                selectGuardTab()
            }
        } else if ((targetTabIndex ?: -1) >= 0 && (targetTabIndex ?: -1) < fragments.size) {
            vp_gift_pop?.post {
                setTargetTab()
            }
        }
    }

    /**
     * Dims all three labels to 30% alpha, then restores the current one to full alpha. The invite
     * button is hidden on baggage; on the other tabs a VISIBLE request goes through the config and
     * live-room filter in setInviteVisibility.
     */
    private fun updateTabState() {
        tv_gift?.alpha = 0.3f
        tv_baggage?.alpha = 0.3f
        tv_guard?.alpha = 0.3f
        when (currentTab) {
            0 -> {
                tv_gift?.alpha = 1f
                tv_send_all_package.visibility = View.GONE
                setInviteVisibility(View.VISIBLE)
            }
            1 -> {
                tv_baggage?.alpha = 1f
                if (showSendAllPackage) {
                    if (viewModel?.getPackageGiftData()?.value?.packageGiftList?.isNotEmpty().isTrue()) {
                        tv_send_all_package.visibility = View.VISIBLE
                    } else {
                        tv_send_all_package.visibility = View.GONE
                    }
                } else {
                    tv_send_all_package.visibility = View.GONE
                }
                setInviteVisibility(View.GONE)
            }
            2 -> {
                tv_guard?.alpha = 1f
                tv_send_all_package.visibility = View.GONE
                setInviteVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Changing the page fires onPageSelected, which does the actual tab update. The third event
     * value differs per tab: "1" here, "3" for baggage and "4" for guard.
     */
    private fun onGiftTabClick(v: View) {
        vp_gift_pop.setCurrentItem(0)
        ServiceHub.AxisServices.getService(IHiido::class.java)
                ?.sendEvent("20701", "0016", "1", getChannelType())
    }

    private fun onBaggageClick(v: View) {
        vp_gift_pop.setCurrentItem(1)

        ServiceHub.AxisServices.getService(IHiido::class.java)
                ?.sendEvent("20701", "0016", "3", getChannelType())
    }

    // 点击守护礼物按钮
    private fun onGuardTabClick(v: View) {
        vp_gift_pop.setCurrentItem(2)
        ServiceHub.AxisServices.getService(IHiido::class.java)
                ?.sendEvent("20701", "0016", "4", getChannelType())
    }

    /**
     * Refuses without a receiver, or while send-to-all-mic is selected. The confirmation shows
     * totals over the package: entries of 3 items at 10 and 1 item at 50 give count 4 and price
     * 80. Confirming passes a copy of the list and closes. Nothing happens when no package data or
     * list is loaded.
     */
    private fun onSendAllPackageClick(v: View) {
        if (null == toUser) {
            ToastUtils.showToastRes(R.string.send_gift_no_user)
            return
        }

        if (tv_send_all_mic.isSelected) {
            ToastUtils.showToastRes(R.string.gift_send_all_package_unable)
            return
        }

        viewModel?.getPackageGiftData()?.value?.let {
            it.packageGiftList?.let { packageList ->
                val count = packageList.sumBy { it.count }
                var price = 0L
                packageList.forEach {
                    price += (it.currencyAmount * it.count)
                }
                val tips = getString(R.string.gift_send_all_tips, count, price)
                CommonDialog.Builder().content(tips)
                        .confirmText(getString(R.string.confirm))
                        .cancel(getString(R.string.cancel))
                        .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                            override fun onConfirm() {
                                packageSendAllCallback?.invoke(toUser!!, packageList.toList())
                                dismissAllowingStateLoss()
                            }

                        })
                        .build()
                        .show(context)
            }
        }
    }

    /**
     * Toggles the all-mic flag, locks the mic-user adapter while it is on and refreshes it. The
     * flag is stored in IGiftUIService, and initViews reads it back on the next open.
     */
    private fun onSendAllMicClick(v: View) {
        if (tv_send_all_mic.isSelected) {
            tv_send_all_mic.isSelected = false
        } else {
            tv_send_all_mic.isSelected = true
        }
        micUsersAdapter?.locked = tv_send_all_mic.isSelected
        micUsersAdapter?.notifyDataSetChanged()
        ServiceHub.AxisServices.getService(IGiftUIService::class.java)
                ?.setIsSelectSendAllMic(tv_send_all_mic.isSelected)
    }

    private fun onCountPopupDismiss() {
        countPopup?.takeIf { it.isShowing }?.dismiss()
    }

    private fun resetCountArrow() {
        iv_count_arrow?.rotation = 180F
    }

    /**
     * The picked count goes to the label and to the view model, and the intimacy hint is then
     * recomputed from it.
     */
    private fun onCountItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onCountPopupDismiss()
        val count = countAdapter?.getItem(position) as Int
        tv_send_count?.text = count.toString()
        viewModel?.giftCount = count
        updateIntimacyHint()
        LogUtil.info(TAG, "gift sum choose count: $count")
    }

    private fun onSendCountClick(v: View) {
        showCountPopup(v)
    }

    /**
     * Opens the charge page from the host activity.
     */
    private fun onDiamondClick(v: View) {
        val dialog = this
        val iPayService = ServiceHub.AxisServices.getService(IPayUIService::class.java)
        iPayService?.toChargePage(dialog.activity)
    }

    /**
     * Checks run in this order. With all-mic on and no receiver, the first candidate user is
     * taken. A missing receiver gives a toast. A missing gift only logs. A free gift on a
     * non-baggage tab consumes one use. With all-mic on, sends from baggage are blocked, and type
     * 15 gifts are blocked when CAN_ALL_MIC_SEND_SUPRISE_GIFT is 0.
     */
    private fun onSendClick(v: View) {
        if (tv_send_all_mic.isSelected && toUser == null && !users.isNullOrEmpty()) {
            toUser = users?.get(0)
        }

        if (toUser == null) {
            ToastUtils.showToastRes(R.string.send_gift_no_user)
            return
        }

        if (viewModel?.currentGift == null) {
            LogUtil.info(TAG, "currentSelectedGift is null")
            return
        }

        // 非背包礼物
        if (currentTab != 1 && FreeGiftUtil.isFreeGift(viewModel?.currentGift)) {
            FreeGiftUtil.consume()
        }

        if (tv_send_all_mic.isSelected) {
            if (currentTab == 1) {
                ToastUtils.showToastRes(R.string.gift_send_all_mic_unable_package)
                return
            }

            if ((viewModel?.currentGift?.type == 15) && AppConfigV2.getInt(
                    AppConfigKey.CAN_ALL_MIC_SEND_SUPRISE_GIFT
                ) == 0
            ) {
                ToastUtils.showToastRes(R.string.gift_send_all_mic_unable_chest)
                return
            }
        }

        // The fourth argument is true for every page except baggage (item 1), and the last one
        // carries the all-mic flag.
        clickSendCallback?.invoke(
            toUser, viewModel?.currentGift!!,
            viewModel!!.giftCount,
            vp_gift_pop.currentItem != 1,
            tv_send_all_mic.isSelected
        )

        dismissAllowingStateLoss()
    }

    /**
     * Saves tab, gift and count for the next open. Any failure, including a missing view model, is
     * only logged, and destruction continues.
     */
    override fun onDestroy() {
        try {
            GiftChooseRecord.getInstance().saveResult(
                currentTab,
                viewModel?.currentGift,
                viewModel!!.giftCount
            )
        } catch (e: Exception) {
            LogUtil.logWithCause(TAG, "recordGiftResult fail", e)
        }
        super.onDestroy()
        Sly.unSubscribe(this)
    }

    /**
     * Resetting chooseInfoData keeps the activity-scoped LiveData from handing this dialog's last
     * pick to the next observer. The pager listeners and adapter are dropped with the fragment
     * list, and the free-gift state is reset.
     */
    override fun onDestroyView() {
        viewModel?.chooseInfoData?.value = null
        fragments.clear()
        vp_gift_pop?.clearOnPageChangeListeners()
        vp_gift_pop?.adapter = null
        FreeGiftUtil.reset()
        super.onDestroyView()
    }

    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    override fun onPause() {
        super.onPause()
        dialog?.window?.setWindowAnimations(0)

    }


    /**
     * When a 1v1 session is active, eventSource becomes "1" for video and "2" otherwise; outside
     * 1v1 it keeps its current value.
     */
    private fun reportOpenEvent() {
        if (ServiceHub.AxisServices.getService(IVideoChatService::class.java)
                ?.isIn1v1Function() == true
        ) {
            eventSource = if (ServiceHub.AxisServices.getService(IVideoChatService::class.java)
                    ?.isVideo() == true
            ) "1" else "2"
        }
        ServiceHub.AxisServices.getService(IHiido::class.java)
                ?.sendEvent("20401", "0001", eventSource)

    }

    /**
     * Listeners and the package observer are set before initGiftPages builds the pager. The saved
     * tab is applied right after the pages exist. The select-user, mic-user and record rows come
     * last, and they read and may fill toUser and users.
     */
    private fun initViews() {
        reportOpenEvent()
        // Right-to-left layouts get the mirrored arrow and send background; the count background
        // is the same in both directions.
        if (LayoutUtil.isRtlLayout()) {
            iv_diamond_detail?.setImageResource(R.drawable.ico_arrow_right_rtl)
            tv_send?.setBackgroundResource(R.drawable.bg_send_gift_rtl)
            ll_send_count?.setBackgroundResource(R.drawable.bg_send_count)

        } else {
            iv_diamond_detail?.setImageResource(R.drawable.ico_arrow_right)
            tv_send?.setBackgroundResource(R.drawable.bg_send_gift)
            ll_send_count?.setBackgroundResource(R.drawable.bg_send_count)
        }
        rl_top.visibility = if (showReceiveUserInfo) View.VISIBLE else View.GONE
        openTimeMillis = System.currentTimeMillis()
        isFirstShowOfDay = true

        // With the 60,000 ms interval, an open 90 s after the stored time writes the new time and
        // counts as a first show. An open 30 s after it counts as a first show only while the
        // stored show count is still 0.
        if (openTimeMillis - lastTipShowTime > DEFAULT_TIP_INTERVAL) {
            setTipShowTime(openTimeMillis)
            isFirstShowOfDay = true
        } else {
            isFirstShowOfDay = !isGiftCountShown()
        }

        if (isFirstShowOfDay) {
            setGiftShowCount(1)
        }

        ll_send_count?.setOnClickListener(::onSendCountClick)
        tv_send.setOnClickListener(::onSendClick)

        tv_gift.setOnClickListener(::onGiftTabClick)
        tv_baggage.setOnClickListener(::onBaggageClick)
        tv_guard.setOnClickListener(::onGuardTabClick)
        rl_diamond.setOnClickListener(::onDiamondClick)
        if (showSendAllMic) {
            rl_send_all_mic.visibility = View.VISIBLE

            tv_send_all_mic.isSelected = ServiceHub.AxisServices.getService(IGiftUIService::class.java)?.getIsSelectSendAllMic() ?: false
            tv_send_all_mic.setOnClickListener(::onSendAllMicClick)
        }

        tv_send_all_package.setOnClickListener(::onSendAllPackageClick)
        // The invite button starts hidden inside a live room; elsewhere the VISIBLE request still
        // passes through the config checks.
        setInviteVisibility(if (true == isFromLiveRoom) View.GONE else View.VISIBLE)
        tv_gift_invite.setOnClickListener(::onGiftInviteClick)
        // pacakge 观察
        viewModel?.getPackageGiftData()?.observe(this, Observer { result ->
            onPackageGiftLoaded(result)
        })
        initGiftPages()
        // The record must be loaded before lastTab is read. A lastTab of -1, or one at or beyond
        // the page count (for example 2 with the guard tab off), leaves the pager on page 0.
        GiftChooseRecord.getInstance().load()
        val record = GiftChooseRecord.getInstance()
        if (record.lastTab != -1 && !(record.lastTab >= fragments.size)) {
            vp_gift_pop.setCurrentItem(record.lastTab)
        }

        initSelectUserView()
        initMicUsers()
        initRecordView()


    }

    /**
     * Applies the same rule as updateTabState when package data arrives later, so the button
     * appears only if the data lands while tab 1 is showing.
     */
    private fun onPackageGiftLoaded(result: LoadPackageGiftResult) {
        if (showSendAllPackage) {
            if (result.packageGiftList?.isNotEmpty().isTrue() && currentTab == 1) {
                tv_send_all_package.visibility = View.VISIBLE
            } else {
                tv_send_all_package.visibility = View.GONE
            }
        } else {
            tv_send_all_package.visibility = View.GONE
        }
    }

    /** 观察钻石数 */
    private fun observeDiamond() {
        viewModel?.refreshDiamond()
        viewModel?.getDiamondData()?.observe(this, Observer { result ->
            result?.let {
                tv_diamond_count.text = MoneyUtils.format(it)
            }
        })
    }


    /**
     * The record link appears only when the user is on a mic seat and not in a 1v1 function, and
     * only if the config supplies an AndroidUrl; otherwise the method returns and the link stays
     * hidden.
     */
    private fun initRecordView() {
        if (ServiceHub.AxisServices.getService(IVideoChatService::class.java)?.amIOnMicSeat() == true
            && ServiceHub.AxisServices.getService(IVideoChatService::class.java)?.isIn1v1Function() != true
        ) {
            val micConfig = AppConfigV2.getValue(AppConfigKey.GIFT_RECEIPT_RECORD_URL_CONFIG, ReceiveGiftRecordConfig::class.java)
            var recordUrl = micConfig?.AndroidUrl ?: return
            tv_gift_record?.visibility = View.VISIBLE
            tv_gift_record?.onClick {
                openGiftRecord(recordUrl)
            }
        }

    }

    /**
     * The IM invite carries the count, the price (currencyAmount converted to Int), the gift id
     * and the static icon. It is sent only when the IM service, a current gift and a receiver all
     * exist. The event report and the dismissal happen in every case.
     */
    private fun onGiftInviteClick(v: View) {
        ServiceHub.AxisServices.getService(IIMChatService::class.java)?.let {
            viewModel?.currentGift?.let { currentGift ->
                toUser?.let { toUser ->

                    val giftInfo = SpfImcustom.GiftInfo()
                    giftInfo.giftNum = viewModel!!.giftCount
                    giftInfo.price = currentGift.currencyAmount.toInt()
                    giftInfo.giftId = currentGift.propsId
                    giftInfo.iconUrl = currentGift.staticIcon

                    it.sendGift(toUser.uid, giftInfo)

                }
            }
        }
        ServiceHub.AxisServices.getService(IHiido::class.java)
            ?.sendEvent("52005", "0001")
        dismissAllowingStateLoss()
    }

    /**
     * The description is made fully transparent rather than removed when there is nothing to show,
     * so a tap on that hidden area closes the dialog.
     */
    private fun onGiftDescriptionClick(v: View) {
        tv_gift_description?.apply {
            if (this.alpha == 0f) {
                dismissAllowingStateLoss()

            }
        }
    }

    /**
     * Hides the mic row, receiver name, profile and love cards, and the mask. Both the select-user
     * trigger and the chosen-user row open the same window.
     */
    private fun initSelectUserView() {
        if (!showSelectUserDialog) {
            return
        }

        rv_mic_users?.visibility = View.GONE
        tv_receiver_name?.visibility = View.GONE
        tv_profile_card?.visibility = View.GONE
        tv_love_card?.visibility = View.GONE
        view_mic_mask?.visibility = View.GONE

        tv_select_user?.visibility = View.VISIBLE
        tv_select_user?.onClick {
            showSelectUsersWindow()
        }
        ll_select_user?.onClick {
            showSelectUsersWindow()
        }
    }

    /**
     * On a pick, the trigger turns into a selected-state chip with an arrow and no text, and the
     * user row shows avatar, name and gender style. toUser becomes IMediaCenter's conversion of
     * the pick, so it is null if that service is missing. Channel users are fed to the window
     * afterwards through observeChannelUsers.
     */
    private fun showSelectUsersWindow() {
        val dialog = this

        val window = UserSelectWindow(
            requireContext(),
            revenueCallback,
            { position, user ->
                LogUtil.info(TAG, "initSelectUserView() position: ${position}, user: ${user.uid}")
                dialog.tv_select_user?.apply {
                    background =
                        ResourceUtils.getDrawable(R.drawable.bg_gift_selected_user)
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0,
                        R.drawable.ico_gift_user_selected_arrow,
                        0
                    )
                    text = ""
                }
                dialog.ll_select_user?.apply {
                    visibility = View.VISIBLE
                    glideLoader.loadHeadImage(findViewById<CircleImageView>(R.id.av_avatar), user.avatarUrl)
                    findViewById<TextView>(R.id.tv_name).apply {
                        text = user.nickName
                        setTextColor(0xffffffff.toInt())
                    }
                }


                dialog.updateGiftTypeStyle(user.gender)
                dialog.toUser = ServiceHub.AxisServices.getService<IMediaCenter>(IMediaCenter::class.java)?.convertUserInfo(user)
            })
        // Drops the window 30 px below the trigger, aligned to its bottom.
        window.showAsDropDown(tv_select_user, 0, 30, Gravity.BOTTOM)

        observeChannelUsers(window)
    }

    /**
     * A description shows only when it is non-empty, not the literal "null", and the gift type is
     * outside RevenueConfigServiceImpl.giftTypes. The bar background switches between
     * bg_giftcomponent_no_cornor when a description is visible and bg_giftcomponent when it is
     * not.
     */
    private fun onGiftSelected(item: GiftInfo?) {
        viewModel?.selectGift(item)
        updateGiftCountState()
        LogUtil.info(TAG, "onGiftSelected:${item?.propsId} ${item?.name}")
        if (null != item
            && (item.description?.length ?: 0) > 0 && "null" != item.description
            && item.type !in RevenueConfigServiceImpl.giftTypes
        ) {
            val desc = item.description ?: ""
            val removeDesc = item.desc?.optString("linkDesc") ?: ""
            val link = item.desc?.optString("link") ?: ""
            tv_gift_description?.visibility = View.VISIBLE
            // When desc.linkDesc occurs in the description, its first occurrence becomes a
            // clickable span that opens desc.link. For example, "See records here" with linkDesc
            // "records" becomes "See ", a link on "records", and " here".
            if (!FP.isEmpty(desc) && !FP.isEmpty(removeDesc) && desc.contains(removeDesc)) {
                val start = desc.indexOf(removeDesc)
                val end = start + removeDesc.length
                val builder = SpannableUtil.newInstance()
                    .append(desc.substring(0, start))
                    .append(removeDesc, object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            openGiftRecord(link)
                        }
                    })
                    .append(desc.substring(end))
                    .build()
                // A transparent highlight colour hides the tap flash on the link text.
                tv_gift_description?.highlightColor = Color.TRANSPARENT
                tv_gift_description?.text = builder
                tv_gift_description?.enableLinkClick()
            } else {
                tv_gift_description?.text = desc
            }
            tv_gift_description?.alpha = 1F
            ll_gift_bar?.setBackgroundResource(R.drawable.bg_giftcomponent_no_cornor)
        } else {
            tv_gift_description?.alpha = 0F
            ll_gift_bar?.setBackgroundResource(R.drawable.bg_giftcomponent)
        }
        // The listener is reattached on every selection; long clicks are disabled so only the tap
        // path reacts.
        tv_gift_description?.setOnClickListener(::onGiftDescriptionClick)
        tv_gift_description.isLongClickable = false

        updateIntimacyHint()
    }

    /**
     * Type 15 gifts show a fixed hint. Other gifts show per-gift intimacy times the count, where
     * intimacy falls back to currencyAmount if desc has no readable "intimacy" value (runCatching
     * absorbs a missing key or a non-number). For example, no intimacy, currencyAmount 20 and
     * count 3 give 60.
     */
    private fun updateIntimacyHint() {
        val currentSelectedGift = viewModel?.currentGift
        if (currentSelectedGift?.type == 15) {
            tv_gift_intimate.text = getString(R.string.im_suprise_gift_intimate)
        } else {
            val currentGiftItem = viewModel?.currentGift
            val intimacy = runCatching<Long?> {
                currentGiftItem?.desc?.getLong("intimacy")
            }.getOrNull()
            intimacy?.run { LogUtil.info(TAG, "select item intimacy $this") }
            val intimacyUtil = intimacy ?: (currentGiftItem?.currencyAmount ?: 0L)
            tv_gift_intimate.text = getString(
                R.string.im_gift_intimate,
                intimacyUtil.times(viewModel?.giftCount ?: 0)
            )
        }
    }


    /**
     * The follow button is shown and bound only when the receiver is not followed; a later true
     * value does not hide it here.
     */
    private fun onFollowStatusChanged(
        toUser: GirgirUser.UserInfo,
        con: FragmentActivity,
        isFollowed: Boolean
    ) {
        LogUtil.info(TAG, "isFollowed update:$isFollowed")
        if (!isFollowed) {
            tv_follow?.show()
            tv_follow?.onClick {
                onFollowClick(toUser, this, con)
            }
        }
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it requests the follow and hides the
     * button right away, without waiting for a result.
     */
    private fun onFollowClick(toUser: GirgirUser.UserInfo, dialog: GiftBarDialog, con: FragmentActivity) {
        if (con.isFinishing) {
            return
        }
        ServiceHub.AxisServices.getService(IFollowService::class.java)?.setFollow(toUser.uid, true)
        dialog.tv_follow?.hide()
    }

    /**
     * isAged is true only on channel 2012 when the receiver is the anchor. position_tag is the
     * first string of the ROOM_POSITION_TAG_CONFIG JSON array, or empty when the config is missing
     * or the array is empty. The adapter's lock follows the all-mic flag restored in initViews.
     */
    private fun initMicUsers() {
        if (showSelectUserDialog) {
            return
        }

        val isAged = if (giftChannelId == 2012) anchorUid == (toUser?.uid ?: -1L) else false
        val showPrivEnableCVal = !onlyShowToUser

        val position_tag = AppConfigV2.getString(AppConfigKey.ROOM_POSITION_TAG_CONFIG)
            ?.let {
                JsonUtils.parseArray(it, String::class.java)
            }
            ?.takeIf { it.isNotEmpty() }
            ?.get(0) ?: ""

        micUsersAdapter = MicUsersAdapter(
            context, isAged, showPrivEnableCVal, false, position_tag
        )
        micUsersAdapter?.locked = tv_send_all_mic.isSelected
        rv_mic_users.adapter = micUsersAdapter
        // Gives every mic-user item a 24dp gap on its right.
        rv_mic_users.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.right = DimensUtils.dp2px(24F)
            }
        })

        // Reconciles receiver and list. With only toUser, or with onlyShowToUser and a receiver,
        // the list becomes just toUser. With a list but no receiver, the first user is
        // preselected. Otherwise both stay as passed.
        if ((users.isNullOrEmpty() && toUser != null) ||
            onlyShowToUser && toUser != null) {
            users = listOf(toUser!!)
        } else if (!users.isNullOrEmpty() && toUser == null) {
            toUser = users?.get(0)
        }

        micUsersAdapter?.setData(users)
        // Tapping a mic user replaces the receiver used by every send path.
        micUsersAdapter?.userClickListener = { _, user ->
            toUser = user
        }

        if (onlyShowToUser) {
            tv_receiver_name.visibility = View.VISIBLE
            tv_profile_card.visibility = View.VISIBLE

            tv_receiver_name.text = toUser?.nickName ?: ""
            // Passes the receiver uid (0 when there is none) to the card callback, then closes the
            // dialog.
            tv_profile_card.onClick {
                //个人卡片
                userCardCallback?.invoke(toUser?.uid ?: 0L)
                dismiss()
            }
            // The follow prompt is set up only when the feature switch is off and the receiver's
            // gender is 1. It observes against the dialog's view lifecycle.
            if (!FeatureSwitch.isEnabled()) {
                toUser?.let { itemHeader ->
                    if (itemHeader.gender == 1) {
                        activity?.let { con ->
                            ServiceHub.AxisServices.getService(IFollowService::class.java)
                                ?.getFollowStatusData(itemHeader.uid, true)
                                ?.observe(viewLifecycleOwner, Observer { isFollowed ->
                                    onFollowStatusChanged(itemHeader, con, isFollowed)
                                })
                        }
                    }
                }
            }

            view_mic_mask.visibility = View.GONE
        } else {
            tv_receiver_name.visibility = View.GONE
            tv_profile_card.visibility = View.GONE
            tv_love_card.visibility = View.GONE
            view_mic_mask.visibility = View.VISIBLE
        }
    }

    /**
     * Each prefs helper does nothing, or reports false, when no context is attached, because
     * requireContext would throw.
     */
    private fun setTipShowTime(time: Long) {
        if (context != null) {
            RevenuePrefs.accessor.putLong(requireContext(), TIP_SHOW_TIME_KEY, time)
        }
    }

    private fun isGiftCountShown(): Boolean {
        if (context != null) {
            var showCount = RevenuePrefs.accessor.getInt(requireContext(), GIFT_SHOW_COUNT_KEY, 0)
            return showCount > 0
        }
        return false
    }

    private fun setGiftShowCount(value: Int) {
        if (context != null) {
            RevenuePrefs.accessor.putInt(requireContext(), GIFT_SHOW_COUNT_KEY, value)
        }
    }

    /**
     * Only a VISIBLE request is filtered. It ends GONE when giftInviteOpen is false or the dialog
     * is inside a live room. With the feature switch on, it also needs maleGiftInviteOpen to be
     * true. A missing config counts as open for the first check but as closed for
     * maleGiftInviteOpen.
     */
    private fun setInviteVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            if ((false == AppConfigV2.getValue(
                            AppConfigKey.INTIMACY,
                            IntimateConfig::class.java
                    )?.giftInviteOpen ?: true) ||
                isFromLiveRoom == true) {
                tv_gift_invite.visibility = View.GONE
            } else {
                if (FeatureSwitch.isEnabled()) {
                    if (AppConfigV2.getValue(AppConfigKey.INTIMACY, IntimateConfig::class.java)?.maleGiftInviteOpen == true) {
                        tv_gift_invite.visibility = View.VISIBLE
                    } else {
                        tv_gift_invite.visibility = View.GONE
                    }
                } else {
                    tv_gift_invite.visibility = View.VISIBLE
                }
            }
        } else {
            tv_gift_invite.visibility = visibility
        }
    }

    /**
     * The adapter and popup are built once and reused, while showChoices or hideChoices is chosen
     * on every open from the current gift type. The popup is placed from the bottom-left at the
     * anchor's screen left, with a y offset of 4/3 of the anchor height plus 9dp; a 48 px anchor
     * gives 64 px plus 9dp. No popup appears if the anchor position cannot be read.
     */
    private fun showCountPopup(v: View) {
        if (countAdapter == null) {
            countAdapter = activity?.let { GiftCountAdapter(it) }
        }
        if (countPopup == null) {
            countListView = LayoutInflater.from(context)?.inflate(R.layout.layout_choose_gift_count, null) as ListView
            countListView?.adapter = countAdapter
            countListView?.let {
                it.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                    onCountItemClick(parent, view, position, id)
                }
            }
            countPopup = PopupWindow(activity)
            countPopup?.contentView = countListView
            // A background drawable is set so outside touches can dismiss the popup on platform
            // versions that require one.
            countPopup?.setBackgroundDrawable(BitmapDrawable())
            countPopup?.isOutsideTouchable = true
            countPopup?.isFocusable = true
            countPopup?.width = DimensUtils.dp2px(120F)
            countPopup?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            countPopup?.setOnDismissListener(::resetCountArrow)
        }
        if (viewModel?.currentGift?.type == 15) {
            countAdapter?.showChoices()
        } else {
            countAdapter?.hideChoices()
        }
        val rect = getViewRect(v) ?: return
        val xOffset = rect.left
        val yOffset = v.height * 4 / 3 + DimensUtils.dp2px(9F)
        countPopup?.showAtLocation(v, Gravity.BOTTOM or Gravity.LEFT, xOffset, yOffset)
        iv_count_arrow?.rotation = 0F
    }

    /**
     * Returns the view's bounds in screen coordinates, or null for a null view or when reading its
     * location throws a NullPointerException.
     */
    private fun getViewRect(v: View?): Rect? {
        if (v == null) {
            return null
        }
        val location = IntArray(2)
        try {
            v.getLocationOnScreen(location)
        } catch (e: NullPointerException) {
            return null
        }
        val r = Rect()
        r.left = location[0]
        r.top = location[1]
        r.right = r.left + v.width
        r.bottom = r.top + v.height
        return r
    }

    /**
     * Gender 0 uses the pink shape with the female icon, 1 the blue shape with the male icon, and
     * any other value the yellow shape with the secret icon.
     */
    private fun updateGiftTypeStyle(gender: Int) {
        val resIds: Pair<Int, Int>
        resIds = when (gender) {
            0 -> Pair(R.drawable.shape_pink_rad_10, R.drawable.ico_female)
            1 -> Pair(R.drawable.shape_blue_rad_8, R.drawable.ico_male)
            else -> Pair(R.drawable.shape_yellow_rad_8, R.drawable.ico_secret)
        }
        ll_select_user?.findViewById<ImageView>(R.id.iv_gender)?.setBackgroundResource(resIds.first)
        ll_select_user?.findViewById<ImageView>(R.id.iv_gender)?.setImageResource(resIds.second)
    }

    /**
     * The enabled state and the text colour change together, so a disabled send button also looks
     * greyed.
     */
    private fun setSendEnabled(enabled: Boolean) {
        if (enabled) {
            tv_send?.isEnabled = true
            tv_send?.setTextColor(
                ContextCompat.getColor(
                    AppContextHolder.appContext,
                    R.color.text_8_ffffff
                )
            )

        } else {
            tv_send?.isEnabled = false
            tv_send?.setTextColor(
                ContextCompat.getColor(
                    AppContextHolder.appContext,
                    R.color.text_44_80ffffff
                )
            )
        }
    }

    /**
     * Enabling resets a type 15 gift's count above 10 back to 1, so 66 becomes 1 while 10 stays.
     * Disabling always forces the count to 1 and greys the picker.
     */
    private fun setSendCountEnabled(enabled: Boolean) {
        if (enabled) {
            var isHalfGiftSurprise = viewModel?.currentGift?.type == 15
            var giftCount = viewModel?.giftCount ?: 0 //当前礼物的选中次数
            if (isHalfGiftSurprise && giftCount > 10) {
                viewModel?.giftCount = 1
                tv_send_count?.run {
                    text = "${viewModel?.giftCount}"
                }
            }
            ll_send_count?.isEnabled = true
            tv_send_count?.setTextColor(
                ContextCompat.getColor(
                    AppContextHolder.appContext,
                    R.color.text_8_ffffff
                )
            )
        } else {
            tv_send_count?.text = "1"
            viewModel?.giftCount = 1
            ll_send_count?.isEnabled = false
            tv_send_count?.setTextColor(
                ContextCompat.getColor(
                    AppContextHolder.appContext,
                    R.color.text_44_80ffffff
                )
            )
        }

    }

    /**
     * Free gifts on non-baggage tabs lock the count to 1. If FreeGiftUtil reports time left,
     * sending is disabled until freeGiftCallback.onFinish. All other gifts enable both controls. A
     * null view model or gift leaves them unchanged.
     */
    private fun updateGiftCountState() {
        viewModel?.let { viewModel ->
            viewModel.currentGift?.let { gift ->
                if (currentTab != 1 && FreeGiftUtil.isFreeGift(gift)) {
                    setSendCountEnabled(false)
                    if (FreeGiftUtil.isLeftFree()) {
                        setSendEnabled(false)
                        FreeGiftUtil.registerCallback(freeGiftCallback)
                        return
                    }
                    setSendEnabled(true)
                    return
                }
                setSendCountEnabled(true)
                setSendEnabled(true)
            }
        }
    }

    /**
     * Requires an attached activity; the URL is parsed and opened with an ACTION_VIEW intent.
     */
    private fun openGiftRecord(recordUrl: String) {
        val activity = activity ?: return
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(recordUrl)))
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * User lists that arrive after the window has closed are only logged, not applied.
     */
    private fun observeChannelUsers(window: UserSelectWindow) {
        revenueCallback?.observerCacheChannelUsers(this) { list ->
            if (!window.isShowing) {
                LogUtil.error(TAG, "observerCacheChannelUsers() not showing")
            } else {
                window.initData(list)
            }
        }
    }

    /**
     * Uses the receiver's uid, or 0 when there is no receiver, together with the guard tab flag.
     */
    private fun updateDescriptionFloat(giftInfo: GiftInfo?) {
        desc_float_view.updateData(toUser?.uid ?: 0L, giftInfo, showGuardGiftTab)
    }

    /**
     * Index 2 exists only when the guard page was built, which makes three fragments.
     */
    private fun selectGuardTab() {
        if (fragments.size >= 3) {
            vp_gift_pop?.setCurrentItem(2)
        }
    }

    private fun setTargetTab() {
        // The range was already checked in initGiftPages; a null value would select page 0.
        vp_gift_pop?.setCurrentItem(targetTabIndex ?: 0)
    }

    /** 礼物来源渠道的打点值 */
    private fun getChannelType(): String {
        return when (giftChannelId) {
            2012 -> "1"
            2015 -> "2"
            2016 -> "3"
            else -> ""
        }
    }

    /**
     * Delivered through Sly between onCreate and onDestroy. It closes with state loss allowed, so
     * it does not throw after the host has saved its state.
     */
    @MessageBinding
    fun onEvent(event: CloseGiftDialogEvent) {
        dismissAllowingStateLoss()
    }
}
