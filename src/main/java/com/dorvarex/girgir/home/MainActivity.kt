/*
 * Runs the home screen: a ViewPager of tab fragments tied to a TabLayout whose custom tab views
 * show an icon, a label, unread badges and an avatar. onCreate starts the privacy service, starts
 * auto-login when no session exists and builds the tabs in initView. Only then does handleIntent
 * pick the tab from the intent or the saved state. Lower-priority work is pushed to one-shot
 * main-looper idle handlers and decor-view posts. @MessageBinding handlers react to login, logout,
 * kick-out, VIP, short-video and foreground/background events, and refreshTab alone applies tab
 * colours and records currentTabPosition.
 */
package com.dorvarex.girgir.home

import account.KickOutEvent
import account.LoginSuccessEvent
import account.LogoutEvent
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import auth.UserSession
import axis.Axis
import com.bumptech.glide.Glide
import com.duowan.voice.shortvideo.IShortVideo
import com.duowan.voice.shortvideo.ShortVideoUploadStatusEvent
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.VideoChatFrom
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.svc.notice.nano.Notice
import com.dorvarex.girgir.commonresource.util.TimeCatchType
import com.dorvarex.girgir.commonresource.util.TimeCatchUtil
import com.dorvarex.girgir.commonresource.widget.FloatWindowManager
import com.dorvarex.girgir.dynamic.api.IDynamicService
import com.dorvarex.girgir.dynamic.const_.GuideType
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.bean.AppBackgroundForegroundEvent
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.perf.PerfMonitorScene
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.platform.IFragmentObserver
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.DispatcherUtil
import com.dorvarex.girgir.framework.util.PullAppConfigUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.StatusBarUtil
import com.dorvarex.girgir.framework.util.TimeLogUtil
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.util.dpToPx
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.lifecycle.LifecycleHandler
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.adapters.SimpleFragmentPagerAdapter
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.home.data.source.HomeRepository
import com.dorvarex.girgir.home.dialogs.QuickVideoInviteGuideDialog
import com.dorvarex.girgir.home.dialogs.QuickVideoMatchGuideDialog
import com.dorvarex.girgir.home.event.ShortVideoPlayTabVisibleEvent
import com.dorvarex.girgir.home.event.VCInviteDialogEvent
import com.dorvarex.girgir.home.globalgiftbroadcast.GlobalGiftBroadcastManager
import com.dorvarex.girgir.home.oldfriend.OldFriendDialog
import com.dorvarex.girgir.home.oldfriend.OldFriendDialogQueue
import com.dorvarex.girgir.home.page.home.DiversionDialog
import com.dorvarex.girgir.home.quick.ab.EnableOldFriendQueue
import com.dorvarex.girgir.home.utils.DialogTimingShowTrigger
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.config.LatestUnreadMsg
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.IBizSwitchService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.login.IPrivacyService
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.vip.IVipUIService
import com.dorvarex.girgir.revenue.api.vip.VipChangeEvent
import com.dorvarex.girgir.schemalaunch.IChannelService
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.service.request.BroadcastGroupRequest
import com.dorvarex.girgir.taskcenter.api.ItaskCenter
import com.dorvarex.girgir.teenager.api.ITeenagerService
import com.dorvarex.girgir.update.api.IUpdateService
import com.google.android.material.tabs.TabLayout
import com.norvino.feedback.IHprofDump
import com.norvino.queue.Priority
import com.norvino.queue.queue.QueueManager
import com.norvino.queue.scene.IScene
import com.norvino.queue.task.DialogTaskBuilder
import app.crash.TryCatchUtils
import env.EnvSetting
import homescene.HomeScene
import kotlinx.android.synthetic.main.home_activity_main.*
import kotlinx.android.synthetic.main.item_main_tab.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.LogUtil
import mapper.BusinessTypeMapper
import app.scene.ExtraScene
import tv.athena.annotation.MessageBinding
import tv.athena.klog.api.ILogService
import tv.athena.live.utils.DimensUtils
import tv.athena.util.AppContextHolder
import tv.athena.util.infix.onClick
import app.vip.FreeVipBean
import kotlin.system.exitProcess

class MainActivity : BaseActivity() {

    companion object {
        /**
         * Shared by all instances and updated on every tab selection and as a main screen opens
         * its tab. Until then it holds the recommend tab name.
         */
        var currentTabName: String = FragmentTab.RECOMMEND.value
    }

    //关于退出app逻辑
    private var lastBackPressTime: Long = 0
    /**
     * Assigned in onCreate before initView; callers use safe calls, so fetches and observers are
     * skipped while it is null.
     */
    private var viewModel: MainViewModel? = null
    /**
     * Set only when onCreate itself starts auto-login because no session exists. onLoginSuccess
     * consumes it once, reports autoLoginSuccess and clears it, so later logins do not report
     * again.
     */
    private var autoLoginCalled = false
    /**
     * Holds the latest upload event until tryShowVideoDynamicGuide can show the guide while the
     * activity is resumed. It is cleared only after the guide has been requested.
     */
    private var shortVideoUploadStatus: ShortVideoUploadStatusEvent? = null
    private var pagerAdapter: SimpleFragmentPagerAdapter? = null
    /**
     * Starts at -1, so the first selectTab never matches it. refreshTab is its only writer.
     */
    var currentTabPosition = -1
        private set
    /**
     * Starts true. handlePrivacy shows the privacy dialog once and clears it, and logout or
     * kick-out set it back to true so the dialog shows again.
     */
    private var privacyPending = true
    /**
     * Three states. It starts true, handleJumpFirstActivityUrl sets it to false, and it becomes
     * null once the IM open report has started. onResume moves it along only for intents marked
     * KEY_FROMREGISTER.
     */
    private var startupTabFlag: Boolean? = true
    private var needReload = true

    override fun alias(): PerfMonitorScene {
        return PerfMonitorScene.SCENE_HOME
    }

    /**
     * Dialog tasks queued in handleOldFriendResp are built with this same ExtraScene class as
     * their scene.
     */
    override fun currentScene(): Class<out IScene> {
        return ExtraScene::class.java
    }

