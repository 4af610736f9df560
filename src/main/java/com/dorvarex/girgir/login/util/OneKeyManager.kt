/*
 * Runs the carrier one-key flow built on JVerificationInterface for two uses: logging in from
 * LoginActivity and binding a phone number to the signed-in account. initJVerification initializes
 * the SDK and pre-fetches the number. Only after that pre-fetch succeeds (preLoginSuccess) do
 * oneKeyLogin and oneKeyBindPhone show the SDK auth page; otherwise they report why and fall back
 * to other screens. Each entry first sets a JVerifyUIConfig with custom views, then calls
 * loginAuth. loginAuth's result and page-event callbacks feed shared singleton state: the two
 * privacy-checked flags, the auth watchdog job and the loading dialog. release clears that state
 * and runs on the success, fallback, navigation, third-party and close paths.
 */
package com.dorvarex.girgir.login.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.telephony.TelephonyManager
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import app.axis.ServiceHub
import app.env.EnvManager
import app.log.LogUtil
import auth.UserSession

import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.VerifyListener

import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.glide.loadAvatar
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.InstalledAppChecker
import com.dorvarex.girgir.framework.util.LoginPageHelper
import com.dorvarex.girgir.framework.util.ResourceUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.dip2px
import com.dorvarex.girgir.framework.util.dp2px
import com.dorvarex.girgir.framework.util.getResources
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.setBold
import com.dorvarex.girgir.framework.widget.bindClick
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.BuildConfig
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.IPrivacyService
import com.dorvarex.girgir.login.LoginSwitch
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.activity.LoginPrivacyEvent
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.PreLoginSucEvent
import com.dorvarex.girgir.login.privacy.dialog.OneKeySimplePrivacyDialog
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.login.widget.LastLoginTipView
import com.dorvarex.girgir.url.api.IUrlProviderService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.yy.hiidostatis.api.HiidoSDK

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.athena.core.sly.Sly
import tv.athena.http.api.IHttpService
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.util.AppContextHolder
import tv.athena.util.toast.ToastCompat

object OneKeyManager {

    /**
     * Written only by onPreLoginResult and true only when the pre-fetch callback returned 7000.
     * While it is true, preLogin returns early and initJVerification keeps the stored result code
     * instead of clearing it.
     */
    private var preLoginSuccess = false
    /**
     * Guards the Hiido consent steps in onPrivacyAgree. Nothing here resets it, so those steps run
     * at most once per process, however often the user agrees again.
     */
    private var hiidoAgreed = false

    /**
     * Status bar height in pixels set from outside this object; 0 means not set.
     * getPortraitConfigForLogin prefers it over the measured height when it is positive, but only
     * if the measured height is also positive.
     */
    var statusBarHeightFromApp = 0

    // 统一管理隐私协议的点击状态
    private var privacyCheckedForLogin = false
    /**
     * Reset to false each time buildBindPhoneUIConfig runs, then set or cleared by page events 6
     * and 7 of a bind-phone auth. checkBindPhonePrivacyClicked reads it to block the other-number
     * fallback until the box is ticked.
     */
    private var privacyCheckedForBindPhone = false

    private const val TAG = "OneKeyManager"

    /**
     * Watchdog for the login auth page. loginAuth starts it for login calls, and it logs a
     * launch-timeout event after 5000 ms unless something cancels it first: page event 2,
     * oneKeyLogin's failure path or release. It is public and mutable, so any assignment replaces
     * the pending watchdog without cancelling it.
     */
    var authTimeoutJob: Job? = null

    /**
     * Last code from the pre-fetch callback, or null if none has arrived since the last reset.
     * oneKeyLogin sends it as the failure reason when one-key login cannot start.
     */
    private var preLoginResultCode: Int? = null

    /**
     * Can be called repeatedly. An already-initialized SDK goes straight to preLogin, and preLogin
     * itself returns early after a successful pre-fetch. A code left by an earlier failed
     * pre-fetch is cleared first, so a later report reflects only the new attempt; a successful
     * state keeps its code.
     */
    @JvmStatic
    fun initJVerification() {
        if (!preLoginSuccess) {
            preLoginResultCode = null
        }
        JVerificationInterface.setDebugMode(true)
        LogUtil.info(TAG, "JVerificationInterface init start")
        if (JVerificationInterface.isInitSuccess()) {
            LogUtil.info(TAG, "JVerificationInterface.isInitSuccess()")
            preLogin()
        } else {
            // The init result lambda hands the code to onInitResult, which moves on to the
            // pre-fetch only when the code is 8000.
            JVerificationInterface.init(
                AppContextHolder.getAppContext(),
                6000
            ) { code, message ->
                onInitResult(code, message)
            }
        }
    }

    /**
     * Asks the SDK on every call instead of caching the answer, so both entry points see the
     * current device and network state, not the state at init time.
     */
    @JvmStatic
    fun isOneKeyEnable(): Boolean {
        val verifyEnable =
            JVerificationInterface.checkVerifyEnable(AppContextHolder.getAppContext())
        LogUtil.info(TAG, "isOneKeyEnable $verifyEnable ")
        return verifyEnable
    }

    /**
     * Only code 8000 moves on to preLogin. Any other code is just logged, which leaves
     * preLoginSuccess false, so both entry points take their fallback paths until a later init
     * succeeds.
     */
    private fun onInitResult(code: Int, message: String) {
        LogUtil.info(TAG, "JVerificationInterface#code = $code")
        if (code == 8000) {
            preLogin()
        }
        LogUtil.info(TAG, "initJVerification onResult code = $code msg = $message")
    }

    /**
     * 极光预取号
     */
    private fun preLogin() {
        // Prevents a second pre-fetch once one has succeeded. A failed pre-fetch leaves the flag
        // false, so the next initJVerification tries again.
        if (preLoginSuccess) {
            LogUtil.info(TAG, "jVerificationInterfacePreLogin has already success,return")
            return
        }
        // With verification unsupported, no pre-fetch is attempted and preLoginResultCode stays
        // null. oneKeyLogin uses that null to choose the no-SIM or unsupported-network reason
        // instead of a pre-fetch code.
        if (!isOneKeyEnable()) {
            return
        }
        JVerificationInterface.preLogin(
            AppContextHolder.getAppContext(),
            7000
        ) { i, message -> onPreLoginResult(i, message) }
    }

    /**
     * Every code is stored, but only 7000 counts as success, and PreLoginSucEvent is posted in
     * both cases so listeners learn about failures too. Example: 7000 sets preLoginSuccess true
     * and posts true; 7001 stores 7001, sets the flag false and posts false.
     */
    private fun onPreLoginResult(i: Int, message: String) {
        LogUtil.info(TAG, "preLogin # i = $i message = $message")
        preLoginSuccess = i == 7000
        preLoginResultCode = i

        Sly.post(PreLoginSucEvent(preLoginSuccess))
    }

