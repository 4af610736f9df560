/*
 * Shows the privacy-consent dialog and keeps the app-wide consent state in its companion object.
 * The companion caches the stored agreement in memory and keeps a second flag for SDK startup,
 * which it pushes to PrivacyStateHolder. Each instance builds its text, buttons and tappable links
 * by scene while it is being constructed. Tapping agree saves consent, then looks up an OAID off
 * the main thread, and may walk through phone-state permission prompts before
 * runAfterPhonePermission starts statistics, refreshes the hdid, notifies the listener with true
 * and dismisses. Tapping cancel notifies the listener with false and leaves the stored consent
 * unchanged.
 */
package com.dorvarex.girgir.login.privacy.dialog

import android.Manifest
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.DeviceUuidUtil
import com.dorvarex.girgir.framework.util.PreferenceHelper
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.widget.setThrottleClickListener
import com.dorvarex.girgir.framework.widget.dialog.LegacyBaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.IOaid
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.IPrivacyService
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.url.api.IUrlProviderService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.lorranex.meta.privacy.PrivacyReporter
import com.yy.hiidostatis.api.HiidoSDK
import axis.ServiceHub
import app.log.LogFacade
import app.url.UrlConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.sly.Sly
import tv.athena.util.common.SizeUtils
import event.HdidUpdatedEvent
import privacy.PrivacyStateHolder

/**
 * initView reads scenes during construction, so changing scenes later does not change the text. It
 * still changes the window height in onStart and the branches the button handlers take when
 * tapped.
 */
