/*
 * Inflates the personal page's function list and sets each entry's visibility and click action
 * from app config, build flavor, channel and the current user. The init block sets up entries that
 * need no user data. Rank, task center, partner, topic and show-index are set up only when the
 * IPersonalFunctionsView caller calls upDataUserInfo. The other overrides apply pushed state: the
 * customer-service red dot, task tips, the live-room entrance, dashboard, guild and the show-index
 * switch. Most clicks open a web view in AppManager.notDestroyedTopFragmentActivity and send an
 * IHiido event, and isUpdatingShowIndex keeps pushed switch states apart from user toggles.
 */
package com.dorvarex.girgir.personal.functionsview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.duowan.voice.videochat.api.IMediaCenter
import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.svc.notice.nano.Notice
import com.dorvarex.girgir.ad.CSJMangerHolder
import com.dorvarex.girgir.commonresource.bean.InviteFriendsConfig
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.appconfig.bean.PartnerConfig
import com.dorvarex.girgir.framework.appconfig.bean.PersonTabConfig
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.gone
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.setMarginEnd
import com.dorvarex.girgir.framework.util.setMarginStart
import com.dorvarex.girgir.framework.util.visible
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.framework.widget.onClickSafe
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.activity.InformationVerifyActivity
import com.dorvarex.girgir.personal.activity.SettingActivity
import com.dorvarex.girgir.personal.customerservice.CustomerService
import com.dorvarex.girgir.personal.dialog.CloseShowIndexTipsDialog
import com.dorvarex.girgir.personal.dialog.PayChatShowIndexDialog
import com.dorvarex.girgir.personal.widget.TaskEntranceTipView
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.taskcenter.api.ItaskCenter
import com.dorvarex.girgir.webview.api.IWebViewService
import app.axis.AxisServices
import log.LogUtil
import app.url.UrlConfig
import FeatureSwitch.ChannelServiceImpl
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PersonalFunctionsNormalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), IPersonalFunctionsView {

    /**
     * Inflation must run first because every init method finds its rows with findViewById in the
     * inflated layout. When the IHiido channel is "kuaishouss", initInvite is skipped, so the
     * invite row keeps its layout-default visibility and gets no click listener. A missing IHiido
     * service gives a null channel, which is not equal to that string, so the invite row is still
     * set up.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_profile_function, this, true)
        applyFunctionsStyle()
        if (AxisServices.getService(IHiido::class.java)?.channel!="kuaishouss") {
            initInvite()
        }
        initGuardian()
        initCreateLiveRoom()
        initFamily()
        initPayLevel()
        initFindYouMallItem()
        initInfoVerifyEntry()
        initFreeBack()
        initCustomerService()
        initSetting()
    }

    /**
     * Set by switchShowIndex and called only with true, when the user turns the switch on. While
     * it is null, turning the switch on only changes the switch itself.
     */
    private var showIndexListen: ((Boolean) -> Unit)? = null

    /**
     * True only while upDataShowIndex sets the switch, so onShowIndexCheckedChanged can skip that
     * change.
     */
    private var isUpdatingShowIndex = false

    /**
     * Visibility follows the PERSONAL_MY_GUARDIAN flag, but the click listener is attached in both
     * cases.
     */
    private fun initGuardian() {
        val isShowMyGuardItem = AppConfigV2.getBoolean(AppConfigKey.PERSONAL_MY_GUARDIAN)
        findViewById<LinearLayout>(R.id.ll_my_guardian)?.visibility = when (isShowMyGuardItem) {
            true -> View.VISIBLE
            false -> View.GONE
        }
        findViewById<LinearLayout>(R.id.ll_my_guardian)?.onClick {
            AxisServices.getService(IHiido::class.java)?.sendEvent("516013", "0022")
            context?.let { AxisServices.getService(IIMChatService::class.java)?.gotoGuardListPage(it) }
        }
    }

    /**
     * Runs on every upDataUserInfo call and re-reads PARTNER_CONFIG each time. The row is shown
     * only when the config exists, showEnter is true and ChannelServiceImpl is not enabled. The
     * click opens the partnerApplyUrl captured in that call.
     */
    private fun initPartnerItem() {
        val partnerConfig = AppConfigV2.getValue(AppConfigKey.PARTNER_CONFIG, PartnerConfig::class.java)
        if (partnerConfig != null && partnerConfig.showEnter && !ChannelServiceImpl.isEnabled()) {
            findViewById<LinearLayout>(R.id.ll_partner_apply)!!.onClick {
                AppManager.notDestroyedTopFragmentActivity?.let {
                    AxisServices.getService(IWebViewService::class.java)?.openWebView(it, partnerConfig.partnerApplyUrl)
                }
            }

            findViewById<LinearLayout>(R.id.ll_partner_apply).visible()
        } else {
            findViewById<LinearLayout>(R.id.ll_partner_apply).gone()
        }

    }

    /**
     * Only the "tcduiai" and "aixiangyu" flavors get 15dp start and end margins, and "aixiangyu"
     * also gets the bottom-rounded white background. Every other flavor keeps the layout as
     * inflated.
     */
    private fun applyFunctionsStyle() {
        val flavor = AppManager.flavor
        if (flavor == "tcduiai") {
            findViewById<LinearLayout>(R.id.ll_functions).setMarginStart(ScreenUtils.dp2px(15f))
            findViewById<LinearLayout>(R.id.ll_functions).setMarginEnd(ScreenUtils.dp2px(15f))
        } else if (flavor == "aixiangyu") {
            findViewById<LinearLayout>(R.id.ll_functions)!!.setBackgroundResource(R.drawable.shape_white_rad_bottom_12)
            findViewById<LinearLayout>(R.id.ll_functions).setMarginStart(ScreenUtils.dp2px(15f))
            findViewById<LinearLayout>(R.id.ll_functions).setMarginEnd(ScreenUtils.dp2px(15f))
        }
    }

    /**
     * The row is visible only when the config exists and showInviteFriendsButton is true, and its
     * title and tips then come from the config. The click listener is attached even when the row
     * is hidden, and the invite URL is built at click time.
     */
    private fun initInvite() {

        val config = AppConfigV2.getValue(AppConfigKey.INVITE_FRIENDS_TO_MAKE_MONEY, InviteFriendsConfig::class.java)
        if (config == null) {
            findViewById<LinearLayout>(R.id.ll_invite_friends)?.visibility = View.GONE
        }else {
            if (config.showInviteFriendsButton) {
                findViewById<LinearLayout>(R.id.ll_invite_friends)?.visibility = View.VISIBLE

                findViewById<TextView>(R.id.tv_invite_friend)?.text = config.inviteFriendsText
                findViewById<TextView>(R.id.tv_invite_friend_tips)?.text = config.inviteFriendsTips
            }else{
                findViewById<LinearLayout>(R.id.ll_invite_friends)?.visibility = View.GONE
            }
        }

        findViewById<LinearLayout>(R.id.ll_invite_friends)?.onClickSafe {
            AppManager.notDestroyedTopFragmentActivity?.let { activity ->
                    AxisServices.getService(IWebViewService::class.java)?.openWebView(activity, UrlConfig.buildInviteFriendsUrl())
            }
            AxisServices.getService(IHiido::class.java)?.sendEvent("30301", "0002", "")
        }
    }

    /**
     * The row shows only for gender 0 with userType 4. Each upDataUserInfo call sets a new
     * checked-change listener, which replaces the previous one because a Switch holds a single
     * listener.
     */
    private fun initShowIndex(it: GirgirUser.UserInfo) {
        if (it.gender == 0 && it.userType == 4) {
            findViewById<ConstraintLayout>(R.id.ll_show_index)?.visibility = View.VISIBLE
        }else{
            findViewById<ConstraintLayout>(R.id.ll_show_index)?.visibility = View.GONE
        }
        findViewById<ImageView>(R.id.show_index_explain)?.onClickSafe {
            PayChatShowIndexDialog.show(context)
        }
        findViewById<Switch>(R.id.show_index_switch)?.setOnCheckedChangeListener { buttonView, isChecked ->
            onShowIndexCheckedChanged(buttonView, isChecked)
        }

    }

    /**
     * A missing familyItem or jumpUrl becomes "", so the row is hidden. The ?: run branch runs
     * only when the config itself is null, because apply returns its non-null receiver.
     */
    private fun initFamily() {
        val personalBean = AppConfigV2.getValue(AppConfigKey.PERSON_TAB_CONFIG, PersonTabConfig::class.java)
        personalBean?.apply {
            val jumpUrl = this.familyItem?.jumpUrl ?:""
            if (!TextUtils.isEmpty(jumpUrl)) {
                findViewById<LinearLayout>(R.id.ll_family)!!.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_family)!!.onClickSafe {
                    AppManager.notDestroyedTopFragmentActivity?.let {
                        AxisServices.getService(IWebViewService::class.java)?.openWebView(it, jumpUrl)
                    }
                }

            }else {
                findViewById<LinearLayout>(R.id.ll_family)!!.visibility = View.GONE
            }
        } ?: run {
            findViewById<LinearLayout>(R.id.ll_family)!!.visibility = View.GONE
        }
    }

    /**
     * TextUtils.isEmpty treats a null jumpUrl like an empty one, so either hides the dashboard
     * row.
     */
    private fun initDataDashboard(item: PersonTabConfig.JumpItem) {
        if (!TextUtils.isEmpty(item.jumpUrl)) {
            findViewById<LinearLayout>(R.id.ll_my_dashboard)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_my_dashboard)?.onClickSafe {
                AppManager.notDestroyedTopFragmentActivity?.let {
                    AxisServices.getService(IWebViewService::class.java)?.openWebView(it, item.jumpUrl)                }
            }
        }else {
            findViewById<LinearLayout>(R.id.ll_my_dashboard)?.visibility = View.GONE
        }
    }

    /**
     * The IM_RANK_URL_SHOW switch is checked first and hides the row on its own. Otherwise the row
     * needs gender 0, a userType of 4 or 1, and a non-empty IM_RANK_URL. For example, gender 0
     * with userType 1 and a URL set makes it visible, while userType 2 hides it.
     */
    private fun initRank(it: GirgirUser.UserInfo) {
        if (!AppConfigV2.getBoolean(AppConfigKey.IM_RANK_URL_SHOW)) {
            findViewById<LinearLayout>(R.id.ll_rank)!!.visibility = View.GONE
            return
        }
        when {
            it.gender == 0 && arrayOf(4, 1).contains(it.userType)
                    && AppConfigV2.getString2(AppConfigKey.IM_RANK_URL).isNullOrEmpty().not() -> {
                findViewById<LinearLayout>(R.id.ll_rank)!!.visibility = View.VISIBLE
                // Inside the listener, it is the clicked View and shadows the user parameter.
                // onRankClick re-reads the URL at click time.
                findViewById<LinearLayout>(R.id.ll_rank)!!.setOnClickListener { onRankClick(it) }
            }
            else -> {
                findViewById<LinearLayout>(R.id.ll_rank)!!.visibility = View.GONE
            }
        }
    }

    /**
     * If taskCenterItem is null or the current user is null, the task-center row is left as it
     * was. Gender 1 follows isMaleShow, and any other gender follows isFemaleShow. Visibility is
     * set only when the jump URL is non-empty.
     */
    private fun initTaskCenterItem() {
        //任务中心
        val personalBean = AppConfigV2.getValue(AppConfigKey.PERSON_TAB_CONFIG, PersonTabConfig::class.java)
        personalBean?.apply {
            val taskCenterItem = this.taskCenterItem
            if (taskCenterItem!=null) {
                LogUtil.info("PersonalFragment", "task center item url = ${taskCenterItem?.jumpUrl}")
                val taskCenterJumpUrl = taskCenterItem?.jumpUrl

                AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.apply {
                    if (!TextUtils.isEmpty(taskCenterJumpUrl)) {
                        if (this.gender == 1) {
                            findViewById<LinearLayout>(R.id.ll_task_center)!!.visibility = if (taskCenterItem?.isMaleShow == true) View.VISIBLE else View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_task_center)!!.visibility = if (taskCenterItem?.isFemaleShow == true) View.VISIBLE else View.GONE
                        }
                        findViewById<LinearLayout>(R.id.ll_task_center)!!.onClickSafe {
                            AxisServices.getService(IHiido::class.java)?.sendEvent("20205", "0003", "1")
                            AppManager.notDestroyedTopFragmentActivity?.let {
                                AxisServices.getService(IWebViewService::class.java)?.openWebView(it, taskCenterItem.jumpUrl)
                            }
                            AxisServices.getService(IHiido::class.java)?.sendEvent("56005", "0008", "1  ")
                            // The ad request runs on GlobalScope, so it continues after the click
                            // handler returns and is not bound to this view's lifetime.
                            GlobalScope.launch {
                                CSJMangerHolder.requestAd()
                            }
                        }

                    } else {
                        findViewById<LinearLayout>(R.id.ll_task_center)!!.visibility = View.GONE
                    }
                }
            }

        }
    }

    /**
     * Same rule as the dashboard row, except that the click sends an event before the web view
     * opens.
     */
    private fun initGuild(item: PersonTabConfig.JumpItem) {
        if (!TextUtils.isEmpty(item.jumpUrl)) {
            findViewById<LinearLayout>(R.id.ll_guild)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_guild)?.onClickSafe {
                AxisServices.getService(IHiido::class.java)?.sendEvent("30301", "0003")
                AppManager.notDestroyedTopFragmentActivity?.let {
                    AxisServices.getService(IWebViewService::class.java)?.openWebView(it, item.jumpUrl)
                }
            }
        }else {
            findViewById<LinearLayout>(R.id.ll_guild)?.visibility = View.GONE
        }
    }

    /**
     * Only gender 1 with MALE_SHOW_GREETING_TEMPLATE off hides the row here. Any other user leaves
     * its visibility unchanged, and the click listener is attached in every case.
     */
    private fun initTopic(it: GirgirUser.UserInfo) {
        if (it.gender == 1 && !AppConfigV2.getBoolean(AppConfigKey.MALE_SHOW_GREETING_TEMPLATE)) {
            findViewById<LinearLayout>(R.id.ll_topic)!!.visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.ll_topic)!!.setOnClickListener { onTopicClick(it) }
    }

    /**
     * Uses the same null and empty handling as initFamily, but reads mallItem and sends an event
     * after opening the page.
     */
    private fun initFindYouMallItem() {
        val personalBean = AppConfigV2.getValue(AppConfigKey.PERSON_TAB_CONFIG, PersonTabConfig::class.java)
        personalBean?.apply {
            val jumpUrl = this.mallItem?.jumpUrl ?:""
            if (!TextUtils.isEmpty(jumpUrl)) {
                findViewById<LinearLayout>(R.id.ll_mall)!!.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_mall)!!.onClickSafe {
                    AppManager.notDestroyedTopFragmentActivity?.let {
                        AxisServices.getService(IWebViewService::class.java)?.openWebView(it, jumpUrl)
                    }

                    AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "14")
                }

            }else {
                findViewById<LinearLayout>(R.id.ll_mall)!!.visibility = View.GONE
            }
        } ?: run {
            findViewById<LinearLayout>(R.id.ll_mall)!!.visibility = View.GONE
        }

    }

    /**
     * Each call replaces the stored callback, and there is no way to clear it back to null.
     */
    override fun switchShowIndex(listen: (Boolean) -> Unit) {
        showIndexListen = listen
    }

    /**
     * CustomerService.isRedDotVisible decides whether the dot shows, and when it does, the dot's
     * text is the notice's redDotNum.
     */
    override fun upDataCusRed(notice: Notice.CustomerServerRedDotTipsUniCast) {
        if (CustomerService.isRedDotVisible(notice)) {
            findViewById<TextView>(R.id.cs_red_dot)?.visible()
            findViewById<TextView>(R.id.cs_red_dot)?.text = notice.redDotNum.toString()
        }else{
            findViewById<TextView>(R.id.cs_red_dot)?.gone()
        }
    }

    /**
     * When show is true, the tip view gets the task-center entrance texts, which are null if
     * ItaskCenter is unavailable. When show is false, it is given null.
     */
    override fun upDataTaskData(show: Boolean) {
        if (show) {
            findViewById<TaskEntranceTipView>(R.id.ttv_task)!!.initTaskData(AxisServices.getService(ItaskCenter::class.java)?.getShowTaskEntranceTexts())
        }else {
            findViewById<TaskEntranceTipView>(R.id.ttv_task)!!.initTaskData(null)
        }
    }

    /**
     * This sets only visibility. The click handler comes from initCreateLiveRoom in init.
     */
    override fun upDataCreateLiveRoom(resp: GirgirLiveplay.QueryOpenLiveEntranceResp) {
        findViewById<LinearLayout>(R.id.ll_create_live_room)?.visibility = if (resp.show) View.VISIBLE else View.GONE
    }

    override fun upDataDashboard(item: PersonTabConfig.JumpItem) {
        initDataDashboard(item)
    }

    override fun upDataGuild(item: PersonTabConfig.JumpItem) {
        initGuild(item)
    }

    /**
     * The caller calls this with the user, and each call re-reads config and re-attaches listeners
     * for these five entries.
     */
    override fun upDataUserInfo(user: GirgirUser.UserInfo) {
        initRank(user)
        initTaskCenterItem()
        initPartnerItem()
        initTopic(user)
        initShowIndex(user)

    }

    /**
     * Setting isChecked here is ignored by onShowIndexCheckedChanged, so a pushed state opens no
     * CloseShowIndexTipsDialog and does not call showIndexListen.
     */
    override fun upDataShowIndex(s: Boolean) {
        // With the flag raised, the checked-change callback returns at once, so a pushed state
        // neither opens the close dialog nor reaches showIndexListen.
        isUpdatingShowIndex = true
        try {
            findViewById<Switch>(R.id.show_index_switch)?.isChecked = s
        } finally {
            // finally lowers the flag even if setting the switch throws, so later user toggles are
            // still handled.
            isUpdatingShowIndex = false
        }

    }

    private fun onTopicClick(it: View?) {
        AxisServices.getService(IIMChatService::class.java)?.startTopicActivity(context, 2, 1)
        AxisServices.getService(IHiido::class.java)?.sendEvent("30301", "0005", "")
    }

    /**
     * A user turning the switch off gets CloseShowIndexTipsDialog and showIndexListen is not
     * called. Turning it on calls showIndexListen with true.
     */
    private fun onShowIndexCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isUpdatingShowIndex) return
        if (!isChecked) {
            CloseShowIndexTipsDialog.show(context)
        }else {
            showIndexListen?.invoke(true)
        }
    }

    /**
     * The rank URL is read from config at click time, so config changes after initRank take
     * effect.
     */
    private fun onRankClick(it: View?) {
        AppManager.notDestroyedTopFragmentActivity?.let {
            AxisServices.getService(IWebViewService::class.java)?.openWebView(it,
                    AppConfigV2.getString2(AppConfigKey.IM_RANK_URL))
        }
        AxisServices.getService(IHiido::class.java)?.sendEvent("30201", "0010")
    }

    /**
     * Attached unconditionally in init, and the pay-level URL is built on each click.
     */
    private fun initPayLevel() {
        findViewById<LinearLayout>(R.id.ll_pay_level)!!.onClickSafe {
            AppManager.notDestroyedTopFragmentActivity?.let {
                AxisServices.getService(IWebViewService::class.java)?.openWebView(it, UrlConfig.buildPayLevelUrl())
            }
            AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "13")
        }
    }

    /**
     * The event is sent even when there is no top activity to open feedback in.
     */
    private fun initFreeBack() {
        findViewById<LinearLayout>(R.id.ll_feedback)!!.onClickSafe {
            AppManager.notDestroyedTopFragmentActivity?.let { activity ->
                AxisServices.getService(IFeedbackLogService::class.java)?.toFeedback(activity,0)
            }
            AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "9")
        }
    }

    /**
     * The row is a ConstraintLayout and holds the cs_red_dot updated by upDataCusRed.
     */
    private fun initCustomerService() {
        findViewById<ConstraintLayout>(R.id.ll_customer_service)!!.onClickSafe {
            AppManager.notDestroyedTopFragmentActivity?.let { activity ->
                AxisServices.getService(IFeedbackLogService::class.java)?.toKefu(activity)
            }
            AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "20")
        }
    }

    /**
     * The event is sent before navigation, so it is recorded even when no top activity is
     * available.
     */
    private fun initSetting() {
        findViewById<LinearLayout>(R.id.ll_setting)!!.onClickSafe {
            AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "10")
            AppManager.notDestroyedTopFragmentActivity?.let {
                SettingActivity.start(it)
            }
        }
    }

    /**
     * This starts the activity with the view's own context, not notDestroyedTopFragmentActivity
     * like the other entries.
     */
    private fun initInfoVerifyEntry() {
        findViewById<LinearLayout>(R.id.ll_info_verify_entry)!!.onClick {
            InformationVerifyActivity.start(context)
        }
    }

    /**
     * When hasJoinRoom reports true, no room is entered and a toast is shown instead, and
     * isIn1v1Function picks which message. Otherwise IMediaCenter.enterRoom is called with the tab
     * value "-1".
     */
    private fun initCreateLiveRoom() {
        findViewById<LinearLayout?>(R.id.ll_create_live_room)?.onClickSafe {
            LogUtil.info("PersonalFragment", "ll_create_live_room click")
            if (AxisServices.getService(IVideoChatService::class.java)?.hasJoinRoom().isTrue()) {
                val isInVoiceChatRoom = AxisServices.getService(IVideoChatService::class.java)?.isIn1v1Function().isTrue()
                if (isInVoiceChatRoom) {
                    ToastUtils.showShortToast("正在通话中，暂无法开播")
                } else {
                    ToastUtils.showToastRes(R.string.in_room_click_start_live)
                }
            } else {
                val tab = "-1"
                AxisServices.getService(IMediaCenter::class.java)?.enterRoom(context, tab)
            }
        }
    }



}