    override fun currentScenes(): List<Class<out IScene>>? {
        return mutableListOf(HomeScene::class.java)
    }

    /**
     * On background the float window's float flag is turned off. On foreground the 1v1 float
     * window is shown when a minimized 1v1 call is active. Otherwise the live-room float window is
     * shown when a minimized live room is active, and the 1v1 case is checked first. With no video
     * chat service, both minimized flags are false and nothing is shown.
     */
    @MessageBinding
    @DebugLog
    fun onAppBackgroundForeground(event: AppBackgroundForegroundEvent) {
        val videoChatService = Axis.getService(IVideoChatService::class.java)
        val enlargeIs1v1 = videoChatService?.is1v1Minimized() ?: false
        val enlargeIsLiveRoom = videoChatService?.isLiveRoomMinimized() ?: false

        LogUtil.info("MainActivity", "app back is1v1Minimized = $enlargeIs1v1. isLiveRoomMinimized:$enlargeIsLiveRoom")
        if (event.isBackground()) {
            FloatWindowManager.get().setFloat(false)
        } else if (!event.isBackground() && videoChatService?.isIn1v1Function().isTrue && enlargeIs1v1) {
            FloatWindowManager.get().show(is1V1 = true)
        } else if (!event.isBackground() && videoChatService?.isInLiveRoom().isTrue && enlargeIsLiveRoom) {
            FloatWindowManager.get().show()
        }
    }

    /**
     * Back does not finish this activity. It sends the launcher home intent, so the task stays
     * alive in the background. Only if that start throws ActivityNotFoundException or
     * SecurityException does it fall back to exitApp's double-press exit.
     */
    @DebugLog
    override fun onBackPressed() {
        LogUtil.info("MainActivity", "onBackPressed, child handle")
        try {
            val home = Intent(Intent.ACTION_MAIN)
            home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
        } catch (e: ActivityNotFoundException) {
            LogUtil.errorWithCause("MainActivity", "onBackPressed fail", e)
            exitApp()
        } catch (e: SecurityException) {
            LogUtil.errorWithCause("MainActivity", "onBackPressed fail", e)
            exitApp()
        }
    }

    @DebugLog
    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.info("MainActivity", "onCreate saveInstanceState:$savedInstanceState")
        TimeLogUtil.logTime("MainActivity onCreate start")
        val service = Axis.getService(IPrivacyService::class.java)
        // The privacy service is started before super.onCreate, ahead of any other setup.
        service?.start()

        super.onCreate(savedInstanceState)
        // With no session, for example when the process was recreated from the background,
        // auto-login starts here. autoLoginCalled is marked so that onLoginSuccess reports the
        // result.
        if (!UserSession.isLoggedIn()) {
            LogUtil.info("MainActivity", "SplashActivity 从后台恢复，未登陆，自动登陆")
            autoLoginCalled = true
            Auth.autoLogin2()
        }
        // Removes the window's own background drawable; the inflated layout supplies what is drawn
        // behind the content.
        window.setBackgroundDrawable(null)
        setContentView(R.layout.home_activity_main)
        ScreenUtils.init(this)