    /**
     * Entry point for binding a phone number. requestCode selects the page title and a sense
     * string that goes with every analytics event of this flow. It is also passed unchanged to the
     * fallback and to bindMobile, whose BindPhoneSuccessEvent carries it back.
     */
    @JvmStatic
    fun oneKeyBindPhone(context: FragmentActivity, requestCode: Int) {
        val verifyEnable = isOneKeyEnable()
        // 记录发送点击
        val sense = when (requestCode) {
            // Mapping: 2→4, 3 and 4→3, 7→1, 8→2, 9→5, 10→6, and any other code, 1 included, →0;
            // the result is then turned into a string. Example: requestCode 8 gives sense "2".
            2 -> {
                4
            }
            3, 4 -> {
                3
            }
            7 -> {
                1
            }
            8 -> {
                2
            }
            9 -> {
                5
            }
            10 -> {
                6
            }
            else -> 0
        }.toString()
        LogUtil.info(TAG, "oneKeyBindPhone verifyEnable = $verifyEnable")
        // The SDK page appears only with a successful pre-fetch and current verify support.
        // Otherwise the flow goes straight to fallbackToBindPhone with verifyEnable false, which
        // skips the privacy check and opens the regular screen.
        if (preLoginSuccess && verifyEnable) {
            ServiceHub.getService(IHiido::class.java)?.sendEvent(
                "511023",
                "0001",
                sense
            )

            // The config must be set before loginAuth shows the page. Building it also resets
            // privacyCheckedForBindPhone to false for this new page.
            val uiConfig = buildBindPhoneUIConfig(context, requestCode, verifyEnable, sense)

            JVerificationInterface.setCustomUIWithConfig(uiConfig)
            LoginPageHelper.prepare(context)
            // Passing true means no watchdog is started, and page events 6 and 7 update the
            // bind-phone privacy flag instead of the login one.
            loginAuth(context, object : ICallBack {
                override fun onSuccess(token: String) {
                    ServiceHub.getService(IHiido::class.java)?.sendEvent(
                        "511023",
                        "0002",
                        sense,
                        "1"
                    )

                    // bindMobile is a suspend network call, so it runs on the IO dispatcher inside
                    // the activity's lifecycleScope and is cancelled if that activity is
                    // destroyed.
                    context.lifecycleScope.launch(Dispatchers.IO) {
                        bindMobile(token, requestCode)
                    }
                }

                // Any code that loginAuth routes to onFail opens the regular screen. verifyEnable
                // false here bypasses the bind-phone privacy check.
                override fun onFail(code: Int) {
                    fallbackToBindPhone(context, requestCode, false, sense)
                }
            }, true)
        } else {
            LogUtil.info(TAG, "oneKeyBindPhone 当前网络环境不支持认证")
            fallbackToBindPhone(context, requestCode, false, sense)
        }
    }

    /**
     * Builds a 300×310 dialog-themed auth page with four custom views placed by top margins in
     * RelativeLayout params: an other-number link that falls back to the regular screen, a privacy
     * tips text, a close button that logs and calls release, and a title picked by
     * getBindTitle(requestCode).
     */
    private fun buildBindPhoneUIConfig(
        activity: FragmentActivity,
        requestCode: Int,
        verifyEnable: Boolean,
        sense: String
    ): JVerifyUIConfig {
        val builder = JVerifyUIConfig.Builder()
        // Each new bind page starts unchecked. Without this, a tick left on an earlier page would
        // let the other-number link skip the privacy check.
        privacyCheckedForBindPhone = false
        val res = activity.resources
        val otherPhoneNumView = TextView(activity)
        otherPhoneNumView.text = res.getString(R.string.one_key_bind_other)
        otherPhoneNumView.setTextColor(Color.parseColor("#6E6E6E"))
        val otherParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // -1 is RelativeLayout.TRUE, so the link is centred horizontally 226dp from the top; the
        // tips and title below use the same rule value.
        otherParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1)
        otherParams.setMargins(0, 226.dip2px(), 0, 0)
        otherPhoneNumView.layoutParams = otherParams