class PrivacyDialog(
    context: Context,
    var scenes: IPrivacyService.Scenes = IPrivacyService.Scenes.FIRST
) : LegacyBaseDialog(context, R.style.login_dialog_fullscreen_pop), IDialog {

    companion object {

        /**
         * Null means the value has not been read from preferences yet. The first isAgreePrivacy
         * call loads and caches it, and setAgreePrivacy keeps the cache and the preference in step
         * after that.
         */
        private var isAgreePrivacy: Boolean? = null
        /**
         * Starts false, so SDK code sees no consent until syncAgreeState or setAgreePrivacy sets
         * it.
         */
        private var isAgreePrivacyForSdkInit = false

        /**
         * 隐私的标志存在shareprefer
         */
        private const val IS_AGREE_PRIVACY_AGREEMENT = "is_agree_privacy_agreement"
        private const val TAG = "PrivacyDialog"
        private const val APP_NAME = "\u5fc3\u52a8\u7275\u624b"

        /**
         * The SDK flag ends up true only when consent is stored and the privacy service reports no
         * change. For example, stored true with isPrivacyChange true gives false. A missing
         * service counts as changed, which also gives false. Stored false always gives false.
         */
        fun syncAgreeState() {
            val isAgreePrivacy = isAgreePrivacy()
            if (isAgreePrivacy) {
                val isPrivacyChg =
                    ServiceHub.getService(IPrivacyService::class.java)?.isPrivacyChange() ?: true
                setAgreePrivacyForSdkInit(!isPrivacyChg)
            } else {
                setAgreePrivacyForSdkInit(isAgreePrivacy)
            }
            PrivacyStateHolder.update(isAgreePrivacyForSdkInit())
        }

        /**
         * On a fresh install the key is absent, so this reads false and caches false.
         */
        fun isAgreePrivacy(): Boolean {
            return isAgreePrivacy ?: let {
                isAgreePrivacy =
                    PreferenceHelper.getInstance()
                        .getBooleanOrDefault(IS_AGREE_PRIVACY_AGREEMENT, false)
                // After the assignment above this is never null; the elvis only satisfies the
                // nullable type.
                isAgreePrivacy ?: false
            }
        }

        /**
         * 是否同意隐私协议
         */
        fun setAgreePrivacy(isAgree : Boolean){
            // Unlike syncAgreeState, this sets the SDK flag straight from isAgree and ignores
            // isPrivacyChange. Both flags are set before the state holder update so that the
            // holder receives the new value.
            isAgreePrivacy = isAgree
            setAgreePrivacyForSdkInit(isAgree)
            PrivacyReporter.setAgreed(isAgree, AppManager.getAppContext(), true)
            //协议授权标志记录到本地
            PreferenceHelper.getInstance().putBoolean(IS_AGREE_PRIVACY_AGREEMENT, isAgree)
            PrivacyStateHolder.update(isAgreePrivacyForSdkInit())

            // The WebView kernel setup receives the same consent value; nothing happens if the
            // service is absent.
            ServiceHub.getService(IWebViewService::class.java)?.initX5(isAgree)
        }

        fun setAgreePrivacyForSdkInit(isAgree: Boolean) {
            isAgreePrivacyForSdkInit = isAgree
        }

        fun isAgreePrivacyForSdkInit(): Boolean {
            return isAgreePrivacyForSdkInit
        }

        // The names the launch tasks call for the stored consent.
        fun isPrivacyAgreed(): Boolean = isAgreePrivacy()
        fun isPrivacyShown(): Boolean = isAgreePrivacy()

        /**
         * Shared by every instance. show sets it and dismiss clears it, so isShowing reflects the
         * latest call on any dialog.
         */
        private var showing = false

        fun isShowing(): Boolean = showing
    }

    /**
     * Set through setDismissListener and invoked on every dismiss call.
     */
    private var mDismissListener: (() -> Unit)? = null
    /**
     * The button handlers read this at tap time, so assigning it after construction still takes
     * effect. It receives false on cancel and true once the post-consent work has been queued.
     */
    var dialogListener: IPrivacyService.IDialogClickListener? = null

    /**
     * Runs during construction: scenes already holds its constructor value, while dialogListener
     * is still null.
     */
    init {
        initView()
    }

    override fun show() {
        showing = true
        super.show()
    }

    override fun dismiss() {
        showing = false
        super.dismiss()
        // Invoked after the window closes, on each dismiss call.
        mDismissListener?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // The window exists once the dialog has started. Its attributes are reapplied on every
        // start, so the size also holds when the dialog is shown again.
        val windows = window!!
        val layoutParams = windows.attributes?.apply {
            // The width is fixed at 280dp. SECOND wraps its height around the shorter text, and
            // every other scene uses a fixed 400dp.
            width = SizeUtils.dp2px(280f)
            if (scenes == IPrivacyService.Scenes.SECOND) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                height = SizeUtils.dp2px(400f)
            }
            gravity = Gravity.CENTER
        }
        windows.attributes = layoutParams
    }

    /**
     * Shows at once and always reports success to the caller.
     */
    override fun showByManager(act: FragmentActivity): Boolean {
        show()
        return true
    }

    /**
     * ss must be built from final so that offsets found in final match the builder. A null url
     * leaves the phrase as plain text.
     */
    fun setLinkSpan(
        final: String,
        result: String,
        url: String?,
        ss: SpannableStringBuilder
    ) {
        if (url == null) {
            return
        }

        val span = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val webViewService = ServiceHub.getService(IWebViewService::class.java)
                // Opens the page from the activity this dialog is attached to.
                webViewService?.openWebView(attachActivity, url)
            }

            override fun updateDrawState(ds: TextPaint) {
                // super is not called, so ClickableSpan's default underline and link colour are
                // not applied; only this colour is used.
                ds.color = context.resources.getColor(R.color.color_42a4ff)
            }
        }
        // indexOf finds only the first occurrence. For example, in "Read Terms, Terms" with result
        // "Terms", start is 5 and end is 10, and the second "Terms" stays plain.
        val start: Int = final.indexOf(result)
        val end: Int = start + result.length
        // A link is set only when the phrase lies within the text, including at its start or
        // end. Otherwise, including when the phrase is not found (-1), that
        // phrase stays plain text.
        if (final.length < end || start < 0) {
            return
        }
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the phrase outside the link.
        ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * A grant, a denial and any thrown exception all continue with runAfterPhonePermission(true),
     * so the flow never stops at this prompt.
     */
    fun requestPhonePermission() {
        LogFacade.info(TAG, "requestPhonePermission")
        try {
            (attachActivity as BaseActivity).requestPermission(object : BaseActivity.PermissionCallback {
                override fun hasPermission() {
                    LogFacade.info(TAG, "requestEachCombined granted true")
                    // Only the granted path sets DeviceUuidUtil.cached.
                    DeviceUuidUtil.cached = true
                    runAfterPhonePermission(true)
                }

                override fun noPermission() {
                    LogFacade.info(TAG, "requestEachCombined granted false")
                    runAfterPhonePermission(true)
                }

            }, Manifest.permission.READ_PHONE_STATE)

        } catch (e: Exception) {
            LogFacade.info(TAG, "requestEachCombined error:${e.stackTraceToString()}")
            runAfterPhonePermission(true)
        }
    }

    fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.login_dialog_privacy, null);
        setContentView(view)
        val title = view.findViewById<TextView>(R.id.tv_title);
        val content = view.findViewById<TextView>(R.id.tv_content);
        // Every scene except SECOND uses this format, filled with twelve copies of APP_NAME.
        var contentStr = context.getString(
            R.string.label_privacy_content_format,
            APP_NAME,
            APP_NAME,
            APP_NAME,
            APP_NAME,
            APP_NAME,
            APP_NAME,
            APP_NAME,
            APP_NAME,
            APP_NAME,
            APP_NAME,
            APP_NAME,
            APP_NAME
        )

        var suc = context.getString(R.string.label_privacy_sure)
        var noSuc = context.getString(R.string.label_privacy_cancel)
        // SECOND replaces the title, both button labels and the content, using a four-argument
        // format. The other scenes keep the title from the layout.
        if (scenes == IPrivacyService.Scenes.SECOND) {
            title.setText(R.string.label_privacy_title2)
            noSuc = context.getString(R.string.label_privacy_second_cancel)
            suc = context.getString(R.string.label_privacy_second_sure)
            contentStr = context.getString(
                R.string.label_privacy_content2_format,
                APP_NAME,
                APP_NAME,
                APP_NAME,
                APP_NAME
            )
        }

        val ss = SpannableStringBuilder(contentStr)
        // Each link phrase must appear word for word in the formatted content, or setLinkSpan
        // leaves it plain. SECOND links two documents, and the other scenes add four more from
        // UrlConfig.
        if (scenes == IPrivacyService.Scenes.SECOND) {
            setLinkSpan(
                contentStr,
                context.getString(R.string.one_key_login_privacy1),
                ServiceHub.getService(IUrlProviderService::class.java)?.getUserAgreement(),
                ss
            )
            setLinkSpan(
                contentStr,
                context.getString(R.string.label_privacy_name, APP_NAME),
                ServiceHub.getService(IUrlProviderService::class.java)?.getPrivacyPolicyUrl(),
                ss
            )
        } else {
            setLinkSpan(
                contentStr,
                context.getString(R.string.one_key_login_privacy1),
                ServiceHub.getService(IUrlProviderService::class.java)?.getUserAgreement(),
                ss
            )
            setLinkSpan(
                contentStr,
                context.getString(R.string.label_privacy_name, APP_NAME),
                ServiceHub.getService(IUrlProviderService::class.java)?.getPrivacyPolicyUrl(),
                ss
            )
            setLinkSpan(
                contentStr,
                context.getString(R.string.label_privacy_summary_name, APP_NAME),
                UrlConfig.getPrivacySummaryUrl(),
                ss
            )
            setLinkSpan(
                contentStr,
                context.getString(R.string.label_person_collect_name),
                UrlConfig.getPersonalCollectUrl(),
                ss
            )
            setLinkSpan(
                contentStr,
                context.getString(R.string.label_dev_list_name),
                UrlConfig.getDevListUrl(),
                ss
            )
            setLinkSpan(
                contentStr,
                context.getString(R.string.label_other_share_list),
                UrlConfig.getShareListUrl(),
                ss
            )
        }
        content.text = ss
        BooleanUtils.enableLinkClick(content)

        // Cancel leaves the stored consent alone. It sends the event with an empty value, tells
        // the listener false, then dismisses.
        findViewById<TextView>(R.id.tv_cancel).run {
            text = noSuc
            setOnClickListener {
                // The event id depends on the scene: SECOND uses one id and every other scene
                // shares the other. The same choice appears in the agree handler and in the open
                // count.
                ServiceHub.getService(IHiido::class.java)
                    ?.sendEvent(
                        if (scenes == IPrivacyService.Scenes.SECOND) "58052" else "58051",
                        "0002",
                        ""
                    )
                dialogListener?.onClick(false)
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_sure).run {
            text = suc
            // Throttled, so rapid repeat taps do not start the consent flow twice.
            setThrottleClickListener {
                // Consent is saved before account init and the SDK calls below, so they see it.
                setAgreePrivacy(true)
                ServiceHub.getService(IAccountService::class.java)?.init()

                // GlobalScope is not tied to the dialog, so the lookup finishes even after the
                // dialog closes.
                GlobalScope.launch(Dispatchers.IO) {
                    // 获取oaid：访问系统api，需要在io线程执行
                    val oaid = ServiceHub.getService(IOaid::class.java)?.getOaidSuspend()
                    LogFacade.info(TAG, "getOaidSuspend oaid:${oaid}")
                    withContext(Dispatchers.Main) {
                        // A non-empty OAID skips the permission prompts. With an empty or null
                        // OAID, LOGIN asks for phone-state permission, and other scenes call
                        // runAfterPhonePermission(false), which uses setUserAgreed instead of
                        // appRun.
                        if (!TextUtils.isEmpty(oaid)) {
                            runAfterPhonePermission(true)
                        } else {
                            if (scenes == IPrivacyService.Scenes.LOGIN) {
                                requestLegalPermission()
                            } else {
                                runAfterPhonePermission(false)
                            }
                        }
                    }
                }

                // This event is sent right after the coroutine is launched, before the OAID lookup
                // completes.
                ServiceHub.getService(IHiido::class.java)
                    ?.sendEvent(
                        if (scenes == IPrivacyService.Scenes.SECOND) "58052" else "58051",
                        "0002",
                        "1"
                    )
            }
        }
        // The back key and taps outside the dialog are ignored, so only the two buttons close it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // Runs from the constructor, so the open event below is counted each time a dialog is
        // built, even if it is never shown.
        LogFacade.info(TAG, "Privacy hdid ${ServiceHub.getService(IHiido::class.java)?.getHdid()}")
        // 统计协议弹框弹出次数
        ServiceHub.getService(IHiido::class.java)
            ?.sendEvent(if (scenes == IPrivacyService.Scenes.SECOND) "58052" else "58051", "0001")
    }

    /**
     * Every callback except onOk continues with runAfterPhonePermission(true). onOk goes on to the
     * system prompt in requestPhonePermission, which ends the same way. The cast requires a
     * FragmentActivity.
     */
    fun requestLegalPermission() {
        PermissionDialogUtil.showLegalPermissionDialog(attachActivity as FragmentActivity, arrayOf(Manifest.permission.READ_PHONE_STATE),
                object : PermissionDialogUtil.LegalCallback {
                    override fun onGranted() {
                        LogFacade.info(TAG, "READ_PHONE_STATE permission onGranted.")
                        runAfterPhonePermission(true)
                    }

                    override fun onCancel() {
                        LogFacade.info(TAG, "READ_PHONE_STATE permission onCancel.")
                        runAfterPhonePermission(true)
                    }

                    override fun onFrequency() {
                        LogFacade.info(TAG, "READ_PHONE_STATE permission onFrequency.")
                        runAfterPhonePermission(true)
                    }

                    override fun onOk() {
                        LogFacade.info(TAG, "READ_PHONE_STATE permission onOk.")
                        requestPhonePermission()
                    }
                }, R.string.phone_permission_title, R.string.permission_deny_phone_content)
    }

    /**
     * Every path out of the agree tap ends here. True calls appRun, and false calls
     * setUserAgreed(true) instead.
     */
    fun runAfterPhonePermission(saveTelPhoneState: Boolean = false) {
        LogFacade.info(TAG, "runAfterPhonePermission $saveTelPhoneState")
        if (saveTelPhoneState) {
            HiidoSDK.instance().appRun()
        } else {
            HiidoSDK.instance().setUserAgreed(true)
        }
        // This requires a non-null application context, because !! throws otherwise.
        // HdidUpdatedEvent is posted when the update callback runs.
        ServiceHub.getService(IHiido::class.java)?.updateHdid(AppContextHolder.getAppContext()!!) {
            //发送HdidUpdatedEvent事件
            Sly.postMessage(HdidUpdatedEvent())
        }

        ServiceHub.getService(IUserService::class.java)?.sendChannelReportInfo()

        // The listener call and dismiss are queued on the main thread, so they run after the
        // statistics and report calls above have been issued. The listener hears true before the
        // dialog closes.
        GlobalScope.launch(Dispatchers.Main) {
            dialogListener?.onClick(true)
            dismiss()
        }
    }

    /**
     * Lets the dialog manager replace this dialog with another one.
     */
    override fun canReplace(): Boolean {
        return true
    }

    /**
     * The fragment variant shows the dialog the same way but returns no result.
     */
    override fun showByManager(fragment: Fragment) {
        show()
    }

    override fun setDismissListener(listener: () -> Unit) {
        mDismissListener = listener
    }

}
