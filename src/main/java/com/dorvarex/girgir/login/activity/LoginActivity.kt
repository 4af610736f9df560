/*
 * Runs the login screen: it hosts the main, phone and password fragments in one container and
 * routes one-key, SMS, password, WeChat and QQ logins into LoginViewModel. Fragments call the
 * public entry points such as gotoLogin, loginOneKey and loginThirdParty, which check the privacy
 * checkbox, the installed client app and the phone-state permission before handing off to the view
 * model. Results come back through the LiveData observers set up in registerObserver, which open
 * screens, set error states, toast, show snackbars and toggle loading. The fields
 * pendingOneKeyToken, pendingThirdPartyProduct, waitingForOneKey and pendingJumpHome are shared
 * across these paths and track logins that are deferred until the next onResume.
 */
package com.dorvarex.girgir.login.activity

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import axis.ServiceHub
import log.LogUtil
import app.scene.LeafScene
import privacy.PrivacyHdidChangeEvent
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.TimeCatch
import com.dorvarex.girgir.commonresource.util.TimeCatchType
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.auth.AuthFailResult
import com.dorvarex.girgir.framework.glide.glideUtils
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.DeviceUtil
import com.dorvarex.girgir.framework.util.DeviceUuidUtil
import com.dorvarex.girgir.framework.util.InstalledAppChecker
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.StatusBarUtil
import com.dorvarex.girgir.framework.util.TimeLogUtil
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.UrlUtil
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.IOaid
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.login.IPrivacyService
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.login.been.PreLoginSucEvent
import com.dorvarex.girgir.login.fragment.LoginMainPageFragment
import com.dorvarex.girgir.login.fragment.PasswordLoginFragment
import com.dorvarex.girgir.login.fragment.PhoneLoginFragment
import com.dorvarex.girgir.login.jumpfirstactivity.JumpFirstActivityUtil
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.login.privacy.dialog.SimplePrivacyDialog
import com.dorvarex.girgir.login.snackbar.LoginSnackBarManager
import com.dorvarex.girgir.login.util.LoginReportData
import com.dorvarex.girgir.login.util.OneKeyManager
import com.dorvarex.girgir.login.viewmodel.LoginViewModel
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.norvino.queue.scene.IScene
import com.yy.hiidostatis.api.HiidoSDK
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import storage.AppStorage
import tv.athena.annotation.MessageBinding
import tv.athena.thirdparty.api.ThirdPartyProduct
import kotlin.system.exitProcess

/**
 *
 * LoginActivity，用于统一承接登录流程
 *
 */
class LoginActivity : BaseActivity() {

    /**
     * Read in onCreate from the ARGS_HIDE_BACKPRESS_KEY extra, false when the extra is absent.
     */
    private var hideBackPress: Boolean = false

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means no earlier
     * press, so the first press can never exit.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Created on first access and scoped to this activity, so every fragment and observer here
     * shares one LoginViewModel instance.
     */
    private val mViewModel: LoginViewModel by lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    /**
     * Set when a one-key jump was asked for while a third-party or one-key login was still
     * running; resumePendingJump later replays it.
     */
    private var pendingJumpHome = false
    /**
     * True while a login started from the main page (loginPage 1 with WeChat or QQ, or a one-key
     * token login) is in progress; checkOneKeyAndJump turns it into pendingJumpHome instead of
     * starting one-key login again.
     */
    private var waitingForOneKey = false
    /**
     * Empty means no deferred token; otherwise the token waits for the next onResume, which calls
     * loginOneKey again to actually start it.
     */
    private var pendingOneKeyToken = ""
    /**
     * Third-party product deferred the same way as pendingOneKeyToken, replayed by onResume.
     */
    private var pendingThirdPartyProduct: ThirdPartyProduct? = null

    /**
     * Makes the OAID fetch in onResume run only on the first resume of this instance.
     */
    private var firstResume = true

    /**
     * Lazy so the container lookup happens only after setContentView in onCreate; snackbars are
     * attached to that same FrameLayout.
     */
    private val snackBarManager: LoginSnackBarManager by lazy {
        val baseView = findViewById<FrameLayout>(R.id.container)
        LoginSnackBarManager(this, baseView)
    }

    /**
     * Hides the soft keyboard before closing, so it does not stay up over the next screen.
     */
    override fun finish() {
        hideKeyboard()
        super.finish()
    }

