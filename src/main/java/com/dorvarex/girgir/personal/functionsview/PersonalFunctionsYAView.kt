/*
 * Builds a profile functions panel by inflating a fixed layout and deciding, row by row, whether
 * each entry is shown and what a tap on it does. The constructor sets up entries that depend only
 * on remote config or the channel. `upDataUserInfo` later re-evaluates the rank, task center,
 * partner and topic rows against the user record and the config read at that moment. Config values
 * come from `AppConfigV2` and services from `AxisServices`, both looked up at each call. Most taps
 * open a web page on the current activity and then send a hiido event. Several interface callbacks
 * have empty bodies, so calling them changes nothing on screen.
 */
package com.dorvarex.girgir.personal.functionsview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.axis.AxisServices
import log.LogUtil
import app.url.UrlConfig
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
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.gone
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.visible
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.framework.widget.onSingleClick
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.config.IMTopicLimitConfig
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.activity.InformationVerifyActivity
import com.dorvarex.girgir.personal.activity.SettingActivity
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.webview.api.IWebViewService
import FeatureSwitch.ChannelServiceImpl
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PersonalFunctionsYAView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs),
    IPersonalFunctionsView {

    /**
     * The listener is neither stored nor invoked, so a caller waiting on it receives no callback
     * from this view.
     */
    override fun switchShowIndex(listen: (Boolean) -> Unit) {
    }

    override fun upDataCusRed(notice: Notice.CustomerServerRedDotTipsUniCast) {
    }

    /**
     * Each of these four steps reads its own inputs at call time, so repeated calls with the same
     * user can still change visibility if config has changed. The task center step ignores `user`
     * and uses `IUserService`'s current user instead.
     */
    override fun upDataUserInfo(user: GirgirUser.UserInfo) {
        initRankEntry(user)
        updateTaskCenterEntry()
        updatePartnerEntry()
        updateTopicEntry(user)
    }

    override fun upDataTaskData(hasData: Boolean) {
    }

    /**
     * Only visibility changes here; the click handler for this row was attached once in `init`.
     */
    override fun upDataCreateLiveRoom(resp: GirgirLiveplay.QueryOpenLiveEntranceResp) {
        findViewById<LinearLayout>(R.id.ll_create_live_room)?.apply {
            visibility = if (resp.show) View.VISIBLE else View.GONE
        }
    }

    override fun upDataDashboard(item: PersonTabConfig.JumpItem) {
    }

    override fun upDataGuild(item: PersonTabConfig.JumpItem) {
    }

    override fun upDataShowIndex(show: Boolean) {
    }

    /**
     * `attachToRoot` is `true`, so the layout becomes a child of this `FrameLayout`; every
     * `findViewById` below depends on this inflate happening first.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_profile_function_ya, this, true)

        val hiido = AxisServices.get(IHiido::class.java)
        // A null hiido service also gives a null channel, which differs from the literal, so the
        // invite row is still set up. For the matching channel, the row keeps its layout-default
        // visibility and gets no click handler.
        if (hiido?.channel != "kuaishouss") {
            initInviteEntry()
        }
        initGuardianEntry()
        initCreateLiveRoomEntry()
        initFamilyEntry()
        initMallEntry()
        initInfoVerifyEntry()
        initFeedbackEntry()
        initCustomerServiceEntry()
        initSettingEntry()
    }

    private fun updateTopicEntry(info: GirgirUser.UserInfo) {
        val config = AppConfigV2.getValue(AppConfigKey.IM_TOPIC_LIMIT_CONFIG, IMTopicLimitConfig::class.java)
        // A missing config counts as `false`, so the topic row then depends only on the partner
        // flag.
        val shouldShowTopic = config?.let { it.showStrikeUpTopic } ?: false
        // For example, `gender` 0 with `partner` false and the config flag false gives `GONE`. A
        // non-zero gender always gives `GONE`.
        if (info.gender == 0 && (info.partner || shouldShowTopic)) {
            findViewById<LinearLayout>(R.id.ll_topic).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_topic).visibility = View.GONE
        }
        // The listener is attached even when the row is hidden. Each call replaces the previous
        // listener.
        findViewById<LinearLayout>(R.id.ll_topic).setOnClickListener {
            openTopicPage(this)
        }

    }

    private fun updatePartnerEntry() {
        val partnerConfig = AppConfigV2.getValue(AppConfigKey.PARTNER_CONFIG, PartnerConfig::class.java)
        // All three conditions must hold. The URL opened on tap comes from the `partnerConfig`
        // instance read during this call.
        if (partnerConfig != null && partnerConfig.showEnter && !ChannelServiceImpl.isRestricted()) {
            findViewById<LinearLayout>(R.id.ll_partner_apply).onClick {
                AppManager.getCurrentActivity()?.let {
                    AxisServices.get(IWebViewService::class.java)?.openWebView(it, partnerConfig.partnerApplyUrl)
                }
            }
            findViewById<LinearLayout>(R.id.ll_partner_apply).visible()
        } else {
            findViewById<LinearLayout>(R.id.ll_partner_apply).gone()
        }
    }

    /**
     * 更新任务中心的入口
     */
    private fun updateTaskCenterEntry() {
        val config = AppConfigV2.getValue(AppConfigKey.PERSON_TAB_CONFIG, PersonTabConfig::class.java)
        // If the config, its task center item, or the current user is null, nothing is changed,
        // and the row keeps whatever visibility it had before.
        config?.taskCenterItem?.let { taskCenterItem ->
            LogUtil.info("PersonalFragment", "task center item url = ${taskCenterItem.jumpUrl}")
            AxisServices.get(IUserService::class.java)?.getCurrentUserInfo()?.let {
                if (!TextUtils.isEmpty(taskCenterItem.jumpUrl)) {
                    // 控制show or hide
                    findViewById<LinearLayout>(R.id.ll_task_center).visibility = if (it.gender == 1) {
                        if (taskCenterItem.isMaleShow) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    } else {
                        if (taskCenterItem.isFemaleShow) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                    findViewById<LinearLayout>(R.id.ll_task_center).onSingleClick {
                        AxisServices.get(IHiido::class.java)?.sendEvent("20205", "0003", "1")
                        AppManager.getCurrentActivity()?.let { activity ->
                            AxisServices.get(IWebViewService::class.java)?.openWebView(activity, taskCenterItem.jumpUrl)
                        }
                        AxisServices.get(IHiido::class.java)?.sendEvent("56005", "0008", "1  ")
                        // The ad preload runs in `GlobalScope`, so it is not cancelled when this
                        // view detaches.
                        GlobalScope.launch { CSJMangerHolder.preloadAd() }
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ll_task_center).visibility = View.GONE
                }
            }
        }
    }

    private fun initInviteEntry() {
        val inviteFriendsConfig = AppConfigV2.getValue(AppConfigKey.INVITE_FRIENDS_TO_MAKE_MONEY,
            InviteFriendsConfig::class.java)
        // A null config and a false `showInviteFriendsButton` both hide the row. The click handler
        // below is attached either way.
        if (inviteFriendsConfig == null) {
            findViewById<LinearLayout>(R.id.ll_invite_friends)?.visibility = View.GONE
        } else {
            if (inviteFriendsConfig.showInviteFriendsButton) {
                findViewById<LinearLayout>(R.id.ll_invite_friends)?.visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_invite_friends)?.visibility = View.GONE
            }
        }
        findViewById<LinearLayout>(R.id.ll_invite_friends)?.onSingleClick {
            AppManager.getCurrentActivity()?.let {
                // The invite URL is built when the row is tapped, not when the view is set up.
                AxisServices.get(IWebViewService::class.java)?.openWebView(it, UrlConfig.buildInviteFriendsUrl())
            }
            AxisServices.get(IHiido::class.java)?.sendEvent("30301", "0002", "")
        }
    }

    private fun initFamilyEntry() {
        val config = AppConfigV2.getValue(AppConfigKey.PERSON_TAB_CONFIG, PersonTabConfig::class.java)
        // The elvis branch runs when the config or `familyItem` is null. The `let` block itself
        // returns a non-null value on both of its paths.
        config?.familyItem?.let { item ->
            if (!TextUtils.isEmpty(item.jumpUrl)) {
                // The URL is captured once at construction, so later config changes do not reach
                // this handler.
                val jumpUrl = item.jumpUrl
                findViewById<LinearLayout>(R.id.ll_family).apply {
                    visibility = View.VISIBLE
                    onSingleClick {
                        AppManager.getCurrentActivity()?.let {
                            AxisServices.get(IWebViewService::class.java)?.openWebView(it, jumpUrl)
                        }
                    }
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_family).visibility = View.GONE
            }
        } ?: let {
            findViewById<LinearLayout>(R.id.ll_family).visibility = View.GONE
        }
    }

    private fun initMallEntry() {
        val config = AppConfigV2.getValue(AppConfigKey.PERSON_TAB_CONFIG, PersonTabConfig::class.java)
        // Visibility follows the same rules as the family row: a missing item or an empty
        // `jumpUrl` hides it, and the URL is fixed at construction.
        config?.mallItem?.let { item ->
            if (!TextUtils.isEmpty(item.jumpUrl)) {
                val jumpUrl = item.jumpUrl
                findViewById<LinearLayout>(R.id.ll_mall).apply {
                    visibility = View.VISIBLE
                    onSingleClick {
                        AppManager.getCurrentActivity()?.let { act ->
                            AxisServices.get(IWebViewService::class.java)?.openWebView(act, jumpUrl)
                        }
                        AxisServices.get(IHiido::class.java)?.sendEvent("20201", "0001", "14")
                    }
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_mall).visibility = View.GONE
            }
        } ?: let {
            findViewById<LinearLayout>(R.id.ll_mall).visibility = View.GONE
        }
    }

    private fun initRankEntry(info: GirgirUser.UserInfo) {
        // The boolean switch is checked first; when it is off, the user fields are not examined.
        if (!AppConfigV2.getBoolean(AppConfigKey.IM_RANK_URL_SHOW)) {
            findViewById<LinearLayout>(R.id.ll_rank).visibility = View.GONE
            return
        }

        // All three conditions are needed. For example, `gender` 0 with `userType` 2 hides the row
        // even when the URL is set. The URL is read again inside `openRankPage` when the row is
        // tapped.
        if (info.gender == 0 && arrayOf(4, 1).contains(info.userType) && AppConfigV2.getString(AppConfigKey.IM_RANK_URL).length > 0) {
            findViewById<LinearLayout>(R.id.ll_rank).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_rank).setOnClickListener {
                openRankPage(it)
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_rank).visibility = View.GONE
        }
    }

    private fun initGuardianEntry() {
        val showMyGuardian = AppConfigV2.getBoolean(AppConfigKey.PERSONAL_MY_GUARDIAN)
        // The row is shown only when the config boolean is true.
        findViewById<LinearLayout>(R.id.ll_my_guardian)?.visibility = if (showMyGuardian) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_my_guardian)?.onClick {
            AxisServices.get(IHiido::class.java)?.sendEvent("516013", "0022")
            // The guard list opens with this view's context, not with `AppManager`'s current
            // activity.
            this.context?.let { context ->
                AxisServices.get(IIMChatService::class.java)?.gotoGuardListPage(context)
            }
        }
    }

    private fun initInfoVerifyEntry() {
        // This row is always wired up, and its visibility is left as the layout defines it.
        findViewById<LinearLayout>(R.id.ll_info_verify_entry).onClick {
            InformationVerifyActivity.start(this.context)
        }
    }

    private fun initCreateLiveRoomEntry() {
        findViewById<LinearLayout>(R.id.ll_create_live_room)?.onSingleClick {
            LogUtil.info("PersonalFragment", "ll_create_live_room click")
            // When a room is already joined, one of two toasts is shown and the live room is not
            // started; a 1v1 session gets its own message.
            if (AxisServices.get(IVideoChatService::class.java)?.hasJoinRoom().isTrue) {
                if (AxisServices.get(IVideoChatService::class.java)?.isIn1v1Function().isTrue) {
                    ToastUtils.showShortToast("正在通话中，暂无法开播")
                } else {
                    ToastUtils.showToastRes(R.string.in_room_click_start_live)
                }
                return@onSingleClick
            }
            // Reached only when `hasJoinRoom()` is not true.
            AxisServices.get(IMediaCenter::class.java)?.startLiveRoom(this.context, "-1")
        }
    }

    private fun initSettingEntry() {
        // The settings, feedback and customer service rows are wired up unconditionally and keep
        // their layout-default visibility.
        findViewById<LinearLayout>(R.id.ll_setting).onSingleClick {
            AxisServices.get(IHiido::class.java)?.sendEvent("20201", "0001", "10")
            AppManager.getCurrentActivity()?.let {
                SettingActivity.start(it)
            }
        }
    }

    private fun initFeedbackEntry() {
        findViewById<LinearLayout>(R.id.ll_feedback).onSingleClick {
            AppManager.getCurrentActivity()?.let {
                // The feedback page opens on the current activity; nothing happens if there is
                // none, but the event below is still sent.
                AxisServices.get(IFeedbackLogService::class.java)?.toFeedback(it, 0)
            }
            AxisServices.get(IHiido::class.java)?.sendEvent("20201", "0001", "9")
        }
    }

    private fun initCustomerServiceEntry() {
        findViewById<LinearLayout>(R.id.ll_customer_service).onSingleClick {
            AppManager.getCurrentActivity()?.let {
                AxisServices.get(IFeedbackLogService::class.java)?.toKefu(it)
            }
            // The hiido event is sent whether or not an activity was available for the customer
            // service page.
            AxisServices.get(IHiido::class.java)?.sendEvent("20201", "0001", "20")
        }
    }

    /**
     * These two functions live in the companion object, so other code can trigger the same
     * navigation and event without holding an instance of this view.
     */
    companion object {
        /**
         * 话题入口点击事件
         */
        fun openTopicPage(view: View) {
            // The topic page is started from the passed view's context.
            AxisServices.get(IIMChatService::class.java)?.startTopicActivity(view.context, 2, 1)
            AxisServices.get(IHiido::class.java)?.sendEvent("30301", "0005", "")
        }

        fun openRankPage(view: View){
            // The `view` argument is not used; the page opens on `AppManager`'s current activity,
            // with the rank URL read from config at tap time.
            AppManager.getCurrentActivity()?.let {
                AxisServices.get(IWebViewService::class.java)?.openWebView(it, AppConfigV2.getString(AppConfigKey.IM_RANK_URL))
            }
            AxisServices.get(IHiido::class.java)?.sendEvent("30201", "0010")
        }
    }

}