        StatusBarUtil.setStatusBarDark(this)
        StatusBarUtil.setStatusBarTranslucent(this)
        StatusBarUtil.setStatusBarColor(this, null)
        // A negative top margin equal to the status bar height pulls the container under the
        // translucent status bar set just above. For example, a 72 px bar gives a margin of -72
        // px.
        ViewLayoutUtils.setTopMarginPx(
            cl_container,
            -DimensUtils.getStatusBarHeight(AppContextHolder.getAppContext()).toFloat()
        )
        TimeLogUtil.logTime("MainActivity setContentView end")
        Axis.getService(ILogService::class.java)?.flush()
        // The view model must exist before initView, which observes old-friend login results
        // through it.
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        // initView creates pagerAdapter, and resolveTargetTab, reached through handleIntent below,
        // dereferences it with !!. This call must therefore stay before handleIntent.
        initView(savedInstanceState)
        TimeLogUtil.logTime("MainActivity initView end")
        // Posted to the decor view, so the config refresh runs on a later main-thread turn after
        // onCreate returns.
        window.decorView.post {
            initHomeModule()
        }
        FirstActivityTaskInit.init()
        // Runs before the first onResume, so a jump URL has already set startupTabFlag to false by
        // the time onResume reads it.
        handleIntent(savedInstanceState)
        GlobalGiftBroadcastManager()
        TimeLogUtil.logTime("MainActivity onCreate over")
        // Returning false removes the idle handler after one run. Broadcast group, float window,
        // dialog queues and the old-friend fetch therefore start once, when the main queue first
        // goes idle.
        Looper.myQueue().addIdleHandler {
            LogUtil.info("MainActivity", "idleHandler execute")
            runLowPriorityTask()
            refreshHomeData()
            false
        }
    }

    @DebugLog
    override fun onDestroy() {
        super.onDestroy()
        AppManager.setDebug(false)
        // The trigger is reset here as well as on logout and kick-out. resetDialogQueues and
        // onLoginSuccess start it again.
        DialogTimingShowTrigger.reset()
    }

    /**
     * Does the same cleanup as onLogoutEvent, and also sets the analytics uid to "0". That extra
     * step runs inside tryCatch with an empty handler, so any exception from it is swallowed.
     */
    @MessageBinding
    @DebugLog
    fun onKickOutEvent(e: KickOutEvent) {
        hideFreeVipLayout()
        // Arms the privacy dialog to show again on the next handlePrivacy call.
        privacyPending = true
        TryCatchUtils.tryCatch({
            Axis.getService(IHiido::class.java)?.uid = "0"
        }, {})
        Axis.getService(IUserService::class.java)?.cleanPrivilege()
        DialogTimingShowTrigger.reset()
        needReload = true
        Axis.getService(ITeenagerService::class.java)?.removeTeenagerModeObserver(this)
    }

    /**
     * Re-sends the broadcast group, restarts the dialog timing trigger and refetches the
     * old-friend list. autoLoginSuccess is reported only when this activity started the
     * auto-login, and the login type falls back to 0 when the login service is absent.
     */
    @MessageBinding
    @DebugLog
    fun onLoginSuccess(event: LoginSuccessEvent) {
        LogUtil.error("MainActivity", "LoginSuccessEvent")
        updateBroadcastGroup()
        DialogTimingShowTrigger.start()
        refreshHomeData()
        val uid = event.uid
        LogUtil.info("MainActivity", "autoLoginSuccess " + uid + "account:${UserSession.getAccount()}" + "mIsCallAutoLogin: $autoLoginCalled")
        if (autoLoginCalled) {
            autoLoginCalled = false
            Axis.getService(IUserService::class.java)?.autoLoginSuccess(event.uno, null, Axis.getService(ILoginService::class.java)?.getLoginType(UserSession.getAccount().userId) ?: 0)
        }
    }

    /**
     * Hides the free VIP banner, arms the privacy dialog again, clears privileges and dialog
     * timing, and detaches the teenager-mode observer.
     */
    @MessageBinding
    @DebugLog
    fun onLogoutEvent(logoutEvent: LogoutEvent) {
        LogUtil.info("MainActivity", "LogoutEvent")
        hideFreeVipLayout()
        privacyPending = true
        Axis.getService(IUserService::class.java)?.cleanPrivilege()
        DialogTimingShowTrigger.reset()
        needReload = true
        Axis.getService(ITeenagerService::class.java)?.removeTeenagerModeObserver(this)
    }

    @DebugLog
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtil.info("MainActivity", "onNewIntent")
        // The helpers called by handleIntent read extras from the activity's intent property, so
        // it must be replaced before they run. Passing null as the saved state lets only the new
        // intent's target tab decide the selection.
        this.intent = intent
        handleIntent(null)
        notifyFragmentsNewIntent()
    }

    /**
     * Clears the current IM chat uid, because no chat screen is in front. It also resets the
     * heartbeat sid to 0 unless the video chat service reports a joined room. The face-mask and
     * match guides are posted to run after this pass.
     */
    @DebugLog
    override fun onResume() {
        TimeLogUtil.logTime("MainActivity onResume start")
        super.onResume()
        LogUtil.info("MainActivity", "MainActivity onResume")
        Axis.getService(IIMChatService::class.java)?.clearCurrentChatUid()
        val service = Axis.getService(IVideoChatService::class.java)

        if (!service?.hasJoinRoom().isTrue) {
            Axis.getService(IUserService::class.java)?.setUserHeartbeatSid(0)
        }

        Looper.myQueue().addIdleHandler { //cpu一空闲就干这件事
            val catch = TimeCatchUtil.startCatch(TimeCatchType.Splash, "key1")
            catch?.stop()
            false
        }
        // The key3 splash timing is started and stopped at once, so it records this point in
        // onResume.
        TimeCatchUtil.startCatch(TimeCatchType.Splash, "key3")?.stop()
        Axis.getService(IOrderPunish::class.java)?.init()
        window?.decorView?.post {
            tryShowFaceMaskBackup()
            tryShowVideoMatchGuide()
        }

        Axis.getService(IUpdateService::class.java)?.showInstallDialogNeed()

        Axis.getService(IDynamicService::class.java)?.sendDynamicTipDialogNeed(this)

        // Also called here, so an upload event that arrived while the activity was not resumed
        // gets shown on the next resume.
        tryShowVideoDynamicGuide()
        Axis.getService(ItaskCenter::class.java)?.initTaskDataNeed(this)
        Axis.getService(ItaskCenter::class.java)?.showGuideRedBagDelayNeed(this)
        // From registration with no jump URL, the flag goes from true to null on the first resume
        // and the IM report job starts. With a jump URL, the first resume only turns false into
        // true, and the job starts on the following resume, after the user returns.
        if (intent != null && intent.getBooleanExtra("KEY_FROMREGISTER", false)) {
            if (startupTabFlag != null) {
                if (startupTabFlag == false) {
                    startupTabFlag = true
                } else {
                    startupTabFlag = null
                    Axis.getService(IIMChatService::class.java)?.startReportOpenIMJob()
                }
            }
        }
        TimeLogUtil.logTime("MainActivity onResume over")
    }

    @DebugLog
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // If the TabLayout view is gone, nothing is saved, and resolveTargetTab then sees its -1
        // default.
        val lastSelectTab = tabContainer?.selectedTabPosition ?: return
        LogUtil.info("MainActivity", "onSaveInstanceState, lastSelectTab = $lastSelectTab")
        outState.putInt("KEY_CURRENT_POS", lastSelectTab)
    }

    @MessageBinding
    fun onShortVideoTabVisibleEvent(event: ShortVideoPlayTabVisibleEvent) {
        LogUtil.info("MainActivity", "ShortVideoTabVisibleEvent, event: $event")
        // Recolours the tabs for the current position with the visibility the event carries.
        refreshTab(currentTabPosition, event.visible)
    }

    @MessageBinding
    fun onShortVideoUploadStatusUpdate(event: ShortVideoUploadStatusEvent) {
        LogUtil.info("MainActivity", "onShortVideoUploadStatusUpdate isActivityVisible " + lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) + "status " + event.status() + ".")
        // The event is stored first, so it can be shown later if the activity is not resumed now.
        shortVideoUploadStatus = event
        tryShowVideoDynamicGuide()
    }

    @DebugLog
    override fun onStart() {
        super.onStart()
        LogUtil.debug("MainActivity", "onStart-------------- ")

    }

    @MessageBinding
    @DebugLog
    fun onVipChangeEvent(event: VipChangeEvent) {
        LogUtil.info("MainActivity", "onVipChangeEvent,event:${event}")
        // Only the loss of VIP info, a null vipLevelInfo, hides the banner. A non-null level
        // leaves it as it is.
        if (event.vipLevelInfo == null) {
            free_vip_layout.visibility = View.GONE
        }
    }

    private fun tryShowVideoMatchGuide() {
        (Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender ?: 2)
            .let { if (it != 1) return }

        //视频匹配引导
        val shouldVideoMatchGuide = Axis.getService(IVideoChatService::class.java)?.shouldVideoMatchGuide()
        LogUtil.info("MainActivity", "tryShowVideoMatchGuide $shouldVideoMatchGuide")
        if (!shouldVideoMatchGuide.isTrue) {
            return
        }

        // The recommended users are fetched on the dispatcher from DispatcherUtil. A null or empty
        // result logs and stops without showing any dialog.
        lifecycleScope.launch(DispatcherUtil.getDispatcher()) {
            val recommendUsers = viewModel?.fetchRecommendUsers()

            if (recommendUsers.isNullOrEmpty()) {
                LogUtil.info("MainActivity", "tryShowVideoMatchGuide but recommend user is empty, ignored")
                return@launch
            }

            // Builds one QuickVideoMatchGuideDialog per recommended user. Each is handed to the
            // suspending queue call with priority 4 in list order, each call awaited before the
            // next.
            lifecycleScope.launch(Dispatchers.IO) {
                recommendUsers?.forEach { info ->
                    val dialog = QuickVideoMatchGuideDialog.create()
                            .setUserInfo(info)
                    BaseActivity.showDialogInQueueSuspend(dialog, 4)
                }
            }
        }
    }

    private fun tryShowVideoDynamicGuide() {
        val status = shortVideoUploadStatus ?: return
        // Needs a true upload status and a resumed activity; otherwise the event stays stored for
        // a later attempt.
        if (status.status().isTrue && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            // An empty cover URL returns without clearing the event, so each later attempt hits
            // this same check until a new event replaces it.
            if (status.info?.coverUrl.isNullOrEmpty()) {
                LogUtil.info("MainActivity", "onShortVideoUploadStatusUpdate with empty cover url, ignored.")
                return
            }
            LogUtil.info("MainActivity", "tryShowVideoDynamicGuide video url ${status.info?.videoUrl} video cover url ${status.info?.coverUrl}.")
            Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.let { info ->
                Axis.getService(IDynamicService::class.java)?.showDynamicGuide(
                        this,
                        GuideType.VIDEO,
                        status.info?.coverUrl,
                        status.info?.videoUrl,
                        info
                )
                // Cleared only when the current user info was available. Without it the event is
                // kept for another try.
                shortVideoUploadStatus = null
            }
        }
    }

    @DebugLog
    fun updateBroadcastGroup() {
        // The production server environment uses broadcast_group_type; every other environment
        // uses the test value. The result is sent as a Long together with the fixed second
        // argument.
        val broadcastGroupType: Number = when {
            EnvSetting.getEnvServer() == Env.PRODUCT -> CivilizationHolder.broadcast_group_type
            else -> CivilizationHolder.broadcast_group_type_test
        }
        BroadcastGroupRequest.sendBroadcastGroupType(broadcastGroupType.toLong(), 8888L)
    }

    @DebugLog
    private fun handleIntent(savedInstanceState: Bundle?) {
        LogUtil.info("MainActivity", "start handleIntent $savedInstanceState")
        resolveTargetTab(savedInstanceState)
        Axis.getService(IChannelService::class.java)?.handlerChannelTracer(this)
        handleJumpFirstActivityUrl()
        handlePushUrl()
        check1V1Intent()
        checkRealIdentifySwitchVerify()
        Looper.myQueue().addIdleHandler {
            handlePrivacy()
            showNewUserRecommendDialog()
            HomeRepository.fetchActivityAd()
            false
        }
    }

    /**
     * Called from runLowPriorityTask. It starts timed dialogs, registers the old-friend dialog
     * queue and refreshes the app config.
     */
    private fun resetDialogQueues() {
        DialogTimingShowTrigger.start()
        OldFriendDialogQueue.register()
        PullAppConfigUtils.refreshConfig()
    }

    private fun initHomeModule() {
        ConfigManager.refreshConfig()
    }

    @DebugLog
    fun selectFragment(position: Int) {
        LogUtil.info("MainActivity", "fragmentSelect: $position")
        pagerAdapter?.fragments()?.getOrNull(position)?.let {
            if (it is IFragmentObserver) {
                (it as IFragmentObserver).onTabSelect()
            }
        }
    }

    @DebugLog
    fun hideFreeVipLayout() {
        free_vip_layout?.visibility = View.GONE
    }

    fun isShortVideoTab(position: Int): Boolean {
        // True only when the short-video service reports the play tab and the position equals the
        // configured short-video tab position. A missing service counts as not short video.
        return Axis.getService(IShortVideo::class.java)?.isShortVideoPlayTab().isTrue && position == FlavorDiffConfigUtils.shortVideoTabPosition
    }

    @DebugLog
    private fun initFragments(savedInstanceState: Bundle?) {
        LogUtil.info("MainActivity", "initFragment")
        // On restore the fragment manager has recreated the old tab fragments. Each is removed
        // with commitNowAllowingStateLoss, which completes before initTabs attaches freshly built
        // ones. Any exception from this is swallowed.
        if (savedInstanceState != null) {
            LogUtil.info("MainActivity", "savedInstanceState != null")
            LogUtil.info("MainActivity", "tab的个数发生改变，可能是直播或者动态的tab开关状态变化了")
            TryCatchUtils.tryCatch({
                val list = supportFragmentManager?.fragments ?: return@tryCatch
                for (fragment in list) {
                    supportFragmentManager?.beginTransaction()?.remove(fragment)?.commitNowAllowingStateLoss()
                }
            }, { })

        }
    }

    private fun handleJumpFirstActivityUrl() {
        // A jump URL marks startupTabFlag as false, so onResume delays the IM open report until
        // the user comes back.
        intent.getStringExtra("KEY_JUMP_FIRST_ACTIVITY_URL")?.let {
            LogUtil.info("MainActivity", "jumpFirstActivity: $it")
            startupTabFlag = false
            Axis.getService(IUriService::class.java)?.handlerUriDirect(this, it, true)
        }
    }

    @DebugLog
    fun runLowPriorityTask() {
        LogUtil.info("MainActivity", "runLowPriorityTask execute")
        updateBroadcastGroup()
        FloatWindowManager.get().attach(this)
        Axis.getService(IHprofDump::class.java)?.tryReport(AppManager.getAppContext())
        setStatusBarBackground()
        resetDialogQueues()
        HomeRepository.checkActAdShow(this)
        Axis.getService(IAccountService::class.java)?.init()
        preloadFaceMaskSticker()
    }

    private fun handlePushUrl() {
        // A push URL is handed to the URI service for direct handling; without the extra nothing
        // happens.
        intent.getStringExtra("KEY_PUSH_URL")?.let {
            LogUtil.info("MainActivity", "jumpPushActivity: $it")
            Axis.getService(IUriService::class.java)?.handlerUriDirect(this, it)
        }
    }

    @DebugLog
    private fun initTabs(savedInstanceState: Bundle?) {
        LogUtil.info("MainActivity", "initTab savedInstanceState:$savedInstanceState" + " tabs:${FlavorDiffConfigUtils.mainTabs.size}")
        val fragmentList = ArrayList<Fragment>()
        FlavorDiffConfigUtils.mainTabs.forEach {
            // Tabs whose name has no fragment observer are skipped, so fragmentList can be shorter
            // than mainTabs. The loop below still styles tab i from mainTabs[i].
            val fragmentObserver = FlavorDiffConfigUtils.getFragmentObserver(it.tabName) ?: return@forEach
            LogUtil.info("MainActivity", "initTab tryGetFragmentsByTag${fragmentObserver.fragment}")
            fragmentList.add(fragmentObserver.fragment)
        }
        LogUtil.info("MainActivity", "fragmentList ${fragmentList.size}")
        pagerAdapter = SimpleFragmentPagerAdapter(fragmentList, supportFragmentManager)
        vp_content.adapter = pagerAdapter
        //避免viewPager重新build时做多余操作
        vp_content.offscreenPageLimit = fragmentList.size
        tabContainer.setupWithViewPager(vp_content)
        tabContainer.tabMode = TabLayout.MODE_FIXED
        tabContainer.tabGravity = TabLayout.GRAVITY_FILL
        // The bar is 68 dp tall in big-tab style and 52 dp otherwise; the background view below
        // gets the same height.
        ViewLayoutUtils.setHeightPx(tabContainer, dpToPx(if (FlavorDiffConfigUtils.isBigTabStyle()) 68 else 52))
        ViewLayoutUtils.setHeightPx(v_tabContainer_bg, dpToPx(if (FlavorDiffConfigUtils.isBigTabStyle()) 68 else 52))
        v_tabContainer_bg.setBackgroundResource(if (FlavorDiffConfigUtils.isBigTabStyle()) R.drawable.bg_main_tab_big else R.drawable.bg_main_tab)

        for (i in 0 until tabContainer.tabCount) {
            // Inflated without a parent, so the layout params are set explicitly on the next line.
            val tabView = LayoutInflater.from(this).inflate(R.layout.item_main_tab, null)
            tabView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val tab = FlavorDiffConfigUtils.mainTabs[i]
            // A tab without an icon URL uses its local drawable. Otherwise Glide loads the URL
            // with placeholder 0.
            if (tab.defaultSrc.isNullOrEmpty()) {
                tabView.findViewById<ImageView>(R.id.iv_icon)?.setImageDrawable(tab.defaultDrawable)
            } else {
                GlideUtilsKt.loadImage(tabView.findViewById<ImageView>(R.id.iv_icon), tab.defaultSrc, placeholder = 0)
            }
            tabView.tv_desc?.text = tab.text
            tabContainer?.getTabAt(i)?.customView = tabView
            tabContainer?.getTabAt(i)?.customView?.tv_desc?.setTextSize(TypedValue.COMPLEX_UNIT_SP, tab.textSize.toFloat())
            // A drawableSize of 0 keeps the sizes from the layout; any other value squares the
            // icon frame, the icon and the avatar.
            if (tab.drawableSize != 0) {
                ViewLayoutUtils.setSize(tabContainer?.getTabAt(i)?.customView?.fl_icon, tab.drawableSize, tab.drawableSize)
                ViewLayoutUtils.setSize(tabContainer?.getTabAt(i)?.customView?.iv_icon, tab.drawableSize, tab.drawableSize)
                ViewLayoutUtils.setSize(tabContainer?.getTabAt(i)?.customView?.tab_avatar, tab.drawableSize, tab.drawableSize)
            }
        }
        tabContainer.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // A tap on the already selected tab reaches its fragment as onTabDoubleClick, if the
            // fragment implements IFragmentObserver.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                if (tab == null) return
                pagerAdapter?.fragments()?.getOrNull(tab.position)?.let {
                    if (it is IFragmentObserver) {
                        (it as IFragmentObserver).onTabDoubleClick()
                    }
                }
            }

            // The listener is added after setupWithViewPager, so it sees user and programmatic
            // selections from this point on. resolveTargetTab calls refreshTab itself for that
            // reason.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) return
                refreshTab(tab.position, isShortVideoTab(tab.position))
                selectFragment(tab.position)
                HomeRepository.checkActAdShow(this@MainActivity)
                // A position outside the tab config falls back to the recommend tab name.
                currentTabName = FlavorDiffConfigUtils.mainTabs.getOrNull(tab.position)?.tabName ?: FragmentTab.RECOMMEND.value
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })


    }

    private fun adjustFakeStatusBar() {
        // Sizes the placeholder view to the real status bar height. Below Android 6.0 (API 23) it
        // also gets a white background colour.
        viewFakeStatusBar?.apply {
            StatusBarUtil.setStatusBarDark(this@MainActivity)
            val layoutParams = viewFakeStatusBar.layoutParams
            layoutParams.height = ScreenUtils.getStatusBarHeight(this@MainActivity)
            viewFakeStatusBar.layoutParams = layoutParams
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                viewFakeStatusBar.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.white))
            }
        }
    }

    @DebugLog
    fun selectTab(position: Int) {
        LogUtil.info("MainActivity", "tabSelect: $position")
        // Selecting a different tab fires onTabSelected, which updates currentTabPosition through
        // refreshTab.
        if (currentTabPosition == position) return
        tabContainer?.getTabAt(position)?.select()
    }

    @DebugLog
    private fun initView(savedInstanceState: Bundle?) {
        // Stale restored fragments are removed before initTabs builds the adapter, so the pager
        // never holds both.
        initFragments(savedInstanceState)
        initTabs(savedInstanceState)
        Axis.getService(IHomeService::class.java)?.getFreeVipLiveData()?.observe(this, Observer {
            updateFreeVipView(it)
        })
        // A tap hides the banner and opens the VIP dialog for the free-experience source.
        free_vip_layout.onClick {
            it.visibility = View.GONE
            Axis.getService(IVipUIService::class.java)?.showVipDialog(this@MainActivity, IVipUIService.FromType.TYPE_FREE_EXPERIENCE)
        }
        Axis.getService(IIMChatService::class.java)?.unreadAllCount?.observe(this, Observer {
            updateMessageBadge(it)
        })
        Axis.getService(IPersonalService::class.java)?.apply {
            observePersonCsTips(this@MainActivity) { cast ->
                updatePersonCsTip(this, cast)
            }
        }
        // Only a non-empty avatar URL leads to an avatar load, through handleLatestUnreadMsg.
        Axis.getService(IIMChatService::class.java)?.latestUnreadMsg?.observe(this, Observer {
            handleLatestUnreadMsg(it)
        })

        Axis.getService(IIMChatService::class.java)?.unreadSessionCount?.observe(this, Observer {
            updateSessionBadge(it)
        })
        // Old-friend login results go to handleOldFriendResp, which decides whether a dialog is
        // queued.
        viewModel?.observeOldFriendLogin(this, Observer { handleOldFriendResp(it) })
        adjustFakeStatusBar()
    }

    private fun resolveTargetTab(savedInstanceState: Bundle?) {
        val targetTabName = intent.getStringExtra("KEY_TARGET_MAIN_TAB")
        var savedPosition = savedInstanceState?.getInt("KEY_CURRENT_POS", -1) ?: -1
        // The !! requires initTabs to have run. An out-of-range saved index is reset to 0; with 4
        // pages, a saved 5 becomes 0.
        if (savedPosition < 0 || savedPosition >= pagerAdapter!!.count) {
            savedPosition = 0
        }
        var targetPosition = FlavorDiffConfigUtils.mainTabs.indexOfFirst { it.tabName == targetTabName }
        if (targetPosition < 0) {
            targetPosition = 0
        }
        // the tab requested by the intent wins over the restored one
        val position = when {
            // Index 0 cannot win here. With the intent naming the first tab and a saved position
            // of 2, the result is 2; with the intent naming index 3 and a saved 1, the result is
            // 3.
            targetPosition > 0 -> targetPosition
            savedPosition > 0 -> savedPosition
            else -> 0
        }
        // selectTab skips a position equal to currentTabPosition, and selecting the tab TabLayout
        // already holds only fires onTabReselected. refreshTab is therefore called directly, so
        // colours and currentTabPosition are always applied, and so is currentTabName, which a
        // closed main screen may have left on another tab.
        selectTab(position)
        refreshTab(position, isShortVideoTab(position))
        currentTabName = FlavorDiffConfigUtils.mainTabs.getOrNull(position)?.tabName ?: FragmentTab.RECOMMEND.value
    }

    private fun updateSessionBadge(it: Int?) {
        // Hides the message-tab avatar only when the session count is exactly 0. Null or positive
        // counts leave it unchanged, and updateUnreadMsgAvatar shows it again.
        if (it == 0) {
            tabContainer?.getTabAt(FlavorDiffConfigUtils.messageTabPosition)?.customView?.tab_avatar?.hide()
        }
    }

    private fun handleOldFriendResp(it: GirgirNotice.OldFriendLoginNoticeResp?) {
        val personalityRecommend: Boolean = Axis.getService(IUserService::class.java)?.isOpenPersonalityRecommend().isTrue
        val teenagerMode: Boolean = Axis.getService(ITeenagerService::class.java)?.isTeenagerMode().isTrue

        // The elvis is evaluated before the comparison, so a null response counts as 0 friends. At
        // least 3 friends, personalised recommendation on and teenager mode off are all required;
        // for example, 2 friends is ignored.
        if (it?.oldFriendList?.size ?: 0 >= 3 && personalityRecommend && !teenagerMode) {
            if (EnableOldFriendQueue.isEnabled()) {
                // When the queue experiment is on, the dialog goes through QueueManager with
                // ExtraScene and NORMAL priority, enqueued inside the lifecycle scope. Otherwise
                // the older dialog manager takes an OldFriendDialog directly.
                val builder = DialogTaskBuilder()
                        .dialog(OldFriendDialog::class.java)
                        .creator { OldFriendDialog() }
                        .scene(ExtraScene::class.java)
                        .priority(Priority.NORMAL)
                        .build()
                lifecycleScope.launch {
                    QueueManager.enqueue(builder)
                }
            } else {
                getDialogManager()?.enqueueDialog(OldFriendDialog())
            }
        } else {
            LogUtil.info("MainActivity", "OldFriend ignored. openPersonalityRecommend${personalityRecommend} isTeenagerMode$teenagerMode size=${it?.oldFriendList?.size}")
        }
    }

    private fun updatePersonCsTip(service: IPersonalService, cast: Notice.CustomerServerRedDotTipsUniCast) {
        // The red-dot count is written to the person customer-service tab's message view only when
        // the service says the tip should show; otherwise the view is hidden.
        tabContainer?.getTabAt(FlavorDiffConfigUtils.personCsTabPosition)?.customView?.tv_message?.run {
            if (service.shouldShowPersonCsTip(cast)) {
                text = cast.redDotNum.toString()
                show()
            } else {
                hide()
            }
        }
    }

    /**
     * 更新消息红点
     */
    private fun updateMessageBadge(count: Int?) {
        // A null or 0 count hides the badge while still writing its text. For example, 7 shows "7"
        // and 150 shows "99+".
        tabContainer?.getTabAt(FlavorDiffConfigUtils.messageTabPosition)?.customView?.tv_message?.visibility = if ((count ?: 0) == 0) View.INVISIBLE else View.VISIBLE
        tabContainer?.getTabAt(FlavorDiffConfigUtils.messageTabPosition)?.customView?.tv_message?.text = if ((count ?: 0) > 99) "99+" else count.toString()
    }

    private fun tryShowFaceMaskBackup() {
        val service = Axis.getService(IVideoChatService::class.java)
        val shouldShowFaceMaskBackup = service?.shouldShowFaceMaskBackup()
        LogUtil.info("MainActivity", "tryShowFaceMaskBackup $shouldShowFaceMaskBackup")
        if (shouldShowFaceMaskBackup.isTrue) {
            // The flag is cleared before the remaining checks run, so the guide is attempted at
            // most once even when the dialog is not shown.
            Axis.getService(IVideoChatService::class.java)?.shouldShowFaceMaskBackup(false)
            val gender = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender ?: 2
            val openPersonalityRecommend = Axis.getService(IUserService::class.java)?.isOpenPersonalityRecommend().isTrue
            val teenagerMode: Boolean = Axis.getService(ITeenagerService::class.java)?.isTeenagerMode().isTrue
            LogUtil.info("MainActivity", "openPersonalityRecommend $openPersonalityRecommend")
            // Needs gender 1, the remote QUICK_VIDEO_INVITE_GUIDE_DIALOG switch, personalised
            // recommendation on and teenager mode off.
            if (gender == 1 && AppConfigV2.getBoolean(AppConfigKey.QUICK_VIDEO_INVITE_GUIDE_DIALOG) && openPersonalityRecommend && !teenagerMode) {
                val dialog = QuickVideoInviteGuideDialog()
                dialog.setSource("1")
                showDialogInQueue(dialog)
            }

        }

    }

    private fun updateFreeVipView(it: FreeVipBean?) {
        LogUtil.info("MainActivity", "getFreeVipLiveData: $it")
        // A null value leaves the banner as it is. Hiding it is done by hideFreeVipLayout,
        // onVipChangeEvent and the banner click.
        if (null != it) {
            // The icon is loaded at 48 by 20 dp.
            GlideUtilsKt.loadImage(vip_iv, it.iconUrl, dpToPx(48), dpToPx(20))
            vip_jump_tips_tv.text = it.text
            free_vip_layout?.setBackgroundResource(R.drawable.home_bg_freevip_tips)
            free_vip_layout.visibility = View.VISIBLE
        }
    }

    @DebugLog
    private fun check1V1Intent() {
        // Only an intent carrying a VCInviteDialogEvent extra goes on past this point.
        val event = intent?.getParcelableExtra<VCInviteDialogEvent>("KEY_1V1_ANSWER_EVENT") ?: return
        LogUtil.info("MainActivity", "check1V1Intent $event")
        // Both targetUid and sid must be non-zero. The current room is left first, and the call
        // starts 2000 ms later through LifecycleHandler.
        if (event.targetUid != 0L && event.sid != 0L) {
            // The event's business type is mapped onto a BusinessType constant, with
            // BusinessType.values() supplied as the candidates.
            val type = BusinessTypeMapper.map(event.businessType) { BusinessType.values() }
            hideLoading()
            Axis.getService(IVideoChatService::class.java)?.leaveCurrentRoom()
            LifecycleHandler(this).postDelayed({
                startVideoChatFromInvite(event, type)
            }, 2000L)
        }
    }

    private fun startVideoChatFromInvite(event: VCInviteDialogEvent, type: BusinessType) {
        hideLoading()
        // Opens the video chat screen for the invite's target and sid, with INVITE_FROM_IM as the
        // source.
        Axis.getService(IVideoChatService::class.java)?.toVideoChatActivity(this, false, event.targetUid, event.sid, type, 0, VideoChatFrom.INVITE_FROM_IM, false)
    }

    private fun checkRealIdentifySwitchVerify() {
        // True when the intent lacks KEY_FROMREGISTER or has it set to false; a null intent yields
        // false, so the check is skipped.
        val isFromRegister = intent?.getBooleanExtra("KEY_FROMREGISTER", false) == false
        if (isFromRegister) {
            LogUtil.info("MainActivity", "initRealIdentifySwitchVerify")
            val service = Axis.getService(IBizSwitchService::class.java)
            val realIdentifyVerify = service?.createRealIdentifySwitchVerify()
            realIdentifyVerify?.setVerifyCompleteCallback {

            }
            // Registers the verifier with the arguments 0 and true.
            realIdentifyVerify?.registerRealIdentifySwitchVerify(0, true)
        }
    }

    private fun notifyFragmentsNewIntent() {
        // Only fragments extending AbsBaseFragment receive onNewIntent; others are skipped.
        pagerAdapter?.fragments()?.forEach {
            val baseFragment = it as? AbsBaseFragment ?: return@forEach
            baseFragment.onNewIntent()
        }
    }

    private fun refreshTab(position: Int, isShortVideoShow: Boolean?) {
        // The log reads currentTabPosition before the assignment below, so it shows the previous
        // tab's fragment tag.
        LogUtil.info("MainActivity", "refreshTab $position isShortVideoShow$isShortVideoShow, tag:${pagerAdapter?.fragments()?.getOrNull(currentTabPosition)?.tag}")
        currentTabPosition = position
        // With short video visible, the bar turns black, the status bar becomes light and every
        // tab uses its short-video icon and colour, selected or not. Otherwise, for example at
        // position 2, tab 2 gets its selected resources and all others their defaults.
        if (isShortVideoShow == true) {
            v_tabContainer_bg.setBackgroundResource(if (FlavorDiffConfigUtils.isBigTabStyle()) R.drawable.bg_main_tab_big_black else R.drawable.bg_main_tab_black)
            StatusBarUtil.setStatusBarLight(this)
        } else {
            v_tabContainer_bg.setBackgroundResource(if (FlavorDiffConfigUtils.isBigTabStyle()) R.drawable.bg_main_tab_big else R.drawable.bg_main_tab)
            StatusBarUtil.setStatusBarDark(this)
        }

        tabContainer?.let {
            for (i in 0 until it.tabCount) {
                val tab = FlavorDiffConfigUtils.mainTabs[i]
                val tabView = tabContainer?.getTabAt(i)
                val textColor: Int
                when {
                    isShortVideoShow == true -> {
                        if (tab.shortVideoTabShowSrc.isNullOrEmpty()) {
                            tabView?.customView?.iv_icon?.setImageDrawable(tab.shortVideoTabShowDrawable)
                        } else {
                            GlideUtilsKt.loadImage(tabView?.customView?.iv_icon, tab.shortVideoTabShowSrc, placeholder = 0)
                        }
                        textColor = FlavorDiffConfigUtils.mainTabs[i].shortVideoTabShowTextColor
                    }
                    i == position -> {
                        if (tab.selectedSrc.isNullOrEmpty()) {
                            tabView?.customView?.iv_icon?.setImageDrawable(tab.selectedDrawable)
                        } else {
                            GlideUtilsKt.loadImage(tabView?.customView?.iv_icon, tab.selectedSrc, placeholder = 0)
                        }
                        textColor = FlavorDiffConfigUtils.mainTabs[i].selectedTextColor
                    }
                    else -> {
                        if (tab.defaultSrc.isNullOrEmpty()) {
                            tabView?.customView?.iv_icon?.setImageDrawable(tab.defaultDrawable)
                        } else {
                            GlideUtilsKt.loadImage(tabView?.customView?.iv_icon, tab.defaultSrc, placeholder = 0)
                        }
                        textColor = FlavorDiffConfigUtils.mainTabs[i].defaultTextColor
                    }
                }
                tabContainer?.getTabAt(i)?.customView?.tv_desc?.setTextColor(textColor)
            }
        }

        if ("tcqianshou" == "aixiangyu") {
            if (position == FlavorDiffConfigUtils.secondaryTabPosition) {
                StatusBarUtil.setStatusBarLight(this)
            }
        }
    }

    private fun preloadFaceMaskSticker() {
        Axis.getService(IVideoChatService::class.java)?.preloadFaceMaskSticker()
    }

    @DebugLog
    private fun setStatusBarBackground() {
        Looper.myQueue().addIdleHandler {
            // The platform status bar background view is looked up by name in the android package.
            // If no such view exists, findViewById returns null and nothing is set.
            val identifier = resources.getIdentifier("statusBarBackground", "id", "android")
            window.findViewById<View>(identifier)?.setBackgroundResource(R.drawable.bg_status_bar)
            false
        }
    }

    fun refreshHomeData() {
        // Called at the first idle moment after onCreate and again after every login success.
        viewModel?.fetchOldFriendList()
    }

    /**
     * 按返回键退出应用
     */
    @DebugLog
    private fun exitApp() {
        // The first press records the time and shows a toast. A second press within 2000 ms
        // finishes, trims Glide memory and kills the process: presses at 0 and 1500 ms exit, while
        // 0 and 2500 ms only toast again. The > 0 check keeps the initial 0 from counting as a
        // press.
        if (lastBackPressTime > 0 && System.currentTimeMillis() - lastBackPressTime <= 2000L) {
            super.onBackPressed()
            GlideUtilsKt.trimMemory2(this, android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
            exitProcess(0)
        }
        lastBackPressTime = System.currentTimeMillis()
        Toast.makeText(applicationContext, R.string.home_exit_the_application, Toast.LENGTH_SHORT).show()
    }

    @DebugLog
    private fun showNewUserRecommendDialog() {
        // Only registration intents ask for a recommended room. The callback drops the result once
        // the activity is destroyed or when no room came back.
        if (intent != null && intent.getBooleanExtra("KEY_FROMREGISTER", false)) {
            HomeRepository.getNewUserRecommendRoom { room ->
                if (lifecycle.currentState == Lifecycle.State.DESTROYED || room == null) {
                    return@getNewUserRecommendRoom
                }
                getDialogManager()?.enqueueDialog(DiversionDialog().setRecommendRoom(room))
            }
        }
    }

    private fun handleLatestUnreadMsg(msg: LatestUnreadMsg?) {
        // Any exception during this handling is caught and printed, so it never reaches the
        // observer.
        try {
            LogUtil.info("MainActivity", "getLatestUnreadMsg:${msg?.avatarUrl} ${msg?.uid}")
            msg?.avatarUrl?.apply {
                if (!TextUtils.isEmpty(this)) {
                    updateUnreadMsgAvatar(this)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateUnreadMsgAvatar(avatarUrl: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            // Glide's submit().get() blocks until the image loads, which is why this runs on IO. A
            // failure becomes null and ends the coroutine without touching the view.
            val avatar = try {
                Glide.with(this@MainActivity).load(avatarUrl).submit().get()
            } catch (e: Exception) {
                null
            } ?: return@launch
            // The view is updated back on the main thread, and the message-tab avatar is shown
            // with the loaded drawable.
            withContext(Dispatchers.Main) {
                tabContainer?.getTabAt(FlavorDiffConfigUtils.messageTabPosition)?.customView?.tab_avatar?.run {
                    setImageDrawable(avatar)
                    show()
                }
            }
        }
    }

    private fun handlePrivacy() {
        val hdid = Axis.getService(IHiido::class.java)?.hdid
        LogUtil.info("MainActivity", "Privacy hdid $hdid")
        // The flag is cleared before the dialog coroutine is launched, so repeated calls show it
        // only once until logout or kick-out re-arms it.
        if (privacyPending) {
            privacyPending = false
            lifecycleScope.launch(Dispatchers.Main) {
                Axis.getService(IPrivacyService::class.java)?.showPrivacyDialog()
            }
        }

    }

}