    /**
     * Forwards every result to each fragment currently in supportFragmentManager, so a fragment
     * gets results even for requests the activity started.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Sends the result to the activity's own handling first, then to the fragments.
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // A back-stack count of 0 means the main page is showing, because only the phone and
        // password fragments are added to the back stack in showFragment.
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        LogUtil.info("LoginActivity", "onBackPressed() count: $backStackEntryCount")
        // On the main page, back sends the user to the home launcher instead of finishing, so the
        // login screen stays in place behind it.
        if (backStackEntryCount == 0) {
            try {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addCategory(Intent.CATEGORY_HOME)
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtil.error("LoginActivity", "onBackPressed fail", e)
                exitOnDoubleBack()
            } catch (e: SecurityException) {
                LogUtil.error("LoginActivity", "onBackPressed fail", e)
                exitOnDoubleBack()
            }
        } else {
            // Pops the phone or password fragment and returns to the main page.
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * Builds the screen, shows the main fragment, wires the observers and handles any kick-out
     * reason passed in the intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TimeLogUtil.logTime("LoginActivity onCreate start")
        // Clears the window background so only the layout draws behind the content.
        window.setBackgroundDrawable(null)
        setContentView(R.layout.login_activity_single)

        hideBackPress = intent.getBooleanExtra(ARGS_HIDE_BACKPRESS_KEY, false)

        // The main page replaces the container without a back-stack entry, so it is the bottom of
        // the login navigation.
        showFragment(FRAGMENT_TAG_MAIN)

        // Observers must be registered before any view model work can post results; they are bound
        // to this activity's lifecycle.
        registerObserver()

        handleKickOut()

        // 已同意隐私协议时在这里初始化账号服务
        ServiceHub.getService(IPrivacyService::class.java)?.let {
            if (it.isAgreePrivacyAgreement()) {
                // When the privacy agreement was already accepted the account service is started
                // right away; otherwise the FIRST privacy dialog's callback in showPrivacyDialog
                // does it after the user agrees.
                ServiceHub.getService(IAccountService::class.java)?.init()
            }
        }

        // Marks the login activity as present; onDestroy sets it back to false.
        ServiceHub.getService(ILoginService::class.java)?.setLoginActExistStatus(true)
        StatusBarUtil.setTransparent(this)
        setupTransparencyBar()
        TimeLogUtil.logTime("LoginActivity onCreate end")
        // The privacy dialog is posted 1000 ms later on the container view, which is why
        // showPrivacyDialog checks again whether the activity is still alive.
        findViewById<FrameLayout>(R.id.container).postDelayed(
            {
                showPrivacyDialog()
            },
            1000L
        )
    }

    /**
     * Releases OneKeyManager and clears the presence flag before the base class tears the activity
     * down.
     */
    override fun onDestroy() {
        OneKeyManager.release()
        ServiceHub.getService(ILoginService::class.java)?.setLoginActExistStatus(false)
        super.onDestroy()
    }

    /**
     * A relaunch of the already-running activity resets the view model through initNewIntent, the
     * same as onRestart.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        mViewModel.initNewIntent()
    }

    override fun onRestart() {
        super.onRestart()
        LogUtil.info("LoginActivity", "onRestart() initNewIntent")
        mViewModel.initNewIntent()
    }

    /**
     * Replays any deferred one-key or third-party login and fetches the OAID once per instance.
     */
    override fun onResume() {
        super.onResume()
        LogUtil.info("LoginActivity", "onWindowFocusChanged() resume")
        // Starts and immediately stops the Splash timing entry under key2.
        TimeCatch.start(TimeCatchType.Splash, "key2")?.stop()

        // A non-empty token here was stored by an earlier loginOneKey call; calling loginOneKey
        // again with it clears the field and starts the real login.
        if (pendingOneKeyToken.isNotEmpty()) {
            loginOneKey(pendingOneKeyToken)
        }

        // Same replay for a stored product: the second call to loginThirdParty clears the field
        // and starts the login.
        if (pendingThirdPartyProduct != null) {
            loginThirdParty(pendingThirdPartyProduct!!)
        }

        if (firstResume) {
            firstResume = false
            // The result is not used here; the call only triggers the OAID fetch early, so later
            // getOaidSuspend calls in loginOneKey and loginThirdParty can reuse it.
            lifecycleScope.launch(Dispatchers.Main) {
                ServiceHub.getService(IOaid::class.java)?.getOaidSuspend()
            }
        }
    }

    /**
     * Bus event sent when pre-login finishes; on success it may start one-key login from the main
     * page.
     */
    @MessageBinding
    fun preLoginSucEvent(event: PreLoginSucEvent) {
        // Once the view model has already decided to jump home, a late pre-login event must not
        // start another login.
        if (mViewModel.jumpHome.value == true) {
            LogUtil.info("LoginActivity", "preLoginSucEvent，mJumpHome true")
            return
        }
        LogUtil.info("LoginActivity", "preLoginSucEvent() success: ${event.success}")
        if (event.success) {
            checkOneKeyAndJump()
        }
    }

