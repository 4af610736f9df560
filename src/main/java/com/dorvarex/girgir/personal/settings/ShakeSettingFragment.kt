/*
 * A developer debug panel shown as a dialog docked to the right edge of the screen, with toggles,
 * test actions and shortcuts into other modules. Most controls either persist a flag through
 * ConfigStore or CommonPref, or look up a service through Axis and call it, where a null service
 * silently skips the call. onViewCreated runs initView, which registers with Sly and binds every
 * control; onDestroyView unregisters. Picking a file goes out through startActivityForResult with
 * request code 10010 and comes back through onActivityResult into uploadFileToAliyun2. The
 * et_balance field supplies the uid for the charge helpers. The environment, statistics-server,
 * debug-IP and accessibility toggles write their value first and then end the process after a
 * short delay.
 */
package com.dorvarex.girgir.personal.settings

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import axis.Axis
import cache.CacheStore
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IMediaCenter
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.VideoChatFrom
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.dialog.StringValidityDialog
import com.dorvarex.girgir.commonresource.util.UploadUtil
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.anti.AccessibilityDetect
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.util.ActivityTracker as ActivityStack
import tv.athena.util.AppInfoUtil
import com.dorvarex.girgir.framework.util.PreferenceHelper as CommonPref
import com.dorvarex.girgir.commonresource.util.ResourceUtil as ResUtil
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ApkUtils
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.intervalFlow
import com.dorvarex.girgir.framework.util.launchUri
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.dialog.showLoadingDialog
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.framework.widget.onSingleClick
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.mediaservice.api.AudioRecordState
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.personal.BuildConfig
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.api.pay.PayUpEvent
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.lorranex.meta.privacy.fix.ClipboardUtil
import com.yy.simpleui.util.FileChooser
import app.env.EnvManager
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import kotlin.system.exitProcess
import kotlin.time.DurationUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging.LogUtil
import session.UserSession
import store.ConfigStore
import tv.athena.core.sly.Sly
import tv.athena.feedback.api.FeedbackData
import tv.athena.http.api.IHttpService
import tv.athena.util.AppContextHolder
import tv.athena.util.FP
import tv.athena.util.FileDirUtil
import tv.athena.util.infix.onClicked
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.TaskLauncher.create as newTask
import tv.athena.util.toast.ToastCompat

/**
 * Dialog subclass whose fields hold feedback state that feedBack rebuilds on each submission, plus
 * a flavor-dependent endpoint used by clearFirstChargeByHttpBizServer.
 */
class ShakeSettingFragment : BaseDialog() {

    /**
     * Resolved once per instance from two inputs: the "honeylove" flavor picks one host pair and
     * every other flavor the other, then EnvManager.isNonProduction picks the test or live host.
     * That gives four possible values, and only clearFirstChargeByHttpBizServer reads it.
     */
    val delUserRechargeUrl = if (BuildConfig.FLAVOR == "honeylove") {
        if (EnvManager.isNonProduction) {
            "https://api-test.alpha-app.example/revenue/1.0/girgirrevenue/delUserRecharge"
        } else {
            "https://api.alpha-app.example/revenue/1.0/girgirrevenue/delUserRecharge"
        }
    } else {
        if (EnvManager.isNonProduction) {
            "https://api-test.beta-app.example/revenue/1.0/girgirrevenue/delUserRecharge"
        } else {
            "https://api.beta-app.example/revenue/1.0/girgirrevenue/delUserRecharge"
        }
    }
    /**
     * Inserted between '#' marks in the feedback content that feedBack builds, next to the fixed
     * prefix.
     */
    var tagText = "摇一摇"
    /**
     * Overwritten on each feedBack from the feedbackmsg field. The default text is used only when
     * that field cannot be found; an empty field gives an empty string, not the default.
     */
    var feedbackText: String = "摇一摇反馈";
    var feedbackData: FeedbackData? = null

    /**
     * Never reassigned, so every feedback report carries the same extraInfo value.
     */
    val extraInfo: String = ""

    /**
     * Cleared and then filled with the single screenshot path in feedBack's onComplete, so right
     * after that step it holds exactly one entry.
     */
    val attachments = mutableListOf<String>()

    /**
     * Given to the FeedbackData builder. The feedback service calls it back, so the dialog closes
     * as soon as submission starts, and the final toast is shown after the dialog is gone.
     */
    val feedbackStatusListener: FeedbackData.FeedbackStatusListener =
        object : FeedbackData.FeedbackStatusListener {
            // Shows a progress toast and dismisses this dialog. The later onSubmitFinished toast
            // does not depend on the view.
            override fun onSubmitting() {
                ToastUtil.showToastRes(R.string.setting_feedbacking)
                dismiss()
            }

            // suc chooses between the success and failure toast resources; no other state changes.
            override fun onSubmitFinished(suc: Boolean) {
                if (suc) {
                    ToastUtil.showToastRes(R.string.feedback_0)
                } else {
                    ToastUtil.showToastRes(R.string.feedback_fail);
                }
            }
        }


    /**
     * newInstance is a plain constructor call with no arguments. SHARE_URL_KEY is the ConfigStore
     * key under which openUrl saves the last opened URL and from which initWebViewUrl restores it.
     */
    companion object {
        val TAG: String = "ShakeSettingFragment"

        fun newInstance(): ShakeSettingFragment {
            return ShakeSettingFragment()
        }

        private val SHARE_URL_KEY = "share_key_setting_url"
    }