        val tipsTv = TextView(activity)
        tipsTv.setBold()
        tipsTv.setTextColor(Color.parseColor("#B5B3B0"))
        tipsTv.highlightColor = Color.TRANSPARENT // 将高亮颜色设置为透明
        tipsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dip2px(10).toFloat())
        tipsTv.maxWidth = ScreenUtils.dip2px(211)
        // The text comes from IPrivacyService. The safe call leaves it null when that service is
        // not registered, and the view then shows no text.
        tipsTv.text =
            ServiceHub.getService(IPrivacyService::class.java)
                ?.privacyCheckTipsTextBelowJiGuangTip(
                    activity, Color.parseColor("#6C6C6C"))

        val tipsTvParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        tipsTvParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1)
        tipsTvParams.setMargins(0, 275.dip2px(), 0, 0)
        tipsTv.layoutParams = tipsTvParams

        val closeBtn = ImageView(activity)
        val closeParams = RelativeLayout.LayoutParams(
            17.dip2px(),
            17.dip2px()
        )

        // 1dp of padding on each side inside the 17×17dp close icon, which sits 11dp from the top
        // and 15dp from the right.
        val dp = 1.dip2px()
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1)
        closeParams.setMargins(0, 11.dip2px(), 15.dip2px(), 0)
        closeBtn.setPadding(dp, dp, dp, dp)
        closeBtn.layoutParams = closeParams
        closeBtn.setImageResource(com.dorvarex.girgir.login.R.drawable.ico_close_g)

        val tipsTitleTv = TextView(activity)
        tipsTitleTv.text = getBindTitle(requestCode)
        tipsTitleTv.textSize = 17f
        tipsTitleTv.typeface = Typeface.DEFAULT_BOLD
        tipsTitleTv.gravity = Gravity.CENTER_HORIZONTAL
        tipsTitleTv.setTextColor(res.getColor(com.dorvarex.girgir.login.R.color.text_19_333333))
        val tipsTitleTvParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        tipsTitleTvParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1)
        tipsTitleTvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1)
        tipsTitleTvParams.setMargins(
            30.dip2px(),
            40.dip2px(),
            30.dip2px(),
            0
        )
        tipsTitleTv.layoutParams = tipsTitleTvParams
        builder.setAuthBGImgPath("login_onekey_bind_phone")
            .setNavHidden(false)
            .setNavColor(res.getColor(com.dorvarex.girgir.login.R.color.bg_11_ffffff))
            .setNavTextColor(res.getColor(com.dorvarex.girgir.login.R.color.text_29_ff666666))
            .setNavReturnImgPath("icon_back_new")
            .setNumberColor(res.getColor(com.dorvarex.girgir.login.R.color.text_19_333333))
            .setLogBtnText(res.getString(com.dorvarex.girgir.login.R.string.one_key_bind_btn))
            .setLogBtnTextColor(res.getColor(com.dorvarex.girgir.login.R.color.text_8_ffffff))
            .setLogBtnHeight(50)
            .setLogBtnWidth(240)
            .setLogBtnImgPath("umcsdk_login_btn_bg")
            .setSloganTextColor(res.getColor(com.dorvarex.girgir.login.R.color.text_30_ff999999))
            .setSloganTextSize(12)
            .setLogoHidden(true)
            .setNumFieldOffsetY(89)
            .setSloganOffsetY(124)
            .setLogBtnOffsetY(161)
            .setNumberSize(24)
            .setPrivacyState(true)
            .setPrivacyText(ResourceUtils.getString(com.dorvarex.girgir.login.R.string.privacy_login_tip), "")
            .setPrivacyOffsetY(32)
            .setPrivacyOffsetX(32)
            .setPrivacyWithBookTitleMark(true)
            .setPrivacyTextSize(10)
            .setPrivacyState(privacyCheckedForBindPhone)
            .setPrivacyCheckboxHidden(false)
            .setPrivacyCheckboxSize(12)
            .setAppPrivacyColor(Color.parseColor("#B5B3B0"), Color.parseColor("#6C6C6C"))
            .setUncheckedImgPath("icon_bind_phone_privacy_uncheck").setCheckedImgPath("icon_bind_phone_privacy_check")
            .setNavTransparent(false)
            .enableHintToast(
                true,
                ToastCompat.makeText(
                    AppContextHolder.getAppContext(),
                    res.getString(com.dorvarex.girgir.login.R.string.one_key_bind_phone_privacy_tips),
                    Toast.LENGTH_SHORT
                )
            )
            .addCustomView(otherPhoneNumView, false) { _, _ ->
                fallbackToBindPhone(
                    activity,
                    requestCode,
                    verifyEnable,
                    sense
                )
            }
            .addCustomView(tipsTv, false, null)
            .addCustomView(closeBtn, true) { _, _ ->
                ServiceHub.getService(IHiido::class.java)?.sendEvent(
                    "511023",
                    "0002",
                    sense,
                    "3"
                )
                // The close button logs result "3" and calls release, which dismisses the auth
                // page and clears the custom UI. The bind flow then ends with no fallback and no
                // bind request.
                release()
            }
            .addCustomView(tipsTitleTv, false, null)
            .setDialogTheme(300, 310, 0, 0, false)

        return builder.build()
    }

    /**
     * checked is the caller's privacy state. It only preselects the SDK checkbox when
     * ONEKEY_PRIVACY_SYNC is on; see getPortraitConfigForLogin. On success the token goes to
     * LoginActivity.loginOneKey. On failure, or when one-key cannot start, analytics record why
     * and release closes everything.
     */
    @JvmStatic
    fun oneKeyLogin(context: FragmentActivity, checked: Boolean) {
        val verifyEnable = isOneKeyEnable()
        LogUtil.info(
            TAG,
            "oneKeyLogin verifyEnable = $verifyEnable, preLoginResult = $preLoginSuccess，preLoginResultCode：$preLoginResultCode"
        )

        // Same gate as the bind flow: a successful pre-fetch plus current verify support. A
        // pre-fetch that failed earlier is not retried from here.
        if (preLoginSuccess && verifyEnable) {
            ServiceHub.getService(IHiido::class.java)?.sendEvent(
                "20001",
                "0015"
            )
            LogUtil.info(TAG, "oneKeyLogin setCustomUIWithConfig")

            val customUI = getPortraitConfigForLogin(context, checked)
            JVerificationInterface.setCustomUIWithConfig(customUI)

            // No isBindPhone argument, so it defaults to false: loginAuth starts the 5-second
            // watchdog, and privacy page events act on the login flag.
            loginAuth(context, object : ICallBack {
                override fun onSuccess(token: String) {
                    LogUtil.info(TAG, "oneKeyLogin loginAuth onSuccess")
                    // release runs before the token is handed over, so the auth page dismissal and
                    // custom UI clearing are already requested when loginOneKey starts.
                    release()
                    // Requires context to be a LoginActivity. The cast is not a safe cast, so any
                    // other FragmentActivity throws here; the nullable type only allows null.
                    val activity = context as LoginActivity?
                    activity?.loginOneKey(token)
                }

                override fun onFail(code: Int) {
                    LogUtil.info(TAG, "oneKeyLogin loginAuth onFail $code")

                    ServiceHub.getService(IHiido::class.java)?.sendEvent(
                        "20001",
                        "0016",
                        "2",
                        code.toString(),
                        "",
                        ""
                    )

                    // A watchdog that is still active means neither page event 2 nor the timeout
                    // has been seen, so the failure is also logged as a launch error with its
                    // code. If the timeout already fired, it has nulled the field, and this extra
                    // event is not sent twice.
                    if (authTimeoutJob?.isActive == true) {
                        ServiceHub.getService(IHiido::class.java)?.sendEvent(
                            "20001",
                            "0020",
                            "0",
                            "错误码#$code"
                        )
                    }
                    authTimeoutJob?.cancel()
                    authTimeoutJob = null

                    finishOneKeyLogin(context)
                }
            })
        } else {
            LogUtil.info(TAG, "oneKeyLogin 当前网络环境不支持认证")
            // Chooses the reason sent: the stored pre-fetch code if one arrived; otherwise, with
            // verification unsupported, no SIM or unsupported network as decided by hasSimCard. If
            // no pre-fetch code exists and verification is currently supported, no reason event is
            // sent.
            if (preLoginResultCode != null) {
                ServiceHub.getService(IHiido::class.java)?.sendEvent(
                    "20001",
                    "0020",
                    "0",
                    "预取号错误码#" + this.preLoginResultCode
                )
            } else if (!verifyEnable) {
                val errorSub = if (!hasSimCard()) {
                    "无sim卡"
                } else {
                    "当前网络环境不支持认证"
                }
                ServiceHub.getService(IHiido::class.java)?.sendEvent(
                    "20001",
                    "0020",
                    "0",
                    errorSub
                )
            }
            // release runs on this path as well, cancelling any watchdog and clearing any custom
            // UI left over from an earlier attempt.
            finishOneKeyLogin(context)
        }
    }

    /**
     * Only the UNKNOWN and ABSENT SIM states count as no SIM; every other state, such as READY or
     * PIN_REQUIRED, counts as present.
     */
    private fun hasSimCard(): Boolean {
        val simState =
            (AppContextHolder.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simState
        return !(simState == TelephonyManager.SIM_STATE_UNKNOWN || simState == TelephonyManager.SIM_STATE_ABSENT)
    }

    /**
     * Places a LastLoginTipView directly on the auth page, centred at layoutTop dp from the top
     * and showing the stored avatar. addLoginTipByType calls it only for stored type 3, alongside
     * an invisible placeholder in the icon column. Its click handler does nothing.
     */
    private fun addLastLoginTip(
        activity: FragmentActivity,
        builder: JVerifyUIConfig.Builder,
        layoutTop: Int
    ) {

        val avatar = LastLoginTipView(activity)
        val avatarParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        avatarParams.topMargin = layoutTop.dp2px()
        avatarParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        avatarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        avatar.layoutParams = avatarParams
        loadAvatar(avatar.avatarView, LastLoginStore.getAvatarUrl())
        builder.addCustomView(
            avatar,
            false
        ) { _, _ -> }
    }

    /**
     * Click target of the password icon; it behaves exactly like navigateToPasswordLogin,
     * including the release call.
     */
    private fun gotoPasswordLogin(activity: FragmentActivity) {
        navigateToPasswordLogin(activity)
    }

    /**
     * Shows the password fragment only while the activity is neither finishing nor destroyed, but
     * calls release in every case. The auth page therefore closes even when no fragment could be
     * shown. The cast throws if the activity is not a LoginActivity.
     */
    fun navigateToPasswordLogin(activity: FragmentActivity) {
        val loginActivity = activity as LoginActivity?
        if (loginActivity != null && !loginActivity.isFinishing && !loginActivity.isDestroyed) {
            loginActivity.showFragment("login_password_fragment")
        }
        release()
    }

    /**
     * Same pattern as navigateToPasswordLogin, for the phone fragment. It is reached from the
     * other-phone-number text on the login page.
     */
    fun navigateToPhoneLogin(activity: FragmentActivity) {
        val loginActivity = activity as LoginActivity?
        if (loginActivity != null && !loginActivity.isFinishing && !loginActivity.isDestroyed) {
            loginActivity.showFragment("login_phone_fragment")
        }
        release()
    }

    /**
     * End of the failure and unavailable login paths. The activity argument is not used; only
     * release runs.
     */
    private fun finishOneKeyLogin(activity: FragmentActivity) {
        release()
    }

    /**
     * Shows the SDK auth page with the config set beforehand and routes the result. Code 6000 with
     * a token goes to onSuccess. 6002 produces no callback at all. Every other code, including
     * 6000 with a null token, goes to onFail. The loading dialog is dismissed on any result, and
     * page events drive the watchdog, the privacy flags and the loading dialog.
     */
    private fun loginAuth(context: FragmentActivity, callback: ICallBack, isBindPhone: Boolean? = false) {

        // The check is equality with false, so only an explicit false starts the watchdog; true
        // and null do not.
        if (isBindPhone == false) {
            // Cancelling the previous watchdog first keeps at most one launched from here pending.
            authTimeoutJob?.cancel()
            // Uses a fresh scope that is not tied to any activity. Only release, page event 2 or
            // oneKeyLogin's failure path cancels it; otherwise it logs the launch timeout after
            // 5000 ms however the page ended.
            authTimeoutJob = CoroutineScope(SupervisorJob()).launch {
                delay(5000)
                ServiceHub.getService(IHiido::class.java)?.sendEvent(
                    "20001",
                    "0020",
                    "0",
                    "拉起极光页面超时"
                )
                // Nulling the field lets oneKeyLogin's failure path see that the timeout was
                // already reported, so it skips its own launch-error event.
                authTimeoutJob = null
            }
        }

        JVerificationInterface.loginAuth(
            context,
            false,
            object : VerifyListener {
                override fun onResult(code: Int, token: String?, operator: String?) {
                    LogUtil.info(TAG, "code=$code ,operator=$operator")

                    // Runs for every result code, undoing the showLoading triggered by page event
                    // 8 before the caller's callback runs.
                    dismissBindProgress()

                    when {
                        code == 6000 && token != null -> callback.onSuccess(token)

                        // 6002 is swallowed. Neither onSuccess nor onFail runs, so no fallback,
                        // release or failure event happens for it.
                        code == 6002 -> {
                        }

                        else -> callback.onFail(code)
                    }
                }
            },
            object : AuthPageEventListener() {
                override fun onEvent(code: Int, msg: String) {
                    LogUtil.info(TAG, "[onEvent]. [$code]message=$msg")

                    when (code) {
                        // Event 2 matters only for login calls: it logs result "1" and cancels the
                        // watchdog so no launch-timeout event follows. Bind-phone calls ignore it.
                        2 -> if (isBindPhone == false) {
                            ServiceHub.getService(IHiido::class.java)?.sendEvent(
                                "20001",
                                "0020",
                                "1"
                            )
                            authTimeoutJob?.cancel()
                        }

                        // Event 6 sets the bind-phone flag directly. For login it calls
                        // onPrivacyAgree, which also updates PrivacyDialog, posts
                        // LoginPrivacyEvent(true) and may run the one-time Hiido steps.
                        6 -> if (isBindPhone.isTrue())
                            privacyCheckedForBindPhone = true
                        else
                            OneKeyManager.onPrivacyAgree()

                        // Event 7 clears the matching flag. For login it also clears
                        // PrivacyDialog's agreement, and posts LoginPrivacyEvent(false) only when
                        // ONEKEY_PRIVACY_SYNC is on, whereas onPrivacyAgree posts its event
                        // regardless of that flag.
                        7 -> if (isBindPhone.isTrue())
                            privacyCheckedForBindPhone = false
                        else {
                            privacyCheckedForLogin = false
                            PrivacyDialog.setAgreePrivacy(false)
                            if (AppConfigV2.getBoolean(AppConfigKey.ONEKEY_PRIVACY_SYNC)) {
                                Sly.post(LoginPrivacyEvent(false))
                            }
                        }

                        // Event 8 shows the loading dialog on the current top activity. The next
                        // onResult dismisses it.
                        8 -> {
                            showLoading()
                        }
                    }
                }
            }
        )
    }

    private fun showLoading() {
        LogUtil.info(TAG, "showLoading")
        LoadingDialogUtil.show(AppManager.getTopActivity())
    }

    /**
     * Called from loginAuth's result, from bindMobile and from release, so it runs for login flows
     * as well as bind flows.
     */
    private fun dismissBindProgress() {
        LogUtil.info(TAG, "dismissBindProgress")
        LoadingDialogUtil.dismiss(AppManager.getTopActivity())
    }

    /**
     * onSuccess always receives a non-null token from code 6000. onFail receives the raw SDK code,
     * which oneKeyLogin sends with its failure event.
     */
    interface ICallBack {
        fun onSuccess(token: String)
        fun onFail(code: Int)
    }

    /**
     * Sends the one-key token to the bind URL with an HMAC-SHA1 signature and reports the outcome
     * by toast. On rescode 0 it also posts BindPhoneSuccessEvent(requestCode) and calls release.
     * If the HTTP service, the IBindPhoneHttpService proxy or the request is null, it returns
     * early with no toast and no dismiss of the dialog opened by showLoading.
     */
    private suspend fun bindMobile(token: String, requestCode: Int) {
        LogUtil.info(TAG, "bindMobile")
        val url = LoginUrlProvider.getOneKeyBindUrl()
        val appId = appId.toString()
        val accountId = UserSession.IdGenerator.next()
        val c = Auth.getSessionKey()
        val encryptType = "0"
        val loginAccessToken = token
        val appKey = "china-jiguang"
        // Unix time in seconds, truncated: 12345678 ms becomes 12345. The same value is signed and
        // sent as a request field.
        val timeStamp = System.currentTimeMillis() / 1000
        val clientType = "android"
        // The PRODUCT environment gets the product key; TEST, DEV and any other environment get
        // the test key.
        val key = when {
            EnvManager.getEnv() == Env.PRODUCT -> {
                "YOUR_PRODUCT_SIGN_KEY"
            }
            else -> {
                "YOUR_TEST_SIGN_KEY"
            }
        }
        // The signed text is appId, accountId, c, encryptType, token, appKey and timeStamp joined
        // with no separators, in this order. It is passed through HexHmacUtil.hmacSha1 with the
        // key and then toHex. Changing any field or the order changes the signature.
        val signature = HexHmacUtil.toHex(
            HexHmacUtil.hmacSha1(
                "$appId$accountId$c$encryptType$loginAccessToken$appKey$timeStamp",
                key
            )
        )

        // The dialog opened here stays up until the request completes or throws; both of those
        // paths dismiss it on the Main dispatcher.
        showLoading()
        val httpService = ServiceHub.getService(IHttpService::class.java) ?: return
        val bindPhoneHttpService = httpService.create(IBindPhoneHttpService::class.java) ?: return
        val request = bindPhoneHttpService.bindPhone(
            url,
            appId,
            accountId,
            c,
            encryptType,
            loginAccessToken,
            appKey,
            timeStamp,
            clientType,
            signature
        ) ?: return

        try {
            // Suspends until the response arrives. A null result skips every branch below, so no
            // toast is shown and the page stays open.
            val await = request.await()
            LogUtil.info(TAG, "bindMobile result=$await")
            withContext(Dispatchers.Main) {
                dismissBindProgress()
            }
            await?.run {
                // rescode 0 posts the success event, shows a toast and releases the page. 1 shows
                // one_key_bind_fail_by_other_account. Any other code shows the generic failure.
                // Neither failure branch calls release, so the SDK page stays open.
                when (rescode) {
                    0 -> {
                        Sly.post(
                            BindPhoneSuccessEvent(requestCode)
                        )
                        ToastUtils.showToastRes(com.dorvarex.girgir.login.R.string.one_key_bind_success)
                        release()
                    }
                    1 -> {
                        ToastUtils.showToastRes(com.dorvarex.girgir.login.R.string.one_key_bind_fail_by_other_account)
                    }
                    else -> {
                        ToastUtils.showToastRes(com.dorvarex.girgir.login.R.string.one_key_bind_fail_other)
                    }
                }
            }
        } catch (ex: Exception) {
            // Every Exception ends here, including the CancellationException raised when
            // lifecycleScope cancels the coroutine. The generic failure toast follows the dismiss.
            LogUtil.errorWithCause(TAG, "bindMobile error", ex)
            withContext(Dispatchers.Main) {
                dismissBindProgress()
            }
            LogUtil.info(TAG, "bindMobile error=" + ex.localizedMessage)
            ToastUtils.showToastRes(com.dorvarex.girgir.login.R.string.one_key_bind_fail_other)
        }
    }

    /**
     * Breadth-first walk of the top live activity's decor view. It returns every view in level
     * order, root first, and an empty list when no such activity exists. removeAt(0) on an
     * ArrayList shifts the remaining queue at each step.
     */
    private fun collectViews(): List<View> {
        val result = mutableListOf<View>()
        val rootView: View? = AppManager.getNotDestroyedTopActivity()?.window?.decorView

        if (rootView != null) {
            val queue = arrayListOf<View>()
            queue.add(rootView)
            while (queue.isNotEmpty()) {
                val popView = queue.removeAt(0)
                result.add(popView)
                if (popView is ViewGroup && popView.childCount > 0) {
                    for (i in 0 until popView.childCount) {
                        val childView = popView.getChildAt(i)
                        queue.add(childView)
                    }
                }
            }
        }
        return result
    }

    /**
     * Finds the SDK's real login button and privacy CheckBox in the live page so the custom
     * delegate can drive them; either may come back null. The walk stops as soon as both are
     * found, so a later match of either kind is never seen.
     */
    private fun findLoginClickDelegate(activity: Activity): Pair<CheckBox?, View?> {
        val loginText = activity.resources.getString(R.string.one_key_login_btn)
        var loginBtnView: View? = null
        var checkBox: CheckBox? = null

        val collectViews = collectViews()
        for (view in collectViews) {
            // 排除自己添加的view
            if (view is TextView && view.text == loginText && view.id != R.id.tv_onekey_login_delegate) {
                // The click target is the matching TextView's parent, not the TextView. The cast
                // throws if that parent is not a View.
                loginBtnView = view.parent as View
            } else if (view is CheckBox) {
                checkBox = view
            }

            if (loginBtnView != null && checkBox != null) {
                break
            }
        }

        LogUtil.info(TAG, "loginClickDelegate loginBtnView:$loginBtnView checkBox:$checkBox")
        return checkBox to loginBtnView
    }

    /**
     * Click handler of the inflated delegate button, which sits over the SDK button; the SDK
     * button is given width 0 and transparent text. Without consent it shows
     * OneKeySimplePrivacyDialog and re-enters on agree, and by then the dialog has set
     * privacyCheckedForLogin so the check passes. With consent it ticks the SDK checkbox and
     * clicks the SDK button, so the SDK's own login runs.
     */
    private fun performLoginClick() {
        LogUtil.info(TAG, "loginClickDelegate privacyCheckedForLogin:$privacyCheckedForLogin")
        if (!privacyCheckedForLogin) {
            showPrivacyDialog {
                if (it) {
                    performLoginClick()
                }
            }
            return
        }

        AppManager.getNotDestroyedTopActivity()?.let { activity ->
            val pair = findLoginClickDelegate(activity)
            // Flags and events are set before the checkbox lookup result is used, so they are
            // updated even when no CheckBox or button was found.
            onPrivacyAgree()
            pair.first?.isChecked = true
            // Any exception thrown by the click is discarded; no fallback or log follows.
            runCatching {
                pair.second?.performClick()
            }
        }
    }

    /**
     * 用户隐私协议点击同意（如果有之前有未同意则进行同步）
     */
    private fun onPrivacyAgree() {
        // The login flag and PrivacyDialog are updated, and LoginPrivacyEvent(true) is posted, on
        // every call. Only the Hiido steps below are one-time.
        privacyCheckedForLogin = true
        PrivacyDialog.setAgreePrivacy(true)
        Sly.post(LoginPrivacyEvent(true))
        if (hiidoAgreed) {
            return
        }
        // 同意隐私协议后再授权 Hiido
        hiidoAgreed = true
        // The pcid sync runs before HiidoSDK is marked agreed. PrivacyAgreedEvent is posted only
        // from updateHdid's callback, and the non-null assertion throws if ResourceUtils has no
        // context.
        Auth.syncPcid("findyou_andr")
        HiidoSDK.instance().setUserAgreed(true)
        ServiceHub.getService(IHiido::class.java)?.updateHdid(ResourceUtils.getContext()!!) {
            Sly.post(PrivacyAgreedEvent())
        }
    }

    /**
     * Opens the user agreement URL in a web view on the top live activity. Nothing happens without
     * IWebViewService; without IUrlProviderService, null is passed as the URL.
     */
    private fun gotoUserAgreement() {
        ServiceHub.getService(IWebViewService::class.java)?.openWebView(
            AppManager.getNotDestroyedTopActivity(),
            ServiceHub.getService(IUrlProviderService::class.java)?.userAgreement
        )
    }

    /**
     * Same as gotoUserAgreement, but opens the privacy policy URL.
     */
    private fun gotoPrivacyPolicy() {
        ServiceHub.getService(IWebViewService::class.java)?.openWebView(
            AppManager.getNotDestroyedTopActivity(),
            ServiceHub.getService(IUrlProviderService::class.java)?.privacyPolicyUrl
        )
    }

    /**
     * Every vertical position is a dp offset from the top, derived from screen height and stacked
     * in order. Example for an 800dp screen: number 258 (800*0.323=258.4), slogan 258+54=312,
     * preLoginBtnOffsetY 312+45=357, SDK button and delegate 357+36=393, other-number text
     * 393+65=458, icon column 458+29=487.
     */
    private fun getPortraitConfigForLogin(
        context: FragmentActivity,
        privacyAgree: Boolean
    ): JVerifyUIConfig {
        val statusBarHeight: Int = ScreenUtils.getStatusBarHeight(context)

        LogUtil.info(
            TAG,
            "getPortraitConfigForLogin getStatusBarHeight:$statusBarHeight, statusBarHeightFromApp:$statusBarHeightFromApp"
        )

        // Holds pixels: the app-supplied height when positive, otherwise the measured one. px2dip
        // converts it below.
        val statusBarDpFinal =
            if (statusBarHeightFromApp > 0) statusBarHeightFromApp else statusBarHeight
        // A measured height of 0 disables both sources and assumes 25dp. Example: measured 0 with
        // app value 72px gives 25; measured 72px at density 3 gives 24dp.
        val useDeviceStatusBar = statusBarHeight > 0
        val statusBarHeightForLogoOffY =
            if (useDeviceStatusBar) ScreenUtils.px2dip(statusBarDpFinal) else 25

        // The caller's checked state carries over only when ONEKEY_PRIVACY_SYNC is on; otherwise
        // every new login page starts unchecked. This also resets the flag checked by
        // performLoginClick and the third-party buttons.
        privacyCheckedForLogin = if (AppConfigV2.getBoolean(AppConfigKey.ONEKEY_PRIVACY_SYNC)) {
            privacyAgree
        } else {
            false
        }

        val screenHeight = ScreenUtils.px2dip(ScreenUtils.getHeight())

        val configBuilder = JVerifyUIConfig.Builder()

        // Example: a 24dp status bar gives 25+47-24 = 48dp, and the 25dp default gives 47dp.
        val logoOffsetY = 25 + 47 - statusBarHeightForLogoOffY // logo距离顶部老的Y轴偏移 - 状态栏高度

        val numberTextColor = getResources().getColor(R.color.login_one_key_phone_num_color)

        val numberFieldOffsetY = (screenHeight * 0.323).toInt()

        val sloganTextColor = getResources().getColor(R.color.login_one_key_slogan_text_color)

        val sloganTvOffsetY = numberFieldOffsetY + 36 + 18 // 手机号码下方36dp补18dp
        val preLoginBtnOffsetY =
            sloganTvOffsetY + 12 + 33 // 免密登录描述文字12sp补上33dp，和登录按钮间距

        val preLoginBtnText = context.resources.getString(R.string.one_key_login_btn)

        // The delegate's top margin and setLogBtnOffsetY both use this offset, so the inflated
        // button covers the SDK button's position.
        val loginDelegateOffsetY = preLoginBtnOffsetY + 32 + 4 // 登录按钮高度32dp补4dp

        // 登录按钮代理
        val preLoginBtnView =
            LayoutInflater.from(context).inflate(R.layout.login_layout_onekey_btn_delegate, null)

        // 300×50dp, matching the 50 passed to setLogBtnHeight. It is centred and top-aligned like
        // the other custom views.
        val btnParams = RelativeLayout.LayoutParams(
            ScreenUtils.dip2px(300),
            ScreenUtils.dip2px(50)
        )

        btnParams.setMargins(0, loginDelegateOffsetY.dp2px(), 0, 0)
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        preLoginBtnView.layoutParams = btnParams

        // 打开登录界面的切换短信验证码登录
        val phoneTipsOffYy = loginDelegateOffsetY + 50 + 15 // 登录按钮高度50 + 15dp margin
        // 13F.toInt() is 13, so the column starts 29dp below the other-number text, e.g. 458+13+16
        // = 487.
        val layoutTipOffGy = phoneTipsOffYy + 13F.toInt() + 16 // 短信登录字体高度13 + 16dp margin

        val privacyNomarlColor = getResources().getColor(R.color.login_one_key_privacy_normal_text_color)
        val privacyLinkColor = getResources().getColor(R.color.login_one_key_privacy_deep_text_color)

        val smsLoginColor = getResources().getColor(R.color.login_one_key_sms_login_color)
        val phoneTips = TextView(context).apply {
            this.text = context.resources.getString(R.string.login_other_phone_num)
            this.textSize = 13F
            this.setTextColor(smsLoginColor)
            this.setPadding(10.dip2px(), 0, 10.dip2px(), 0)
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            params.topMargin = phoneTipsOffYy.dp2px()
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            this.layoutParams = params
        }

        // 上次登录提示和第三方登录icon
        val mergeIcon = LinearLayout(context).apply {
            // A vertical column holding the last-login tip row first and the icon row second. The
            // column's own handler registered with the SDK is empty, so only the individual icons
            // respond to taps.
            this.orientation = LinearLayout.VERTICAL
            val linearParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )

            linearParams.setMargins(0, layoutTipOffGy.dp2px(), 0, 0)
            linearParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
            this.layoutParams = linearParams

            val iconLinear = LinearLayout(context).apply {
                this.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    it.gravity = Gravity.CENTER
                }
            }

            // Added before iconLinear, so the tip appears above the icons. preLoginBtnOffsetY is
            // used only for the extra page-level avatar of stored type 3.
            addLoginTipByType(context, configBuilder, this, preLoginBtnOffsetY)

            val iconLp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).also {
                // Each icon gets 25dp of margin on both sides, and this one params object is
                // shared by all icons in the row.
                it.setMargins(25.dip2px(), 0, 25.dip2px(), 0)
            }

            // 微信登陆
            iconLinear.addView(ImageView(context).also {
                it.bindClick {
                    wechatLogin(context)
                }
                it.setImageResource(R.drawable.login_ico_wechat_white_back)
            }, iconLp)

            // qq登陆
            if (LoginSwitch.qqLoginEnabled() == true) {
                iconLinear.addView(ImageView(context).also {
                    it.bindClick {
                        qqLogin(context)
                    }
                    it.setImageResource(R.drawable.login_ico_qq)
                }, iconLp)
            }
            // 密码登陆
            iconLinear.addView(ImageView(context).also {
                it.bindClick {
                    gotoPasswordLogin(context)
                }
                it.setImageResource(R.drawable.login_ico_password)
            }, iconLp)
            this.addView(iconLinear)
        }

        // 最下方的复合隐私文本
        val mergePrivacyDescView = LinearLayout(context).apply {
            // A bottom-aligned, centred row of four TextViews. The second and fourth open the user
            // agreement and privacy policy; the other two have no click listener.
            this.orientation = LinearLayout.HORIZONTAL
            val linearParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )

            linearParams.setMargins(0, 0, 0, 8.dp2px())
            linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            linearParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)

            this.layoutParams = linearParams

            this.addView(TextView(context).apply {
                this.textSize = 11f
                this.setTextColor(privacyNomarlColor)
                this.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                this.text = " 和"
            })

            this.addView(
                TextView(context).apply {
                    this.textSize = 11f
                    this.setTextColor(privacyLinkColor)
                    this.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    this.text = context.resources.getString(R.string.one_key_login_privacy1)
                    setOnClickListener { gotoUserAgreement() }
                }
            )

            this.addView(TextView(context).apply {
                this.textSize = 11f
                this.setTextColor(privacyNomarlColor)
                this.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                this.text = "以及"
            })

            this.addView(
                TextView(context).apply {
                    this.textSize = 11f
                    this.setTextColor(privacyLinkColor)
                    this.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    this.text = context.resources.getString(R.string.one_key_login_privacy2)
                    setOnClickListener { gotoPrivacyPolicy() }
                }
            )
        }

        // The SDK button is drawn with width 0 and transparent text, and the delegate added last
        // is what the user taps, routed to performLoginClick. setPrivacyState uses the login flag
        // just computed from checked and ONEKEY_PRIVACY_SYNC.
        return configBuilder.setAuthBGImgPath("login_gradient_main_bg")
            .setNavHidden(true)
            .setLogoWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setLogoHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setLogoImgPath("ico_logo")
            .setLogoOffsetY(logoOffsetY)
            .setLogoHidden(false)
            .setNumberColor(numberTextColor)
            .setNumberTextBold(false)
            .setLogBtnText(preLoginBtnText)
            .setLogBtnTextSize(17) // 登录文案大小
            .setLogBtnTextBold(true) // 粗体
            .setLogBtnTextColor(Color.TRANSPARENT) // 设置登录文案颜色透明
            .setLogBtnHeight(50) // 登录文案高度
            .setLogBtnWidth(0)
            .setAppPrivacyColor(privacyNomarlColor, privacyLinkColor)
            .setUncheckedImgPath("login_ico_unsel")
            .setCheckedImgPath("login_ico_sel")
            .setSloganTextColor(sloganTextColor)
            .setSloganTextSize(12)
            .setNumFieldOffsetY(numberFieldOffsetY)
            .setSloganOffsetY(sloganTvOffsetY)
            .setLogBtnOffsetY(loginDelegateOffsetY)
            .setNumberSize(36)
            .setNavTransparent(false)
            .setStatusBarTransparent(true)
            .setNavHidden(true)
            .setPrivacyWithBookTitleMark(true)
            .setPrivacyTextSize(11)
            .setPrivacyState(privacyCheckedForLogin)
            .setPrivacyCheckboxHidden(false)
            .setPrivacyCheckboxSize(15)
            .setPrivacyOffsetY(20) // 中文隐私距下方20，需要和setPrivacyTextCenterGravity配合使用
            .setPrivacyTextCenterGravity(true) // 隐私文字居中，需要和setPrivacyOffsetY配合使用
            .setPrivacyText(ResourceUtils.getString(R.string.privacy_login_tip), "")
            .setNeedStartAnim(false) // 不需要开屏动画
            .setNeedCloseAnim(false) // 不需要关闭动画
            .enableHintToast(
                true,
                makeToast(
                    context.resources.getString(R.string.one_key_login_privacy_tips)
                )
            )
            .addCustomView(
                phoneTips,
                false
            ) { _, _ ->
                navigateToPhoneLogin(context)
            }
            .addCustomView(
                mergeIcon,
                false
            ) { _, _ -> }
            .addCustomView(mergePrivacyDescView, false, null)
            .addCustomView(
                preLoginBtnView,
                false
            ) { _, _ ->
                performLoginClick()
            }.build()
    }

    /**
     * Always adds exactly one LastLoginTipView to the column. Stored types 7, 8 and 9 map to
     * tipType 1, 2 and 3. Type 3 also adds the page-level avatar via addLastLoginTip. Any other
     * type, or none, gets tipType 0, an invisible placeholder.
     */
    private fun addLoginTipByType(
        activity: FragmentActivity,
        builder: JVerifyUIConfig.Builder,
        layout: LinearLayout,
        layoutTop: Int
    ) {
        if (LastLoginStore.hasLoginType()) {
            when (LastLoginStore.getLoginType()) {
                3 -> {
                    // For type 3 the visible tip is the page-level one; the row entry added next
                    // uses tipType 0, so it only holds space.
                    addLastLoginTip(activity, builder, layoutTop)
                    addLastLoginTipView(activity, builder, layout, 0)
                }
                7 -> addLastLoginTipView(activity, builder, layout, 1)
                8 -> addLastLoginTipView(activity, builder, layout, 2)
                9 -> addLastLoginTipView(activity, builder, layout, 3)
                else -> addLastLoginTipView(activity, builder, layout, 0)
            }
        } else {
            addLastLoginTipView(activity, builder, layout, 0)
        }
    }

    /**
     * tipType 1 shifts the tip left through a right margin and 3 shifts it right through a left
     * margin: 100dp when QQ is enabled, 50dp otherwise. 2 stays centred. 0 keeps its space but is
     * invisible. The avatar is loaded in every case.
     */
    private fun addLastLoginTipView(
        activity: FragmentActivity,
        builder: JVerifyUIConfig.Builder,
        layout: LinearLayout,
        tipType: Int
    ) {
        val tipView = LastLoginTipView(activity)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER
        if (tipType == 1) {
            params.rightMargin =
                if (LoginSwitch.qqLoginEnabled() == true) 100.dip2px() else 50.dip2px()
        } else if (tipType == 3) {
            params.leftMargin =
                if (LoginSwitch.qqLoginEnabled() == true) 100.dip2px() else 50.dip2px()
        }
        tipView.layoutParams = params
        // 无对应的上次登录方式时占位不显示
        if (tipType == 0) {
            tipView.visibility = View.INVISIBLE
        }
        loadAvatar(tipView.avatarView, LastLoginStore.getAvatarUrl())
        layout.addView(tipView)
    }

    /**
     * Needs login privacy consent first; without it, it shows the simple privacy dialog. On agree
     * it ticks the SDK checkbox and calls itself, which now passes the check. With consent and the
     * package installed, it releases the auth page, records pending type 7 and default type 5 in
     * LoginType, and starts ThirdPartyProduct.WECHAT login through LoginActivity.
     */
    private fun wechatLogin(activity: FragmentActivity) {
        if (!privacyCheckedForLogin) {
            showPrivacyDialog {
                if (it) {
                    AppManager.getNotDestroyedTopActivity()?.let { top ->
                        findLoginClickDelegate(top).first?.isChecked = true
                    }

                    wechatLogin(activity)
                }
            }
            return
        }
        // 微信是否安装
        if (!InstalledAppChecker.isPackageInstalled("com.tencent.mm")) {
            // Missing app: a toast only. The auth page stays open and no LoginType values change.
            showToast(
                ResourceUtils.getString(R.string.login_not_install_wechat)
            )
        } else {
            // release runs before the LoginType updates and the third-party call, so the SDK page
            // and watchdog are cleared first. The cast below is a plain cast, so a
            // non-LoginActivity throws.
            release()
            LoginType.setPendingType(7)
            LoginType.setDefaultType(5)
            (activity as LoginActivity?)?.loginThirdParty(ThirdPartyProduct.WECHAT)
        }
    }

    /**
     * Same flow as wechatLogin, but with pending type 8 and ThirdPartyProduct.QQ; it is reached
     * only if the QQ icon was added.
     */
    private fun qqLogin(activity: FragmentActivity) {
        if (!privacyCheckedForLogin) {
            showPrivacyDialog {
                if (it) {
                    AppManager.getNotDestroyedTopActivity()?.let { top ->
                        findLoginClickDelegate(top).first?.isChecked = true
                    }

                    qqLogin(activity)
                }
            }
            return
        }
        // QQ是否安装
        if (!InstalledAppChecker.isPackageInstalled("com.tencent.mobileqq")) {
            showToast(
                ResourceUtils.getString(R.string.login_not_install_qq)
            )
        } else {
            release()
            LoginType.setPendingType(8)
            LoginType.setDefaultType(5)
            (activity as LoginActivity?)?.loginThirdParty(ThirdPartyProduct.QQ)
        }
    }

    fun showToast(msg: String) {
        makeToast(msg).show()
    }

    /**
     * The callback runs only on agree, after the login flag and PrivacyDialog are set and, under
     * ONEKEY_PRIVACY_SYNC, LoginPrivacyEvent(true) is posted. Decline does nothing. Without a live
     * top activity no dialog appears and the callback never runs. Unlike onPrivacyAgree, it runs
     * no Hiido steps.
     */
    private fun showPrivacyDialog(callback: (Boolean) -> Unit) {
        // 获取最顶部的 Activity 后再显示
        AppManager.getNotDestroyedTopActivity()?.let {
            val dialog = OneKeySimplePrivacyDialog(it)
            dialog.setCallback {
                if (it) {
                    privacyCheckedForLogin = true
                    PrivacyDialog.setAgreePrivacy(true)
                    if (AppConfigV2.getBoolean(AppConfigKey.ONEKEY_PRIVACY_SYNC)) {
                        Sly.post(LoginPrivacyEvent(true))
                    }
                    callback(it)
                }
            }
            dialog.show()
        }
    }

    /**
     * A LENGTH_LONG toast on the app context, bottom-centred and raised 60dp. It is also the SDK
     * hint toast on the login page, while the bind page uses ToastCompat.
     */
    fun makeToast(tips: String): Toast {
        return Toast.makeText(
            AppManager.getAppContext(),
            tips,
            Toast.LENGTH_LONG
        ).also {
            it.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 60.dp2px())
        }
    }

    /**
     * Read on every access. TEST and DEV each get their own BuildConfig id, and every other
     * environment gets the product id.
     */
    private val appId: Long
        get() {
            return when (EnvManager.getEnv()) {
                Env.TEST -> BuildConfig.service_appid_test
                Env.DEV -> BuildConfig.service_appid_dev
                else -> BuildConfig.service_appid_product
            }.toLong()
        }

    /**
     * 9 and 10 share the send_im title, and 3 and 4 share mic_in. requestCode 1 has its own title
     * but no entry in oneKeyBindPhone's sense mapping, so it reports sense "0".
     */
    private fun getBindTitle(requestCode: Int): String {
        return when (requestCode) {
            1 -> {
                AppContextHolder.getAppContext().getString(R.string.one_key_bind_title_broad_cast)
            }
            2 -> {
                AppContextHolder.getAppContext().getString(R.string.one_key_bind_title_send_msg)
            }
            3, 4 -> {
                AppContextHolder.getAppContext().getString(R.string.one_key_bind_title_mic_in)
            }
            7 -> {
                AppContextHolder.getAppContext().getString(R.string.one_key_bind_title_publish_dynamic)
            }
            8 -> {
                AppContextHolder.getAppContext()
                    .getString(R.string.one_key_bind_title_publish_dynamic_comment)
            }
            9 -> {
                AppContextHolder.getAppContext().getString(R.string.one_key_bind_title_send_im)
            }
            10 -> {
                AppContextHolder.getAppContext().getString(R.string.one_key_bind_title_send_im)
            }
            else -> {
                AppContextHolder.getAppContext().getString(R.string.one_key_bind_title_normal)
            }
        }
    }

    /**
     * verifyEnable is true only when called from the other-number link on the SDK page. In that
     * case the bind-phone box must be ticked, else a toast is shown and it returns. Otherwise it
     * logs result "2", opens IAccountService.openLogin with requestCode and calls release.
     */
    private fun fallbackToBindPhone(
        activity: FragmentActivity,
        requestCode: Int,
        verifyEnable: Boolean,
        sense: String
    ) {
        if (verifyEnable && !checkBindPhonePrivacyClicked()) {
            return
        }
        ServiceHub.getService(IHiido::class.java)?.sendEvent(
            "511023",
            "0002",
            sense, "2"
        )
        ServiceHub.getService(IAccountService::class.java)?.openLogin(
            activity, requestCode
        )
        release()
    }

    /**
     * Shows the privacy tips toast whenever the box is unticked and returns the flag as it stands;
     * it never changes the flag.
     */
    fun checkBindPhonePrivacyClicked(): Boolean {
        if (!privacyCheckedForBindPhone) {
            ToastUtils.showToastRes(R.string.one_key_bind_phone_privacy_tips)
        }
        LogUtil.info(TAG, "checkBindPhonePrivacyClick $privacyCheckedForBindPhone")
        return privacyCheckedForBindPhone
    }

    /**
     * Ends any one-key session: it dismisses the loading dialog, closes the SDK auth page, clears
     * the custom UI and cancels the watchdog. The success, fallback, navigation, third-party and
     * close paths all call it.
     */
    @JvmStatic
    fun release() {
        dismissBindProgress()
        JVerificationInterface.dismissLoginAuthActivity()
        // With the UI cleared, each oneKeyLogin or oneKeyBindPhone call must set a fresh config
        // before loginAuth, which both do.
        JVerificationInterface.setCustomUIWithConfig(null)
        LogUtil.info(TAG, "onDestroy")
        authTimeoutJob?.cancel()
        authTimeoutJob = null
    }
}