    /**
     * Sizes the given placeholder view to the status bar height so content starts below the status
     * bar; a null view does nothing.
     */
    fun setTransparencyBar(view: View?) {
        if (view == null) {
            return
        }
        StatusBarUtil.setTranslucent(this)
        val statusBarHeight = ScreenUtils.getStatusBarHeight(this)
        val layoutParams = view.layoutParams
        layoutParams.height = statusBarHeight
        view.layoutParams = layoutParams

        // Below API 23 (Android M) the placeholder also gets a solid background colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.setBackgroundColor(resources.getColor(R.color.bg_8_ffcccccc))
        }
    }

    /**
     * Shows the follow-up privacy dialog after the first one was declined: agreeing runs the
     * original callback, declining finishes the login activity.
     */
    fun showSecondPrivacyDialog(callback: () -> Unit) {
        val privacyDialog = ServiceHub.getService(IPrivacyService::class.java)?.getPrivacyDialog(
            this,
            IPrivacyService.Scenes.SECOND
        ) { agreed ->
            if (agreed) {
                callback()
            } else {
                finish()
            }
        }
        // Put at the front of the dialog queue so it comes before any other pending dialog.
        getDialogManager()?.enqueueDialogFirst(privacyDialog as IDialog)
        // Then tells the dialog manager a dialog was dismissed.
        getDialogManager()?.onDialogDismissed()
    }

    /**
     * Connects every LiveData output of the view model to its UI effect; each observer only runs
     * while this activity is started.
     */
    private fun registerObserver() {
        mViewModel.jumpHome.observe(this) {
            // Any emission of jumpHome hands navigation to JumpFirstActivityUtil, which is given
            // finish as the step that closes this activity.
            JumpFirstActivityUtil.handle { finish() }
        }

        mViewModel.navigateToConfirmInfo.observe(this) {
            // Nothing happens when userInfo is null; otherwise the confirm-info screen opens with
            // the phone number and a login type derived from the current product (0 when the
            // service is missing), and this activity finishes.
            mViewModel.userInfo?.let { userInfo ->
                ServiceHub.getService(ILoginService::class.java)?.toConfirmInfoActivity(
                    this,
                    userInfo,
                    mViewModel.phoneNumber,
                    ServiceHub.getService(ILoginService::class.java)?.getLoginType(mViewModel.currentProduct) ?: 0
                )
                finish()
            }
        }

        mViewModel.authFailResult.observe(this) { result ->
            if (result != null) {
                // Any failure first replays a deferred one-key step, so a failed third-party
                // attempt started from the main page does not leave the one-key flow stuck.
                resumePendingJump()
                // A rawCode of -16 skips the result-code mapping: rawDescription is used as a URL,
                // the device language is appended as the lang parameter, and it opens in a web
                // view.
                if (result.rawCode == -16) {
                    ServiceHub.getService(IWebViewService::class.java)?.openWebView(this, UrlUtil.appendParam(result.rawDescription, "lang", DeviceUtil.getLanguage()))
                    return@observe
                }
                // Maps the server result code to a view-model error state; for example 400002
                // gives state 8 and 400003 gives 9, both without a toast.
                when (result.resultCode) {
                    400002, 400003 -> {
                        if (result.resultCode == 400002) {
                            mViewModel.setErrorState(8)
                        } else {
                            mViewModel.setErrorState(9)
                        }
                    }
                    // These two codes show a blocking info dialog instead of setting an error
                    // state.
                    400006, 410014 -> {
                        showAccountBandDialog(result = result)
                    }
                    400011, 400013 -> {
                        mViewModel.setErrorState(-2)
                    }
                    400012, 400014 -> {
                        mViewModel.setErrorState(3)
                    }
                    // 400005 shows the raw server text, while 910014 below shows the processed
                    // description, both with error state -3.
                    400005 -> {
                        mViewModel.setErrorState(-3, result.rawDescription)
                    }
                    910014 -> {
                        mViewModel.setErrorState(-3, result.description)
                    }
                    // 1200001 sets state -1 and picks a toast: a WeChat-specific message only when
                    // the login came from a third party and the product was WeChat, the generic
                    // failure text in every other case.
                    1200001 -> {
                        mViewModel.setErrorState(-1)
                        if (mViewModel.loginFrom == LoginViewModel.LoginFrom.THIRD_PART) {
                            if (mViewModel.currentProduct == ThirdPartyProduct.WECHAT) {
                                ToastUtils.showToastRes(R.string.login_fail_uninstall_wechat)
                            } else {
                                ToastUtils.showToastRes(R.string.login_fail_toast)
                            }
                        } else {
                            ToastUtils.showToastRes(R.string.login_fail_toast)
                        }
                    }
                    else -> {
                        // Any code not listed gets state -1 with the server description plus the
                        // generic failure toast.
                        mViewModel.setErrorState(-1, result.description)
                        ToastUtils.showToastRes(R.string.login_fail_toast)
                    }
                }
            }
        }

        // A null snackbar info closes the current snackbar; otherwise its type and argument array
        // are spread into show.
        mViewModel.snackbarInfo.observe(this) {
            if (it == null) {
                snackBarManager.dismiss()
            } else {
                snackBarManager.show(it.type, *it.args)
            }
        }

        // A null loading state is ignored; true shows and false hides the loading indicator.
        mViewModel.loadingState.observe(this) {
            if (it != null) {
                if (it) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }
        }
    }

    /**
     * Used only when going to the home launcher failed; two presses within 2000 ms close the app.
     * Example: a press at 10000 ms stores the time and toasts; a press at 11500 ms is 1500 ms
     * later and exits; a press at 12500 ms instead is 2500 ms later, so it stores the new time and
     * toasts again.
     */
    private fun exitOnDoubleBack() {
        if (lastBackPressTime > 0 &&
            (System.currentTimeMillis() - lastBackPressTime) <= 2000L
        ) {
            // Finishes every activity in this task, clears the image memory cache, then ends the
            // process.
            finishAffinity()
            glideUtils.clearMemory2(this)
            exitProcess(0)
        } else {
            lastBackPressTime = System.currentTimeMillis()
            Toast.makeText(
                applicationContext,
                R.string.home_exit_the_application,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Makes sure the privacy checkbox is ticked before a login continues. If it is already
     * selected the callback runs at once with true. Otherwise a simple privacy dialog is shown on
     * the current container fragment; agreeing ticks the box and calls back with true. If the
     * container is empty, no dialog is shown and the callback is never called.
     */
    private fun showAgreePrivacyAndUserAgreementDialog(view: ImageView, callback: (Boolean) -> Unit) {
        if (view.isSelected) {
            callback(true)
            return
        }
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment != null) {
            val dialog = SimplePrivacyDialog()
            dialog.setAgreeCallback {
                view.isSelected = true
                callback(true)
            }
            dialog.show(fragment)
        }
    }

    /**
     * Starts one-key login from the main page, or defers it. Nothing happens unless one-key is
     * enabled and LoginMainPageFragment is in the container. While another main-page login is
     * running (waitingForOneKey), it only records pendingJumpHome so resumePendingJump can retry
     * later; otherwise it clears both flags and starts one-key login with the fragment's privacy
     * checkbox state.
     */
    fun checkOneKeyAndJump() {
        if (OneKeyManager.isOneKeyEnable()) {
            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            if (fragment != null && fragment is LoginMainPageFragment) {
                if (waitingForOneKey) {
                    pendingJumpHome = true
                    waitingForOneKey = false
                } else {
                    pendingJumpHome = false
                    waitingForOneKey = false
                    OneKeyManager.oneKeyLogin(this, fragment.isPrivacyChecked())
                }
            }
        }
    }

    /**
     * Final step after the permission request: starts statistics, sends the channel report, then
     * dispatches by type. QQ and WeChat start the third-party login here, while SMS and PASSWORD
     * only run the caller's callback, which may be null.
     */
    private fun runAfterPhonePermission(loginPage: Int, type: LoginType, callback: (() -> Unit)?) {
        LogUtil.info("LoginActivity", "runAfterPhonePermission")
        HiidoSDK.instance().appRun()
        // 渠道统计
        ServiceHub.getService(IUserService::class.java)?.sendChannelReportInfo()

        when (type) {
            LoginType.QQ -> {
                loginQq(loginPage)
            }
            LoginType.SMS -> {
                callback?.invoke()
            }
            LoginType.WECHAT -> {
                loginWechat(loginPage)
            }
            LoginType.PASSWORD -> {
                callback?.invoke()
            }
        }
    }

    /**
     * Asks for READ_PHONE_STATE but continues the login whether it is granted, refused or the
     * request throws; only a grant sets DeviceUuidUtil.cached to true.
     */
    private fun requestPhonePermissionLogin(loginPage: Int, type: LoginType, callback: (() -> Unit)?) {
        try {
            requestPermission(
                object : PermissionCallback {
                    override fun hasPermission() {
                        LogUtil.info("PrivacyDialog", "requestEachCombined granted true")
                        DeviceUuidUtil.cached = true
                        runAfterPhonePermission(loginPage, type, callback)
                    }

                    override fun noPermission() {
                        LogUtil.info("PrivacyDialog", "requestEachCombined granted false")
                        runAfterPhonePermission(loginPage, type, callback)
                    }
                },
                Manifest.permission.READ_PHONE_STATE
            )
        } catch (e: Exception) {
            LogUtil.info("LoginActivity", "requestEachCombined error:${e.stackTraceToString()}")
            runAfterPhonePermission(loginPage, type, callback)
        }
    }

    /**
     * Queues the privacy dialog for the given scene unless a PrivacyDialog is already showing.
     * Agreeing runs the callback; declining shows the second privacy dialog with the same
     * callback, and declining that one finishes the activity.
     */
    fun showPrivacyDialogFor(scenes: IPrivacyService.Scenes, callback: () -> Unit) {
        if (PrivacyDialog.isShowing()) return
        val privacyDialog = ServiceHub.getService(IPrivacyService::class.java)?.getPrivacyDialog(
            this,
            scenes
        ) { agreed ->
            if (agreed) {
                callback()
            } else {
                showSecondPrivacyDialog(callback)
            }
        }
        // Added at the back of the dialog queue, unlike the second dialog, which jumps to the
        // front.
        getDialogManager()?.enqueueDialog(privacyDialog as IDialog)
    }

    /**
     * Runs from the delayed post in onCreate, so it must return if the activity has meanwhile been
     * finished or destroyed.
     */
    private fun showPrivacyDialog() {
        if (isFinishing || isDestroyed) return
        showPrivacyDialogFor(IPrivacyService.Scenes.FIRST) {
            ServiceHub.getService(IAccountService::class.java)?.init()
        }
    }

    /**
     * Shows the reason the user was sent back to login, read from the KICK_OUT_TYPE_KEY extra,
     * where 0 is used when the extra is missing.
     */
    private fun handleKickOut() {
        val intent = getIntent()
        val kickOutType = intent.getIntExtra(KICK_OUT_TYPE_KEY, 0)
        if (kickOutType == ILoginService.KickOutType.None.value) {
            return
        }

        val errorMessage = intent.getStringExtra("key_kickout_content")
        // The kick-out event is consumed once a non-None type is seen, before any dialog is
        // chosen; a type matching none of the branches below is consumed without a dialog.
        ServiceHub.getService(ILoginService::class.java)?.consumeKickOutEvent()
        if (kickOutType == ILoginService.KickOutType.MultiLogin.value) {
            ServiceHub.getService(ILoginService::class.java)?.showKickOutDialog(
                this,
                "",
                getString(R.string.login_kick_out_content),
                ""
            )
        } else if (kickOutType == ILoginService.KickOutType.AccountCancel.value) {
            // The cancelled account's uid comes from the config store and falls back to 0 when the
            // store or the value is missing, so the message then shows 0.
            val storage = AppStorage.store.configStore()
            val uid = storage?.getLong("account_cancel_login_uid", 0L) ?: 0L
            ServiceHub.getService(ILoginService::class.java)?.showKickOutDialog(
                this,
                "",
                String.format(getString(R.string.kick_out_account_cancel_msg), uid.toString()),
                ""
            )
        } else if (kickOutType == ILoginService.KickOutType.Prohibition.value) {
            // Uses the message passed in the intent when it is non-empty; a null or empty message
            // falls back to the default prohibition text.
            ServiceHub.getService(ILoginService::class.java)?.showKickOutDialog(
                this,
                "",
                if ((errorMessage?.isNotEmpty()).isTrue) errorMessage!! else getString(R.string.login_kick_out_prohibition_msg),
                ""
            )
        } else if (kickOutType == ILoginService.KickOutType.ResetPassword.value) {
            // The reset-password notice can only be closed with its confirm button: no cancel
            // button, no back key and no outside touch.
            CommonDialog.Builder()
                .content(AppContextHolder.resourceHelper.getString(R.string.login_reset_pwd_dialog_content))
                .confirmText(AppContextHolder.resourceHelper.getString(R.string.ok))
                .hideCancel(true)
                .gravity(Gravity.CENTER)
                .cancelOnTouchOutside(false)
                .cancelable(false)
                .build()
                .show(this)
        }
    }

    /**
     * Two-phase start for a one-key token. The first call only stores the token and returns; the
     * next onResume calls this again, and that call clears the stored token and starts the login.
     * Example: loginOneKey("t") stores "t", then onResume calls loginOneKey("t"), which clears it
     * and logs in with "t".
     */
    fun loginOneKey(token: String) {
        if (pendingOneKeyToken.isEmpty()) {
            pendingOneKeyToken = token
            return
        } else {
            pendingOneKeyToken = ""
        }
        // Marks a main-page login as running so checkOneKeyAndJump defers instead of starting a
        // second one-key attempt.
        waitingForOneKey = true
        lifecycleScope.launch(Dispatchers.Main) {
            // Waits for the OAID on the main thread before the permission step, then moves that
            // step to the IO dispatcher.
            val oaid = ServiceHub.getService(IOaid::class.java)?.getOaidSuspend()
            LogUtil.info("LoginActivity", "getOaidSuspend oaid:$oaid")
            withContext(Dispatchers.IO) {
                loginOneKeyWithPermission(token)
            }
        }
    }

    /**
     * Replays a deferred one-key jump. Both flags are cleared first, so checkOneKeyAndJump then
     * takes its start-login branch rather than deferring again.
     */
    private fun resumePendingJump() {
        if (waitingForOneKey || pendingJumpHome) {
            pendingJumpHome = false
            waitingForOneKey = false
            checkOneKeyAndJump()
        }
    }

    /**
     * Completes a one-key login: starts statistics, sends the channel report, then hands the token
     * to the view model.
     */
    private fun loginWithToken(token: String) {
        HiidoSDK.instance().appRun()
        ServiceHub.getService(IUserService::class.java)?.sendChannelReportInfo()
        mViewModel.loginByToken(token)
    }

    /**
     * Same reporting steps as loginWithToken, followed by the third-party login for the given
     * product.
     */
    private fun startThirdPartyLogin(product: ThirdPartyProduct) {
        HiidoSDK.instance().appRun()
        ServiceHub.getService(IUserService::class.java)?.sendChannelReportInfo()
        mViewModel.loginThirdParty(this, product)
    }

    /**
     * Records login way 7 and the page for reporting before the WeChat login; statistics and
     * channel reporting were already done in runAfterPhonePermission.
     */
    private fun loginWechat(loginPage: Int) {
        LoginReportData.setLoginWay(7)
        LoginReportData.setLoginPage(loginPage)
        mViewModel.loginThirdParty(this, ThirdPartyProduct.WECHAT)
    }

    /**
     * QQ counterpart of loginWechat, reported as login way 8.
     */
    private fun loginQq(loginPage: Int) {
        LoginReportData.setLoginWay(8)
        LoginReportData.setLoginPage(loginPage)
        mViewModel.loginThirdParty(this, ThirdPartyProduct.QQ)
    }

    /**
     * Shows the server's description in an info dialog, but only while Auth.loginInfo exists and
     * its credential is valid; a null loginInfo counts as invalid, since isTrue treats null as
     * false.
     */
    private fun showAccountBandDialog(result: AuthFailResult) {
        val loginTempInfo = Auth.loginInfo
        if (!(loginTempInfo?.isCredentialValid()).isTrue) {
            LogUtil.info("LoginActivity", "showAccountBandDialog with invalid loginTempInfo, ignored.")
            return
        }
        lifecycleScope.launch(Dispatchers.Main) {
            CommonDialog.Builder()
                .content(result.description ?: "")
                .confirmText(AppContextHolder.resourceHelper.getString(R.string.ok))
                .hideCancel(true)
                .build()
                .show(this@LoginActivity)
        }
    }

    /**
     * peekDecorView returns null before the decor view exists; in that case there is no window to
     * hide the keyboard from.
     */
    private fun hideKeyboard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = window.peekDecorView()
        if (view != null) {
            manager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Opens the phone-number login fragment and records login way 3 on page 2 for reporting.
     */
    fun gotoPhoneLogin() {
        showFragment(FRAGMENT_TAG_PHONE)
        LoginReportData.setLoginWay(3)
        LoginReportData.setLoginPage(2)
    }

    fun gotoPasswordLogin() {
        showFragment(FRAGMENT_TAG_PASSWORD)
    }

    /**
     * Two-phase start for a third-party login, like loginOneKey: the first call stores the
     * product, and the replay from onResume clears it, marks waitingForOneKey, waits for the OAID
     * and runs the permission step on the IO dispatcher.
     */
    fun loginThirdParty(product: ThirdPartyProduct) {
        if (pendingThirdPartyProduct == null) {
            pendingThirdPartyProduct = product
        } else {
            pendingThirdPartyProduct = null
            waitingForOneKey = true
            lifecycleScope.launch(Dispatchers.Main) {
                val oaid = ServiceHub.getService(IOaid::class.java)?.getOaidSuspend()
                LogUtil.info("LoginActivity", "getOaidSuspend oaid:$oaid")
                withContext(Dispatchers.IO) {
                    loginThirdPartyWithPermission(product)
                }
            }
        }
    }

    /**
     * Runs the third-party login after an optional READ_PHONE_STATE request. If the permission was
     * already refused the same day, the thrown exception jumps to the catch block so the login
     * starts without asking again; grant, refusal and errors all lead to startThirdPartyLogin.
     */
    private fun loginThirdPartyWithPermission(product: ThirdPartyProduct) {
        try {
            ServiceHub.getService(IPrivacyService::class.java)?.let {
                if (it.isPhonePermissionDeniedSameDay()) {
                    throw Exception("PhonePermissionDeniedSameDay")
                }
            }
            requestPermission(
                object : PermissionCallback {
                    override fun hasPermission() {
                        LogUtil.info("LoginActivity", "loginThirdParty Permission granted true")
                        DeviceUuidUtil.cached = true
                        startThirdPartyLogin(product)
                    }

                    override fun noPermission() {
                        LogUtil.info("LoginActivity", "loginThirdParty Permission granted false")
                        startThirdPartyLogin(product)
                    }
                },
                Manifest.permission.READ_PHONE_STATE
            )
        } catch (e: Exception) {
            LogUtil.info("LoginActivity", "loginThirdParty Permission error:${e.stackTraceToString()}")
            startThirdPartyLogin(product)
        }
    }

    /**
     * Token version of loginThirdPartyWithPermission: same same-day check and permission request,
     * and every outcome ends in loginWithToken.
     */
    private fun loginOneKeyWithPermission(token: String) {
        try {
            ServiceHub.getService(IPrivacyService::class.java)?.let {
                if (it.isPhonePermissionDeniedSameDay()) {
                    throw Exception("PhonePermissionDeniedSameDay")
                }
            }
            requestPermission(
                object : PermissionCallback {
                    override fun hasPermission() {
                        LogUtil.info("LoginActivity", "loginOneKey requestEachCombined granted true")
                        DeviceUuidUtil.cached = true
                        loginWithToken(token)
                    }

                    override fun noPermission() {
                        LogUtil.info("LoginActivity", "loginOneKey requestEachCombined granted false")
                        loginWithToken(token)
                    }
                },
                Manifest.permission.READ_PHONE_STATE
            )
        } catch (e: Exception) {
            LogUtil.info("LoginActivity", "loginOneKey requestEachCombined error:${e.stackTraceToString()}")
            loginWithToken(token)
        }
    }

    /**
     * Reacts to a privacy-and-HDID change by sending a fixed statistics event through IHiido.
     */
    @MessageBinding
    fun onPrivacyConfirmAndHdidChangeEvent(event: PrivacyHdidChangeEvent) {
        ServiceHub.getService(IHiido::class.java)?.sendEvent("20001", "0001", "")
    }

    /**
     * Lets fragments run the same checkbox-or-dialog check that gotoLogin uses.
     */
    fun requestPrivacyAgreement(privacyCheckBox: ImageView, callback: (Boolean) -> Unit) {
        showAgreePrivacyAndUserAgreementDialog(privacyCheckBox, callback)
    }

    /**
     * Runs the permission step on the main thread in a lifecycle-bound coroutine, so it is
     * cancelled if the activity is destroyed first.
     */
    private fun checkOAIDAndGo(loginPage: Int, type: LoginType, callback: (() -> Unit)?) {
        lifecycleScope.launch(Dispatchers.Main) {
            requestPhonePermissionLogin(loginPage, type, callback)
        }
    }

    /**
     * Posted on the decor view so ScreenUtils is set up on a later main-thread pass instead of
     * inside onCreate.
     */
    @DebugLog
    private fun setupTransparencyBar() {
        val decorView = window?.decorView
        decorView?.post {
            ScreenUtils.init(this@LoginActivity)
        }
    }

    /**
     * Common entry for the login buttons. SMS from any page other than 2 and PASSWORD from any
     * page other than 6 only open their own fragment. Otherwise it requires the privacy checkbox,
     * checks that the QQ or WeChat client is installed, sets waitingForOneKey for WeChat or QQ
     * started from page 1, and continues to the permission step.
     */
    fun gotoLogin(loginPage: Int, privacyCheckBox: ImageView, loginType: LoginType, callback: (() -> Unit)? = null) {
        if (loginType == LoginType.SMS && loginPage != 2) {
            gotoPhoneLogin()
            return
        }
        if (loginType == LoginType.PASSWORD && loginPage != 6) {
            gotoPasswordLogin()
            return
        }

        // With the box unticked, agreeing resets the login state, ticks the box and calls
        // gotoLogin again, which then passes this check; without agreement nothing further
        // happens.
        if (!privacyCheckBox.isSelected) {
            showAgreePrivacyAndUserAgreementDialog(privacyCheckBox) {
                if (it) {
                    waitingForOneKey = loginPage == 1 &&
                        (loginType == LoginType.WECHAT || loginType == LoginType.QQ)
                    mViewModel.resetLoginState()
                    privacyCheckBox.isSelected = true
                    gotoLogin(loginPage, privacyCheckBox, loginType, callback)
                }
            }
            return
        }

        // Only QQ and WECHAT get a package name; other types get an empty one, so the install
        // check below is skipped for them.
        val pkgName: String = when (loginType) {
            LoginType.QQ -> {
                "com.tencent.mobileqq"
            }
            LoginType.WECHAT -> {
                "com.tencent.mm"
            }
            else -> {
                ""
            }
        }
        var tipMessage = ""
        when (loginType) {
            LoginType.QQ -> {
                tipMessage = AppContextHolder.resourceHelper.getString(R.string.login_not_install_qq)
            }
            LoginType.WECHAT -> {
                tipMessage = AppContextHolder.resourceHelper.getString(R.string.login_not_install_wechat)
            }
            else -> {
            }
        }
        // A missing client shows the matching tip and replays any deferred one-key jump instead of
        // leaving it waiting.
        if (pkgName.isNotBlank() && !InstalledAppChecker.isPackageInstalled(pkgName)) {
            OneKeyManager.showToast(tipMessage)
            resumePendingJump()
            return
        }
        // Example: WECHAT from page 1 sets the flag to true, while QQ from page 6 sets it to
        // false.
        waitingForOneKey = loginPage == 1 &&
                (loginType == LoginType.WECHAT || loginType == LoginType.QQ)
        checkOAIDAndGo(loginPage, loginType, callback)
    }

    /**
     * Swaps the container fragment by tag; the tag is also the fragment tag, and an unknown tag
     * does nothing.
     */
    fun showFragment(showTag: String) {
        when (showTag) {
            FRAGMENT_TAG_MAIN -> {
                // The main page has no back-stack entry; the phone and password pages below add
                // one so back returns to the main page.
                supportFragmentManager.beginTransaction().replace(R.id.container, LoginMainPageFragment(), showTag).commitAllowingStateLoss()
            }
            FRAGMENT_TAG_PHONE -> {
                supportFragmentManager.beginTransaction().replace(R.id.container, PhoneLoginFragment(), showTag).addToBackStack(null).commitAllowingStateLoss()
            }
            FRAGMENT_TAG_PASSWORD -> {
                supportFragmentManager.beginTransaction().replace(R.id.container, PasswordLoginFragment(), showTag).addToBackStack(null).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Intent keys and fragment tags, plus the static way to open this screen.
     */
    companion object {

        const val ARGS_HIDE_BACKPRESS_KEY = "ARGS_HIDE_BACKPRESS"

        const val KICK_OUT_TYPE_KEY = "KickOutType"

        private const val FRAGMENT_TAG_MAIN = "login_main_fragment"
        private const val FRAGMENT_TAG_PHONE = "login_phone_fragment"
        private const val FRAGMENT_TAG_PASSWORD = "login_password_fragment"

        /**
         *
         * 启动LoginActivity
         *
         * @param context 用来启动的context，为空时使用应用context
         * @param hideBackPress 是否隐藏backPress
         * @param errorMessage 踢出等信息
         */
        fun startLoginActivity(
            context: Context?,
            hideBackPress: Boolean,
            kickOutType: Int,
            showPrivacy: Boolean,
            errorMessage: String?
        ) {
            // Falls back to the application context when none is given; if that is also null,
            // nothing is started.
            var realContext = context
            if (realContext == null) {
                realContext = AppContextHolder.resourceHelper.getAppContext()
            }
            if (realContext != null) {
                val intent = Intent(realContext, LoginActivity::class.java)
                intent.putExtra(ARGS_HIDE_BACKPRESS_KEY, hideBackPress)
                intent.putExtra(KICK_OUT_TYPE_KEY, kickOutType)
                intent.putExtra("isShowPrivacy", showPrivacy)
                intent.putExtra("key_kickout_content", errorMessage)
                // A non-Activity context, including the application-context fallback, needs
                // FLAG_ACTIVITY_NEW_TASK to start an activity.
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                realContext.startActivity(intent)
            }
        }

        /**
         * 踢出登录
         */
        fun startLoginActivityWithKickOut(context: Context?, hideBackPress: Boolean, kickOutType: ILoginService.KickOutType, showPrivacy: Boolean, kickOutContent: String?) {
            // Passes the enum's int value, which handleKickOut compares against the KickOutType
            // values.
            startLoginActivity(context, hideBackPress, kickOutType.value, showPrivacy, kickOutContent)
        }
    }

    /**
     * Reports LeafScene as the scene type of this activity.
     */
    override fun currentScene(): Class<out IScene> {
        return LeafScene::class.java
    }

    /**
     * Login methods accepted by gotoLogin; only QQ and WECHAT need an installed client, while SMS
     * and PASSWORD run the caller's callback.
     */
    enum class LoginType {
        SMS, WECHAT, QQ, PASSWORD
    }
}