    /**
     * Handles only request code 10010, the code used by showUploadFileButton. A null result
     * intent, a null content URI or a detached fragment (null context) ends the call without
     * uploading. Otherwise FileChooser turns the URI into a path, and an empty path is rejected
     * inside uploadFileToAliyun2.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        if (requestCode == 10010) {
            val uri = data.data
            if (uri == null) {
                return
            }
            if (context == null) {
                return
            }
            val path = FileChooser.getAbsolutePathFromUri(context!!, uri)
            uploadFileToAliyun2(path)
        }
    }

    /**
     * Pairs with Sly.register at the start of initView. Because initView runs from onViewCreated,
     * each view creation registers once and each view destruction unregisters once.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Sly.unregister(this)
    }

    /**
     * Runs on every start, so the window size is reapplied after the dialog returns from the
     * background.
     */
    override fun onStart() {
        super.onStart()
        // The window background is transparent, so only the layout's own background is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        activity?.windowManager?.defaultDisplay?.getMetrics(DisplayMetrics())
        // Width is the screen width divided by 1.5, truncated. For example, a 1080 px wide screen
        // gives 720 px; the height fills the screen.
        dialog?.window?.setLayout((ScreenUtils.getScreenWidth() / 1.5).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        // Together with the width above, this docks the panel to the right edge, leaving the left
        // third of the screen uncovered.
        dialog?.window?.setGravity(Gravity.RIGHT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.personal_layout_shake_setting, container, false)
    }

    /**
     * initView needs the inflated view, because the local findViewById reads from this fragment's
     * view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    // 在当前根布局中按 id 查找控件，未创建视图时返回 null
    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> findViewById(id: Int): T = view?.findViewById<View>(id) as T

    /**
     * Binds every control in one pass. For each checkbox and radio group, the stored state is
     * applied before its listener is attached. Without that order, restoring a box would run its
     * handler, and for the environment and statistics-server toggles that handler ends the
     * process.
     */
    private fun initView() {
        Sly.register(this)
        findViewById<Button>(R.id.webview_js_api_test_entry).onClick {
            startActivity(Intent(requireActivity(), JsMethodTestActivity::class.java))
        }
        // Shown for two flavors here. The if/else further down sets this same layout's visibility
        // again, and that later block decides the final state.
        if (BuildConfig.FLAVOR == "honeylove" || BuildConfig.FLAVOR == "findyou") {
            findViewById<LinearLayout>(R.id.ll_firstRecharge).visibility = View.VISIBLE
        }

        // The click handler body is empty, so this button does nothing when tapped.
        findViewById<Button?>(R.id.btn_player_demo)?.onSingleClick {
        }

        findViewById<Button?>(R.id.bn_text_send)?.setOnClickListener {
            textRichText(it)
        }

        // Shows the ABI string that ApkUtils reports, so a tester can see which native build is
        // installed.
        findViewById<TextView>(R.id.tv_so_flavor).text = ApkUtils.getAbi()
        findViewById<Button?>(R.id.bt_feedback)?.setOnClickListener {
            feedBack()
        }
        findViewById<Button>(R.id.btn_show_ad).onClicked {
            Axis.getService(IHomeService::class.java)?.showAd(this.requireActivity(), "1")
        }
        // The label reflects the stored btn_ad_failed flag, defaulting to false. Each click reads
        // the flag, writes its inverse and relabels. For example, stored false shows "关"; one
        // click stores true and shows "开".
        findViewById<Button>(R.id.btn_ad_failed).apply {
            text = "模拟广告异常:" + if (CommonPref.getInstance()
                    .getBooleanOrDefault("btn_ad_failed", false)
            ) "开" else "关"
            onClicked {
                val devAdFailed =
                    !CommonPref.getInstance().getBooleanOrDefault("btn_ad_failed", false)
                CommonPref.getInstance().putBoolean("btn_ad_failed", devAdFailed)
                this@ShakeSettingFragment.findViewById<Button>(R.id.btn_ad_failed).apply {
                    text = "模拟广告异常:" + if (devAdFailed) "开" else "关"
                }
            }
        }
        // Builds a file URI for test.html inside the app's external cache directory and opens it
        // in the JS-capable web view. The file itself is not created here.
        findViewById<Button>(R.id.btn_local_html).onClicked {
            val localUri =
                "file:///" + File(requireActivity().baseContext.externalCacheDir!!.absolutePath + "/test.html").absolutePath
            Axis.getService(IWebViewService::class.java)?.toJSSupportedWebView(requireActivity(), localUri)
        }
        // The label shows the current test_disable_screen_protection value, which is "null" when
        // ConfigStore is absent. toggleScreenProtect flips the value and rewrites the label.
        findViewById<Button>(R.id.bn_screen_protect).apply {
            text =
                String.format("允许截屏：%s", ConfigStore.getInstance()?.getBoolean("test_disable_screen_protection", false))
        }.setOnClickListener {
            toggleScreenProtect(it)
        }
        findViewById<Button?>(R.id.btn_check_firstRecharge)?.setOnClickListener {
            //查询
            queryFirstChargeByHttp()
        }
        // Final visibility of the first-recharge section: visible for "honeylove" and "findyou",
        // gone for every other flavor.
        if (BuildConfig.FLAVOR == "honeylove" || BuildConfig.FLAVOR == "findyou") {
            findViewById<LinearLayout?>(R.id.ll_firstRecharge)?.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout?>(R.id.ll_firstRecharge)?.visibility = View.GONE
        }
        findViewById<Button?>(R.id.btn_clear_firstRecharge)?.setOnClickListener {
            clearFirstChargeByHttp()
        }
        // Prefilled with UserSession.getAppId(). tryChargeByHttp and the other HTTP helpers read
        // their uid from this field.
        findViewById<EditText>(R.id.et_balance).setText(UserSession.getAppId().toString())
        // The account type follows the flavor in four branches, with "78" as the fallback; every
        // branch sends the same value of "99999".
        findViewById<Button?>(R.id.btn_charge_diamond)?.setOnClickListener {
            //充值
            tryChargeByHttp(
                if (BuildConfig.FLAVOR == "honeylove") {
                    "76"
                } else if (BuildConfig.FLAVOR == "findyou") {
                    "58"
                } else if (BuildConfig.FLAVOR == "aiqianshou") {
                    "75"
                } else {
                    "78"
                },
                "99999"
            )
        }
        findViewById<Button?>(R.id.btn_charge_gold)?.setOnClickListener {
            // Only two branches here: "honeylove" gets "77" and every other flavor gets "59".
            tryChargeByHttp(if (BuildConfig.FLAVOR == "honeylove") "77" else "59", "99999")
        }
        findViewById<Button?>(R.id.bt_clear_unresume)?.setOnClickListener {
            clearUnconsumedOrder(it)
        }
        // Preselects the radio button for the current environment. Any other Env value leaves the
        // group with nothing checked. This runs before the listener below is attached, so
        // restoring the selection does not trigger a restart.
        when (EnvManager.env) {
            Env.PRODUCT -> findViewById<RadioButton?>(R.id.rb_service_setting_product)?.isChecked = true
            Env.TEST -> findViewById<RadioButton?>(R.id.rb_service_setting_test)?.isChecked = true
            Env.DEV -> findViewById<RadioButton?>(R.id.rb_service_setting_dev)?.isChecked = true
            else -> {
            }
        }
        findViewById<RadioGroup?>(R.id.rg_service_setting)?.setOnCheckedChangeListener { group, checkedId ->
            onServiceEnvChanged(group, checkedId)
        }
        // Restored before its listener is set, because onHiidoTestServerToggled ends the process;
        // a missing ConfigStore shows the box unchecked.
        findViewById<CheckBox?>(R.id.hiido_switch)?.run {
            isChecked = ConfigStore.getInstance()?.getBoolean(
                "HIIDO_ENV_SETTINGS_USE_TEST_SERVER",
                false
            ) ?: false
        }
        findViewById<CheckBox?>(R.id.hiido_switch)?.setOnCheckedChangeListener { _, isOpen ->
            onHiidoTestServerToggled(isOpen)
        }

        findViewById<CheckBox?>(R.id.leak_switch)?.run {
            isChecked = ConfigStore.getInstance()?.getBoolean("LEAK_CANARY_SWITCH", false) ?: false
        }
        findViewById<CheckBox?>(R.id.leak_switch)?.setOnCheckedChangeListener { _, isOpen ->
            onLeakCanaryToggled(isOpen)
        }

        findViewById<CheckBox?>(R.id.cb_shortvideo_ab)?.run {
            isChecked = ConfigStore.getInstance()?.getBoolean("SHORT_VIDEO_SWITCH_AB", false) ?: false
        }
        // The B checkbox is visible only while the A/B box is checked. onShortVideoToggled keeps
        // the two in step when the A/B box changes later.
        findViewById<CheckBox>(R.id.cb_shortvideo_b).visibility =
            if (findViewById<CheckBox?>(R.id.cb_shortvideo_ab)?.isChecked == true) View.VISIBLE else View.GONE
        findViewById<CheckBox?>(R.id.cb_shortvideo_ab)?.setOnCheckedChangeListener { _, isOpen ->
            onShortVideoToggled(isOpen)
        }
        findViewById<CheckBox?>(R.id.cb_shortvideo_b)?.run {
            isChecked = ConfigStore.getInstance()?.getBoolean("SHORT_VIDEO_SWITCH_B", false) ?: false
        }
        findViewById<CheckBox?>(R.id.cb_shortvideo_b)?.setOnCheckedChangeListener { _, isOpen ->
            onShortVideoBToggled(isOpen)
        }
        findViewById<CheckBox?>(R.id.third_part_login_bind_switch)?.run {
            isChecked = ConfigStore.getInstance()?.getBoolean("THIRD_PART_LOGIN_BIND_SWITCH", false)
                ?: false
        }
        findViewById<CheckBox?>(R.id.third_part_login_bind_switch)
            ?.setOnCheckedChangeListener { _, isOpen ->
                onThirdPartLoginBindToggled(isOpen)
            }

        findViewById<CheckBox?>(R.id.third_part_cancel_switch)?.run {
            isChecked = ConfigStore.getInstance()?.getBoolean("THIRD_PART_CANCEL_SWITCH", false) ?: false
        }
        findViewById<CheckBox?>(R.id.third_part_cancel_switch)
            ?.setOnCheckedChangeListener { _, isOpen ->
                onThirdPartCancelToggled(isOpen)
            }

        // Shows the installed version name taken from the package info.
        findViewById<TextView?>(R.id.about_version)?.apply {
            text = AppInfoUtil.getAppInfo(requireContext()).versionName()
        }

        // The four radio buttons use click listeners, not a checked-change listener, so only a tap
        // (not restored state) applies the web debugging or preview setting.
        findViewById<RadioButton?>(R.id.rb_webview_remote_open)?.setOnClickListener {
            enableWebDebug(it)
        }

        findViewById<RadioButton?>(R.id.rb_webview_remote_close)?.setOnClickListener {
            disableWebDebug(it)
        }

        findViewById<RadioButton?>(R.id.rb_webview_rpreview_open)?.setOnClickListener {
            enableWebPreview(it)
        }

        findViewById<RadioButton?>(R.id.rb_webview_preview_close)?.setOnClickListener {
            disableWebPreview(it)
        }

        // Must run before the open_url listener is used, so that the field shows the last URL
        // saved by openUrl.
        initWebViewUrl()
        findViewById<Button?>(R.id.open_url)?.setOnClickListener {
            openUrl(it)
        }

        // X5调试入口
        findViewById<Button?>(R.id.x5_official_info)?.setOnClickListener {
            openX5Debug(it)
        }

        findViewById<Button>(R.id.bt_intent_uid).setOnClickListener {
            intentUid(it)
        }

        findViewById<Button>(R.id.bt_intent_confirm_info).setOnClickListener {
            confirmInfo(it)
        }

        findViewById<Button>(R.id.bt_intent_sid).setOnClickListener {
            intentSid(it)
        }

        findViewById<Button>(R.id.bt_string_verify).setOnClickListener {
            stringVerify(it)
        }

        findViewById<Button>(R.id.btn_router_jump).setOnClickListener {
            routerJump(it)
        }

        // Opens a fixed, pre-encoded in-app web deep link through IUriService; the string is
        // passed through unchanged.
        findViewById<Button>(R.id.btn_to_gold).setOnClickListener {
            Axis.getService(IUriService::class.java)?.goToUri(
                "girgir://web/h5?url=http%3a%2f%2ftopic.gamma-app.example%2fet%2ftopic%3fpageId%3d5e40b81dbdd0e96a0db3da23%26d%3d%26t%3d%26env%3dtest"
            )
        }

        findViewById<Button>(R.id.btn_to_gold2).setOnClickListener {
        }

        // Posts a new PayUpEvent on the Sly bus for whichever subscribers are registered.
        findViewById<Button>(R.id.pay_up_grade).setOnClickListener {
            Sly.post(PayUpEvent())
        }
        findViewById<Button>(R.id.btn_save_image).setOnClickListener {
            val url = "http://oss.alpha-app.example/20211110/ce625c50753b46adb80390dd487208d2.png"
            saveImage(url, it)
        }
        findViewById<Button>(R.id.btn_open_image).setOnClickListener { logAppConfig(it) }

        // Also binds the package-UI switch, because initDebugIp calls initPmPackageSwitch at its
        // end.
        initDebugIp()
        findViewById<Button>(R.id.record_toggle).setOnClickListener {
            toggleRecord(it)
        }

        findViewById<Button>(R.id.btn_one_key_bind).setOnClickListener {
            oneKeyBind(it)
        }

        findViewById<Button>(R.id.btn_guard).setOnClickListener {
            openGuard(it)
        }

        findViewById<Button>(R.id.bt_income).setOnClickListener {
            toChargePage(it)
        }

        // Only attaches the picker click handler. The upload happens later, in onActivityResult.
        showUploadFileButton()

        showHdidInfo()

        findViewById<Button>(R.id.bn_heart_beat).setOnClickListener {
            hearBeat(it)
        }

        findViewById<Button>(R.id.btn_charge_clear_diamond).setOnClickListener {
            clearDiamond(it)
        }

        findViewById<Button>(R.id.btn_to_1v1).setOnClickListener {
            to1v1(it)
        }

        findViewById<Button>(R.id.btn_to_1v1_mask).setOnClickListener {
            to1v1Mask(it)
        }

        findViewById<Button>(R.id.first_charge_match).onClick {
            releaseFirstChargeRewardByHttp()
        }
        // The box is checked when the system reports accessibility as not enabled; the negation is
        // intended. The listener is attached after this line, so setting the initial state does
        // not restart the app.
        findViewById<CheckBox>(R.id.accessibility_switch).isChecked = !(requireActivity().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isEnabled
        findViewById<CheckBox>(R.id.accessibility_switch).setOnCheckedChangeListener { _, isChecked ->
            onAccessibilityToggled(isChecked)
        }

        // Writes keyMonitorTestView straight to CommonPref on every change, with no restart.
        findViewById<Switch>(R.id.sw_database).run {
            isChecked = CommonPref.getInstance().getBooleanOrDefault("keyMonitorTestView", false)
            setOnCheckedChangeListener { _, isChecked ->
                CommonPref.getInstance().putBoolean("keyMonitorTestView", isChecked)
            }
        }

        findViewById<Button>(R.id.btn_simulate_violation_video).setOnClickListener {
            simulateVideoViolation(it)
        }

        findViewById<Button>(R.id.btn_simulate_violation_voice).setOnClickListener {
            simulateVoiceViolation(it)
        }

        // The label is computed from open_remote_value once, here. toggleRenderView flips the flag
        // and rewrites the same label.
        findViewById<Button>(R.id.btn_render_view).apply {

            setOnClickListener {
                toggleRenderView(it)
            }
            val renderStatus =
                CommonPref.getInstance().getBooleanOrDefault("open_remote_value", false)
            text =
                if (renderStatus) "render进程渲染:true" else "render进程渲染:false"
        }
    }

    private fun textRichText(view: View) {
        Axis.getService(IIMChatService::class.java)?.textRichText()
    }

    /**
     * Reads the flag, defaulting to false, and stores its inverse. The label then shows the new
     * value, so the label and the stored flag agree. If ConfigStore is absent, the write is
     * skipped but the label still shows true.
     */
    private fun toggleScreenProtect(view: View) {
        val disabled = ConfigStore.getInstance()?.getBoolean("test_disable_screen_protection", false) ?: false
        ConfigStore.getInstance()?.putBoolean("test_disable_screen_protection", !disabled)
        findViewById<Button>(R.id.bn_screen_protect).text = String.format("允许截屏：%s", !disabled)
    }

    /**
     * The fragment's context is passed to the pay service as the Activity that owns the screen.
     */
    private fun clearUnconsumedOrder(view: View) {
        Axis.getService(IPayDiffService::class.java)?.clearUnConsumeOrder(context as Activity)
    }

    /**
     * An id outside the three radio buttons changes nothing but still leads to the exit. The cache
     * is cleared before the one-second delay, which matches the loading dialog's 1000 ms. Because
     * this uses the fragment's lifecycleScope, destroying the fragment within that second cancels
     * the coroutine, and then the exit does not run.
     */
    private fun onServiceEnvChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.rb_service_setting_product -> EnvManager.setEnv(Env.PRODUCT)
            R.id.rb_service_setting_test -> EnvManager.setEnv(Env.TEST)
            R.id.rb_service_setting_dev -> EnvManager.setEnv(Env.DEV)
        }
        ToastUtil.showShortToast("准备退出")
        showLoadingDialog(context, 1000L)
        lifecycleScope.launch(Dispatchers.Main) {
            CacheStore.getInstance()?.clear()
            delay(1000L)
            exitProcess(0)
        }
    }

    /**
     * The flag is written before the flow starts, and the process exits on the flow's first
     * emission. The coroutine is tied to the view's lifecycle, so closing the view first cancels
     * it.
     */
    private fun onHiidoTestServerToggled(isOpen: Boolean) {
        ConfigStore.getInstance()?.putBoolean("HIIDO_ENV_SETTINGS_USE_TEST_SERVER", isOpen)
        ToastUtil.showShortToast("准备退出")
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            intervalFlow(1L, DurationUnit.SECONDS).onEach {
                exitProcess(0)
            }.launchIn(this)
        }
    }

    private fun onLeakCanaryToggled(isOpen: Boolean) {
        ConfigStore.getInstance()?.putBoolean("LEAK_CANARY_SWITCH", isOpen)
    }

    /**
     * Saves the A/B flag and shows or hides the dependent B checkbox to match.
     */
    private fun onShortVideoToggled(isOpen: Boolean) {
        ConfigStore.getInstance()?.putBoolean("SHORT_VIDEO_SWITCH_AB", isOpen)
        findViewById<CheckBox>(R.id.cb_shortvideo_b).visibility = if (isOpen) View.VISIBLE else View.GONE
    }

    private fun onShortVideoBToggled(isOpen: Boolean) {
        ConfigStore.getInstance()?.putBoolean("SHORT_VIDEO_SWITCH_B", isOpen)
    }

    private fun onThirdPartLoginBindToggled(isOpen: Boolean) {
        ConfigStore.getInstance()?.putBoolean("THIRD_PART_LOGIN_BIND_SWITCH", isOpen)
    }

    private fun onThirdPartCancelToggled(isOpen: Boolean) {
        ConfigStore.getInstance()?.putBoolean("THIRD_PART_CANCEL_SWITCH", isOpen)
    }

    /**
     * "Enable" turns remote web debugging on only when AppContextHolder.isDebuggable is true;
     * otherwise it passes false, the same as disableWebDebug.
     */
    private fun enableWebDebug(view: View) {
        WebView.setWebContentsDebuggingEnabled(AppContextHolder.isDebuggable)
    }

    private fun disableWebDebug(view: View) {
        WebView.setWebContentsDebuggingEnabled(false)
    }

    /**
     * Stores the preview flag for other code to read; nothing on this screen reads it back.
     */
    private fun enableWebPreview(view: View) {
        ConfigStore.getInstance()?.putBoolean("webview_preview_setting", true)
    }

    private fun disableWebPreview(view: View) {
        ConfigStore.getInstance()?.putBoolean("webview_preview_setting", false)
    }

    /**
     * Leaves the field as the layout defines it when nothing is stored or the stored string is
     * empty.
     */
    private fun initWebViewUrl() {
        val url = ConfigStore.getInstance()?.getStringOrNull(SHARE_URL_KEY)
        if (!TextUtils.isEmpty(url)) {
            findViewById<EditText>(R.id.edit_webview_url).setText(url)
        }
    }

    private fun openUrl(view: View) {
        val input = findViewById<EditText?>(R.id.edit_webview_url)?.text.toString()
        if (TextUtils.isEmpty(input)) {
            ToastUtil.showShortToast("URL 不能为空")
            return
        }
        val url = if (!input.startsWith("http")) "http://$input" else input
        val currentActivity = ActivityStack.currentActivity()
        if (currentActivity != null) {
            ConfigStore.getInstance()?.putString(SHARE_URL_KEY, url)
            Axis.getService(IWebViewService::class.java)?.toJSSupportedWebView(currentActivity, url)
        }
    }

    /**
     * Opens a fixed debug page in the JS-capable web view; the trailing arguments are positional
     * options of toJSSupportedWebView.
     */
    private fun openX5Debug(view: View) {
        Axis.getService(IWebViewService::class.java)?.toJSSupportedWebView(
            activity, "http://debugtbs.qq.com", "", "qq-debug",
            false, false, false, -1, 0, true, false
        )
    }

    /**
     * Runs only when the field exists and is non-empty. The text is then read as a Long, so the
     * field is expected to hold a decimal uid.
     */
    private fun intentUid(view: View) {
        val uid = findViewById<EditText?>(R.id.et_intent_uid)?.text?.toString()
        if (uid != null && !TextUtils.isEmpty(uid)) {
            Axis.getService(IUserService::class.java)?.toProfile(uid.toLong(), fromCtx = activity)
        }
    }

    /**
     * Without a current user, it opens the confirm-info screen with a freshly built empty
     * UserInfo.
     */
    private fun confirmInfo(view: View) {
        Axis.getService(ILoginService::class.java)?.let { service ->
            val fragmentActivity = requireActivity()
            val info = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()
            service.toConfirmInfoActivity(fragmentActivity, info ?: GirgirUser.UserInfo(), "", 0)
        }
    }

    /**
     * A missing field returns silently, and an empty field shows a toast. Otherwise the sid is
     * read as a Long and the room is entered with "-1" as the first id.
     */
    private fun intentSid(view: View) {
        val sid = findViewById<EditText?>(R.id.et_intent_sid)?.text?.toString() ?: return
        if (TextUtils.isEmpty(sid)) {
            ToastUtil.showShortToast("sid不能为空.")
        } else {
            Axis.getService(IMediaCenter::class.java)?.enterRoom(requireContext(), "-1", sid.toLong())
        }
    }

    /**
     * Shows four validity dialogs, one per language code, each using that code as its fragment
     * tag.
     */
    private fun stringVerify(view: View) {
        StringValidityDialog("en").show(requireActivity().supportFragmentManager, "en")
        StringValidityDialog("hi").show(requireActivity().supportFragmentManager, "hi")
        StringValidityDialog("zh").show(requireActivity().supportFragmentManager, "zh")
        StringValidityDialog("ar").show(requireActivity().supportFragmentManager, "ar")
    }

    private fun routerJump(view: View) {
        try {
            val uri = URLEncoder.encode(findViewById<EditText>(R.id.et_uri).text.toString(), "UTF-8")
            launchUri(AppContextHolder.getAppContext(), uri)
        } catch (e: Exception) {
            ToastUtil.showShortToast(e.toString())
        }
    }

    /**
     * Loads the bitmap sized to the screen. On success, a task only carries the bitmap from the IO
     * dispatcher to the main dispatcher, with an empty completion handler; a null bitmap is
     * ignored, and a failed load shows a toast.
     */
    private fun saveImage(url: String, view: View) {
        GlideUtilsKt.loadBitmap(
            context,
            url,
            ScreenUtils.getScreenWidth(),
            ScreenUtils.getScreenHeight(),
            object : GlideUtilsKt.IImageCallBack<Bitmap?> {
                override fun onLoadSucceeded(bitmap: Bitmap?) {
                    if (bitmap != null) {
                        CoroutinesTask<Bitmap>({ bitmap })
                            .runOn(CoroutinesTask.IO)
                            .resultOn(CoroutinesTask.MAIN)
                            .onComplete { }
                            .run()
                    }
                }

                override fun onLoadCleared(drawable: Drawable?) {}

                override fun onLoadFailed() {
                    ToastUtil.showShortToast("下载失败")
                }
            },
            false
        )
    }

    /**
     * Writes the IM country map from AppConfigV2 to the debug log under TAG.
     */
    private fun logAppConfig(view: View) {
        val config = AppConfigV2.getString(AppConfigKey.IM_COUNTRY_MAP)
        LogUtil.debug(TAG, "AppConfig = $config")
    }

    /**
     * The box shows as checked whenever a non-empty server IP is stored, so a cleared IP (empty
     * string) reads as unchecked on the next open.
     */
    private fun initDebugIp() {
        findViewById<CheckBox?>(R.id.cb_service_debug_ip)?.isChecked =
            !TextUtils.isEmpty(ConfigStore.getInstance()?.getStringOrNull("ENV_SETTING_SERVER_IP"))
        findViewById<CheckBox?>(R.id.cb_service_debug_ip)?.setOnCheckedChangeListener { _, isChecked ->
            onDebugIpToggled(isChecked)
        }
        initPmPackageSwitch()
    }

    /**
     * Always stores the country "IN" first. When checked, it saves the typed IP and port; when
     * unchecked, it stores empty strings for both, which initDebugIp reads as off. The exit is
     * posted 2000 ms later on the port field's handler.
     */
    private fun onDebugIpToggled(isChecked: Boolean) {
        ConfigStore.getInstance()?.putString("SHAKE_SETTING_SELECT_COUNTRY", "IN")
        val ip = if (isChecked) findViewById<EditText>(R.id.edit_service_debug_ip).text.toString() else ""
        val port = if (isChecked) findViewById<EditText>(R.id.edit_service_debug_port).text.toString() else ""
        ConfigStore.getInstance()?.apply {
            putString("ENV_SETTING_SERVER_IP", ip)
            putString("ENV_SETTING_SERVER_PORT", port)
        }
        ToastCompat.show("准备重启")
        findViewById<EditText>(R.id.edit_service_debug_port).postDelayed({ System.exit(0) }, 2000L)
    }

    /**
     * Restores the switch before attaching the listener, which writes every change straight back
     * to the same key.
     */
    private fun initPmPackageSwitch() {
        findViewById<SwitchCompat>(R.id.pm_package_ui_switcher).isChecked =
            ConfigStore.getInstance()?.getBoolean("SHAKE_SETTING_SHOW_PM_PKG_UI", false) ?: false
        findViewById<SwitchCompat>(R.id.pm_package_ui_switcher).setOnCheckedChangeListener { _, isChecked ->
            ConfigStore.getInstance()?.putBoolean("SHAKE_SETTING_SHOW_PM_PKG_UI", isChecked)
        }
    }

    /**
     * Anything other than RECORDING starts a recording, including a null state when IMediaService
     * is absent; in that case the start call is skipped as well. The recording is bound to
     * viewLifecycleOwner.
     */
    private fun toggleRecord(view: View) {
        val state = Axis.getService(IMediaService::class.java)?.getAudioRecorderState(viewLifecycleOwner)
        if (state == AudioRecordState.RECORDING) {
            Axis.getService(IMediaService::class.java)?.stopAudioRecord(viewLifecycleOwner) { }
        } else {
            Axis.getService(IMediaService::class.java)?.startAudioRecord(
                requireContext(),
                "float_buttle",
                1,
                viewLifecycleOwner,
                activity as FragmentActivity,
                resultCb = { LogUtil.info(TAG, "audio record: $it") }
            )
        }
    }

    private fun oneKeyBind(view: View) {
        Axis.getService(IAccountService::class.java)?.oneKeyBind(activity as FragmentActivity, 20)
    }

    private fun openGuard(view: View) {
        Axis.getService(IGiftUIService::class.java)
            ?.toGuardPage(activity as FragmentActivity, 0L, UserSession.getAppId())
    }

    private fun toChargePage(view: View) {
        Axis.getService(IPayUIService::class.java)?.toChargePage(activity, true)
    }

    /**
     * Request code 10010 must match the check in onActivityResult, or the picked file is never
     * uploaded.
     */
    private fun showUploadFileButton() {
        findViewById<Button?>(R.id.btn_upload_file)?.onSingleClick {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            startActivityForResult(intent, 10010)
        }
    }

    /**
     * Sends a heartbeat only for non-empty input, which is read as a Long interval.
     */
    private fun hearBeat(view: View) {
        val interval = findViewById<EditText>(R.id.et_heart_beat).text.toString()
        if (interval.isNotEmpty()) {
            Axis.getService(IIMChatService::class.java)?.sendHeartBeatMsg(interval.toLong(), false, null)
        }
    }

    private fun clearDiamond(view: View) {
        clearDiamondByHttp()
    }

    /**
     * Fills in a default uid when the field is empty, then reads the field again so that the
     * default is the value used.
     */
    private fun to1v1(view: View) {
        val uidInput = findViewById<EditText>(R.id.et_1v1_uid)
        if (uidInput.text.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_1v1_uid).setText("17801022")
        }
        Axis.getService(IVideoChatService::class.java)?.startVideoChat(
            requireContext(),
            findViewById<EditText>(R.id.et_1v1_uid).text.toString().toLong(),
            VideoChatFrom.INVITE_FROM_PROFILE
        )
    }

    /**
     * Same uid handling as to1v1, but it starts from the mask entry point with the 1v1 video
     * business type and an extra argument of 1.
     */
    private fun to1v1Mask(view: View) {
        val uidInput = findViewById<EditText>(R.id.et_1v1_uid)
        if (uidInput.text.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_1v1_uid).setText("17801022")
        }
        Axis.getService(IVideoChatService::class.java)?.startVideoChat(
            requireContext(),
            findViewById<EditText>(R.id.et_1v1_uid).text.toString().toLong(),
            VideoChatFrom.INVITE_FROM_MASK,
            BusinessType.VIDEO_1V1,
            1
        )
    }

    /**
     * Starts or stops accessibility detection to match the box, then exits after one second on the
     * fragment's lifecycleScope, just as onServiceEnvChanged does.
     */
    private fun onAccessibilityToggled(isChecked: Boolean) {
        if (isChecked) {
            AccessibilityDetect.startDetect()
        } else {
            AccessibilityDetect.stopDetect()
        }
        lifecycleScope.launch(Dispatchers.Main) {
            delay(1000L)
            exitProcess(0)
        }
    }

    // 测试广播在 home 模块中，按类名反射创建
    private fun simulateVideoViolation(view: View) {
        // Creates the receiver by reflection and calls onReceive directly, without a broadcast.
        // runCatching swallows any failure, including a missing class, and in that case no toast
        // appears. targetUid is a fixed prefix followed by a random number from 100 to 200
        // inclusive, such as one ending in 157.
        runCatching {
            val receiver = Class.forName("com.dorvarex.girgir.home.test.TestReceiver").newInstance() as BroadcastReceiver
            receiver.onReceive(requireContext(), Intent("").apply {
                putExtra("tag", "male_1v1_violation")
                putExtra("count", 5)
                putExtra("targetUid", "3310923${(100..200).random()}")
            })
            ToastUtil.showShortToast("开始模拟")
        }
    }

    /**
     * Same as simulateVideoViolation, except for the extra "type" = 1 extra.
     */
    private fun simulateVoiceViolation(view: View) {
        runCatching {
            val receiver = Class.forName("com.dorvarex.girgir.home.test.TestReceiver").newInstance() as BroadcastReceiver
            receiver.onReceive(requireContext(), Intent("").apply {
                putExtra("tag", "male_1v1_violation")
                putExtra("count", 5)
                putExtra("type", 1)
                putExtra("targetUid", "3310923${(100..200).random()}")
            })
            ToastUtil.showShortToast("开始模拟")
        }
    }

    /**
     * Stores the inverse of open_remote_value and labels the button with that new value, so the
     * label matches what is stored.
     */
    private fun toggleRenderView(view: View) {
        val renderStatus = CommonPref.getInstance().getBooleanOrDefault("open_remote_value", false)
        CommonPref.getInstance().putBoolean("open_remote_value", !renderStatus)
        findViewById<Button>(R.id.btn_render_view).text =
            if (!renderStatus) "render进程渲染:true" else "render进程渲染:false"
    }

    /**
     * Shows the hdid when the statistics service exists. The copy action reads the TextView at
     * click time, so it copies whatever the view shows then.
     */
    private fun showHdidInfo() {
        val tv = findViewById<TextView>(R.id.tv_hdid)
        tv.text = Axis.getService(IHiido::class.java)?.getHdid()
        val btnCopy = findViewById<Button>(R.id.btn_copy)
        btnCopy.onSingleClick {
            ClipboardUtil.setPrimaryClip(
                context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager,
                ClipData.newPlainText("hdid", findViewById<TextView>(R.id.tv_hdid).text)
            )
            ToastUtil.showToastRes(R.string.profile_copyidsuc)
        }
    }

    /**
     * Null or empty paths stop after the log line. On success, the returned URL is shown in
     * tv_aliyun_url, which is made visible; failure shows only a toast.
     */
    private fun uploadFileToAliyun2(path: String?) {
        LogUtil.info(TAG, "uploadFileToAliyun() path: $path")
        if (TextUtils.isEmpty(path)) return
        //获取地址
        UploadUtil.getIntance().upload(path, object : UploadUtil.UploadCallBack {
            override fun onSuccess(url: String?) {
                LogUtil.info(TAG, "uploadFileToAliyun() url: $url")
                ToastUtil.showShortToast(ResUtil.getString(R.string.feedback_submit_tip))
                findViewById<TextView>(R.id.tv_aliyun_url).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_aliyun_url).text = url
            }

            override fun onFail() {
                ToastUtil.showToastRes(R.string.login_upload_photo_fail)
            }
        })
    }

    /**
     * TextUtils.isDigitsOnly is true for an empty string, so an empty field yields an empty uid.
     * Text with any non-digit shows a toast and falls back to UserSession.getAppId(). For example,
     * "123a" gives the app id. The app id follows the flavor, and the IO coroutine logs every
     * parameter.
     */
    internal fun tryChargeByHttp(accountType: String, value: String) {
        val uid: String = if (TextUtils.isDigitsOnly(findViewById<EditText>(R.id.et_balance).text)) {
            findViewById<EditText>(R.id.et_balance).text.toString()
        } else {
            ToastUtil.showShortToast("uid 有误")
            UserSession.getAppId().toString()
        }
        val appId = if (BuildConfig.FLAVOR == "honeylove") "46" else "36"
        val url = "http://turnover-bg-test.platform.example/addCurrency"
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            LogUtil.info(TAG, "tryChargeByHttp url=$url appid=$appId uid=$uid value=$value accountType=$accountType")
        }
    }


    /**
     * The background task screenshots the hosting activity and writes it as a PNG at quality 100
     * to cacheDir/capture/a, overwriting the same file each time, then returns that path. The
     * completion step builds FeedbackData, with content such as "#tcqianshou#摇一摇# crash" for the
     * message "crash", attaches the screenshot and the log files, and submits it.
     */
    private fun feedBack() {
        newTask {
            val bitmap = ScreenUtils.screenshot(context as Activity)
            val root = ((context as Activity?)?.cacheDir?.absolutePath) + "/capture";
            val dir = File(root);
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val saveTo: String = dir.absolutePath + "/a"
            val out = FileOutputStream(saveTo);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            saveTo;
        }
            .onResult {
                return@onResult
            }
            .onComplete { it ->
                attachments.clear();
                attachments.add(it!!)
                // Read only after the screenshot task finishes, so text typed while it runs is
                // included.
                feedbackText = findViewById<EditText?>(R.id.feedbackmsg)?.text?.toString() ?: "摇一摇反馈"
                feedbackData = FeedbackData.Builder(
                    "",
                    UserSession.getAppId(),
                    "#tcqianshou#${tagText}# $feedbackText"
                )
                    .attachments(attachments)
                    .hdid(Axis.getService(IHiido::class.java)?.getHdid())
                    .extraInfo(extraInfo)
                    .logFiles(getHmrLogFiles())
                    .title("")
                    .version("0")
                    .statusListener(feedbackStatusListener)
                    .build()
                // The status listener set above dismisses this dialog once submission starts.
                Axis.getService(IFeedbackLogService::class.java)?.feedback(0, feedbackData!!)
                ToastUtil.showToastRes(R.string.feedback_1)
            }
            .run()
    }

    /**
     * Collects every entry directly inside the log directory plus "/yylogger/log/HMR", without
     * recursing. If that directory is missing, listFiles gives null, assigning it to the non-null
     * array throws, and the catch returns an empty list.
     */
    private fun getHmrLogFiles(): List<File> {
        return try {
            val fileList = mutableListOf<File>()
            val hmrLogPath =
                FileDirUtil.getLogDir(AppContextHolder.getAppContext()).absolutePath + "/yylogger/log/HMR"
            val files: Array<File> = File(hmrLogPath).listFiles()
            val targetFiles = files.toList()
            if (!FP.isEmpty(targetFiles)) fileList.addAll(targetFiles)
            fileList
        } catch (e: Throwable) {
            e.printStackTrace()
            mutableListOf()
        }
    }

    /**
     * Resolves the uid the same way as tryChargeByHttp and logs it. The clear itself is done by
     * clearFirstChargeByHttpBizServer, which resolves the uid again from the same field.
     */
    private fun clearFirstChargeByHttp() {
        val uid: String = if (TextUtils.isDigitsOnly(findViewById<EditText>(R.id.et_balance).text)) {
            findViewById<EditText>(R.id.et_balance).text.toString()
        } else {
            ToastUtil.showShortToast("uid 有误")
            UserSession.getAppId().toString()
        }
        val appId = if (BuildConfig.FLAVOR == "honeylove") "46" else "36"
        val url = "http://turnover-bg-test.platform.example/spcharge/del_charge"
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            LogUtil.info(TAG, "clearFirstChargeByHttp url=$url appid=$appId uid=$uid")
            clearFirstChargeByHttpBizServer()
        }
    }

    /**
     * Resolves the uid and app id the same way as tryChargeByHttp and logs the query parameters on
     * IO.
     */
    private fun queryFirstChargeByHttp() {
        val uid: String = if (TextUtils.isDigitsOnly(findViewById<EditText>(R.id.et_balance).text)) {
            findViewById<EditText>(R.id.et_balance).text.toString()
        } else {
            ToastUtil.showShortToast("uid 有误")
            UserSession.getAppId().toString()
        }
        val appId = if (BuildConfig.FLAVOR == "honeylove") "46" else "36"
        val url = "http://turnover-bg-test.platform.example/spcharge/list_charge"
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            LogUtil.info(TAG, "queryFirstChargeByHttp url=$url appid=$appId uid=$uid")
        }
    }

    /**
     * Uses the same four-way flavor mapping for the account type as the diamond charge button and
     * logs the parameters on IO.
     */
    private fun clearDiamondByHttp() {
        val uid: String = if (TextUtils.isDigitsOnly(findViewById<EditText>(R.id.et_balance).text)) {
            findViewById<EditText>(R.id.et_balance).text.toString()
        } else {
            ToastUtil.showShortToast("uid 有误")
            UserSession.getAppId().toString()
        }
        val appId = if (BuildConfig.FLAVOR == "honeylove") "46" else "36"
        val accountType = if (BuildConfig.FLAVOR == "honeylove") {
            "76"
        } else if (BuildConfig.FLAVOR == "findyou") {
            "58"
        } else if (BuildConfig.FLAVOR == "aiqianshou") {
            "75"
        } else {
            "78"
        }
        val url = "http://turnover-bg-test.platform.example/getCurrency"
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            LogUtil.info(TAG, "clearDiamondByHttp url=$url appid=$appId uid=$uid accountType=$accountType")
        }
    }

    private fun releaseFirstChargeRewardByHttp() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
        }
    }

    /**
     * Builds an ICharge client through IHttpService and calls it with delUserRechargeUrl and the
     * resolved uid. A missing service or a null result skips the request. A failure while awaiting
     * shows a toast; a success is silent.
     */
    internal suspend fun clearFirstChargeByHttpBizServer() {
        val uid: String = if (TextUtils.isDigitsOnly(findViewById<EditText>(R.id.et_balance).text)) {
            findViewById<EditText>(R.id.et_balance).text.toString()
        } else {
            ToastUtil.showShortToast("uid 有误")
            UserSession.getAppId().toString()
        }

        Axis.getService(IHttpService::class.java)?.create(ICharge::class.java)
            ?.clearFirstRechargeBizServer(delUserRechargeUrl, uid)?.also {
                try {
                    it.await()

                } catch (ex: Exception) {
                    ToastUtil.showShortToast("清首充调业务接口失败")
                }
            }
    }

    /**
     * Returns TAG as the dialog name reported to BaseDialog.
     */
    override fun getDialogName(): String {
        return TAG
    }

}
