/*
 * Decides which identity steps a scene requires (phone binding, real-name check, face check),
 * reads the user's current state for each, and leads the user through whichever is missing. It
 * reports one outcome through a single callback. registerRealIdentifySwitchVerify stores the scene
 * and entry flag, fills the has* flags from the scene's switch list, then calls
 * dispatchVerifySwitch. dispatchVerifySwitch opens a page (scene 0) or a confirm dialog (other
 * scenes) for the first unmet step. The page's success event, delivered by the bus subscription
 * made in init, updates the flags and dispatches again, so steps chain one at a time until
 * notifyVerifyComplete unsubscribes and fires the callback.
 */
package com.dorvarex.girgir.login.realidentify

import auth.IdGenerator
import axis.ServiceHub
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.caldetor.api.FaceCartifySuccessEvent
import com.dorvarex.girgir.caldetor.api.ICaldeTorService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.IBizSwitchService
import com.dorvarex.girgir.login.IRealIdentifySwitchVerify
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.RealNameCertifySuccessEvent
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.webview.api.WebViewSkipEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import log.LogUtil
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

class RealIdentifySwitchVerify : IRealIdentifySwitchVerify {

    /**
     * The getter always reads from IBizSwitchService, and a missing service reads as false. The
     * setter writes through to the service, so the skip state outlives this instance.
     */
    var hasSkipBindPhone: Boolean = false
        get() = BooleanUtils.isTrue(ServiceHub.getService(IBizSwitchService::class.java)?.hasSkipBindPhone())
        set(value) {
            ServiceHub.getService(IBizSwitchService::class.java)?.setHasSkipBindPhone(value)
            field = value
        }

    /**
     * Same write-through pattern as hasSkipBindPhone, for the real-name step.
     */
    var hasSkipRealNameCertify: Boolean = false
        get() = BooleanUtils.isTrue(ServiceHub.getService(IBizSwitchService::class.java)?.hasSkipRealNameCertify())
        set(value) {
            ServiceHub.getService(IBizSwitchService::class.java)?.setHasSkipRealNameCertify(value)
            field = value
        }

    /**
     * Same write-through pattern, for the face step. It is only consulted by scene 0 dispatch.
     */
    private var hasSkipFaceCertify: Boolean = false
        get() = BooleanUtils.isTrue(ServiceHub.getService(IBizSwitchService::class.java)?.hasSkipFaceCertify())
        set(value) {
            ServiceHub.getService(IBizSwitchService::class.java)?.setHasSkipFaceCertify(value)
            field = value
        }

    /**
     * When true, scene 0 dispatch treats any step whose switch item allows skipping as already
     * met.
     */
    private var registerFromHome: Boolean = false
    /**
     * Cleared after the first completion, so later notifications reach nobody unless a new
     * callback is set.
     */
    private var verifyCompleteCallback: ((Boolean) -> Unit)? = null

    /**
     * True only when the phone is neither bound nor skipped. For example, hasBindPhone=false and
     * hasSkipBindPhone=false gives true, while either flag true gives false.
     */
    override fun needBindPhone(): Boolean {
        return !hasBindPhone && !hasSkipBindPhone
    }

    /**
     * These default to true, so a step absent from the scene's switch list counts as satisfied.
     * Only listed actions get re-read in registerRealIdentifySwitchVerify.
     */
    private var hasBindPhone: Boolean = true
    private var hasRealNameCertify: Boolean = true
    private var hasFaceCertify: Boolean = true
    /**
     * Stays -1 until registerRealIdentifySwitchVerify runs. The event handlers re-dispatch with
     * this stored value.
     */
    private var scene: Int = -1

    init {
        LogUtil.info(TAG, "realIdentifySwitchVerify subscribe $this")
        // From construction until notifyVerifyComplete unsubscribes, every bound event reaches
        // this instance and may restart dispatch.
        Sly.subscribe(this)
    }

    override fun setVerifyCompleteCallback(callback: ((Boolean) -> Unit)?) {
        verifyCompleteCallback = callback
    }

    @MessageBinding
    fun onBindPhoneSuccessEvent(event: BindPhoneSuccessEvent) {
        LogUtil.info(TAG, "onBindPhoneSuccessEvent,event:$event")
        // Success marks the step both done and persistently skipped, so neither dispatch branch
        // stops on it again. The flow then moves to the next unmet step.
        hasBindPhone = true
        hasSkipBindPhone = true
        dispatchVerifySwitch(scene, registerFromHome)
    }

    @MessageBinding
    fun onFaceCartifySuccessEvent(event: FaceCartifySuccessEvent) {
        LogUtil.info(TAG, "realIdentifySwitchVerify onFaceCartifySuccessEvent ${event.isSucess()} $this")
        // A failed face check ends the whole flow with false. Success sets both flags and
        // continues dispatching.
        hasFaceCertify = event.isSucess()
        hasSkipFaceCertify = event.isSucess()
        if (event.isSucess()) {
            dispatchVerifySwitch(scene, registerFromHome)
        } else {
            notifyVerifyComplete(false)
        }
    }

    @MessageBinding
    fun onWebViewSkipEvent(event: WebViewSkipEvent) {
        LogUtil.info(TAG, "realIdentifySwitchVerify onWebViewSkipEvent $event")
        // This event is treated as the outcome of the phone-binding step: its result sets both
        // phone flags and decides whether to continue or finish with false.
        hasBindPhone = event.isSucess()
        hasSkipBindPhone = event.isSucess()
        if (event.isSucess()) {
            dispatchVerifySwitch(scene, registerFromHome)
        } else {
            notifyVerifyComplete(false)
        }
    }

    @MessageBinding
    fun onRealNameCertifySuccessEvent(event: RealNameCertifySuccessEvent) {
        LogUtil.info(TAG, "realIdentifySwitchVerify onRealNameCertifySuccessEvent ${event.isSucess()}")
        // The result sets both real-name flags. Failure ends the flow and success continues it.
        hasRealNameCertify = event.isSucess()
        hasSkipRealNameCertify = event.isSucess()
        if (event.isSucess()) {
            dispatchVerifySwitch(scene, registerFromHome)
        } else {
            notifyVerifyComplete(false)
        }
    }

    override fun registerRealIdentifySwitchVerify(scene: Int, fromHome: Boolean) {
        // Stored before anything else so that events arriving later re-dispatch with the same
        // scene and entry flag.
        this.scene = scene
        this.registerFromHome = fromHome
        // This config flag short-circuits every check and reports success without querying the
        // switch list.
        if (AppConfigV2.getBoolean(AppConfigKey.SKIP_REAL_IDENTIFY)) {
            LogUtil.info(TAG, "SKIP_REAL_IDENTIFY")
            notifyVerifyComplete(true)
            return
        }
        val userService = ServiceHub.getService(IUserService::class.java)
        userService?.querySwitchByScene(scene) {
            LogUtil.info(TAG, "scene $scene initRealIdentifySwitchVerify $it")
            // An empty switch list means the scene requires nothing, so the flow finishes as
            // successful.
            if (BooleanUtils.isTrue(it?.isEmpty())) {
                notifyVerifyComplete(true)
                return@querySwitchByScene
            }

            // Scene 0 runs suspending server queries on an IO coroutine. Other scenes read the
            // user service's current values synchronously. Actions 0, 1 and 2 map to phone,
            // real-name and face; any other action is ignored.
            if (scene == 0) {
                GlobalScope.launch(Dispatchers.IO) {
                    it?.forEach {
                        when (it.action) {
                            0 -> {
                                hasBindPhone = ServiceHub.getService(IUserService::class.java)?.isPhoneBindedBySuspend() ?: false
                            }
                            1 -> {
                                hasRealNameCertify = ServiceHub.getService(IUserService::class.java)?.isUserVerifyRealNameBySuspend(IdGenerator.nextId()) ?: false
                            }
                            2 -> {
                                // Only identificationStatus 1 counts as face-certified; missing
                                // user info yields false.
                                hasFaceCertify = ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.identificationStatus == 1
                            }
                        }
                    }
                    LogUtil.info(TAG, "registerFromHome $fromHome registerRealIdentifySwitchVerify hasBindPhone:$hasBindPhone hasSkipBindPhone:$hasSkipBindPhone hasRealNameCertify:$hasRealNameCertify hasSkipRealNameCertify:$hasSkipRealNameCertify hasFaceCertify$hasFaceCertify hasSkipFaceCertify$hasSkipFaceCertify")
                    // Runs on the IO coroutine. Scene 0 dispatch switches to Main itself before
                    // touching any activity.
                    dispatchVerifySwitch(scene, fromHome)
                }
            } else {
                it?.forEach {
                    when (it.action) {
                        0 -> {
                            hasBindPhone = ServiceHub.getService(IUserService::class.java)?.isPhoneBinded ?: false
                        }
                        1 -> {
                            hasRealNameCertify = ServiceHub.getService(IUserService::class.java)?.selfRealNameVerifyStatus() ?: false
                        }
                        2 -> {
                            hasFaceCertify = ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.identificationStatus == 1
                        }
                    }
                }
                dispatchVerifySwitch(scene, fromHome)
            }
        }
    }

    /**
     * Scene 0 counts the persistent skip flags as meeting a step and opens pages directly. Other
     * scenes consider only the real state and ask through a dialog first. In both branches, the
     * switch list order decides which unmet step is handled first.
     */
    private fun dispatchVerifySwitch(scene: Int, registerFromHome: Boolean) {
        if (scene == 0) {
            // Scene 0 opens the first missing verification page directly
            if ((hasBindPhone || hasSkipBindPhone) && (hasRealNameCertify || hasSkipRealNameCertify)
                    && (hasFaceCertify || hasSkipFaceCertify)
            ) {
                LogUtil.info(TAG, "realIdentifySwitchVerify hasBindPhone:$hasBindPhone hasSkipBindPhone:$hasSkipBindPhone hasRealNameCertify:$hasRealNameCertify hasSkipRealNameCertify:$hasSkipRealNameCertify hasFaceCertify$hasFaceCertify hasSkipFaceCertify$hasSkipFaceCertify")
                notifyVerifyComplete(true)
                return
            }
            // The switch list is queried again on every dispatch. A null list returns without
            // notifying.
            ServiceHub.getService(IUserService::class.java)?.querySwitchByScene(scene) {
                it?.let {
                    GlobalScope.launch(Dispatchers.Main) {
                        // Set when a step is unmet but no live activity exists to host its page.
                        // The loop then goes on to later steps, and completion reports false.
                        var missedPage = false
                        it.forEach {
                            when (it.action) {
                                0 -> {
                                    // A step passes if it is done, persistently skipped, or the
                                    // flow came from home and the item is skippable. For example,
                                    // with fromHome=true, skip=true and no bound phone, the step
                                    // is passed over.
                                    if (hasBindPhone || hasSkipBindPhone || (registerFromHome && it.skip)) {
                                        return@forEach
                                    }
                                    LogUtil.info(TAG, "realIdentifySwitchVerify bindPhone toBindPhonePage")
                                    AppManager.getNotDestroyedTopFragmentActivity()?.let { activity ->
                                        ServiceHub.getService(IAccountService::class.java)?.oneKeyBind(activity, skip = if (it.skip) 1 else 0, isFromRegister = false)
                                        // Leaves the coroutine after opening the first needed
                                        // page, without notifying. The page's result event
                                        // re-enters dispatch later.
                                        return@launch
                                    }
                                    missedPage = true
                                }
                                1 -> {
                                    if (hasRealNameCertify || hasSkipRealNameCertify || (registerFromHome && it.skip)) {
                                        return@forEach
                                    }
                                    LogUtil.info(TAG, "realIdentifySwitchVerify toCertificationPage ${it.skip}")
                                    AppManager.getNotDestroyedTopFragmentActivity()?.let { activity ->
                                        ServiceHub.getService(ICertificationService::class.java)?.toCertificationPage(activity, ICertificationService.CertificationFrom.REGISTER, it.skip)
                                        // Same early exit as the phone step: the certification
                                        // page's result event resumes the flow.
                                        return@launch
                                    }
                                    missedPage = true
                                }
                                2 -> {
                                    if (hasFaceCertify || hasSkipFaceCertify || (registerFromHome && it.skip)) {
                                        return@forEach
                                    }
                                    LogUtil.info(TAG, "realIdentifySwitchVerify toCaldeTorPage ${it.skip}")
                                    AppManager.getNotDestroyedTopFragmentActivity()?.let { activity ->
                                        ServiceHub.getService(ICaldeTorService::class.java)?.toCaldeTorPage(activity, ICaldeTorService.From.REGISTER_USER_INFO_CONFIRM, it.skip)
                                        // Same early exit: the face page's result event resumes
                                        // the flow.
                                        return@launch
                                    }
                                    missedPage = true
                                }
                            }
                        }
                        // Reached only when no page was opened. The result is true if every listed
                        // step passed, and false if any was unmet with no activity available.
                        notifyVerifyComplete(!missedPage)
                    }
                }
            }
        } else {
            // Other scenes ask with a dialog before opening a verification page
            if (hasBindPhone && hasRealNameCertify && hasFaceCertify) {
                LogUtil.info(TAG, "realIdentifySwitchVerify sucess hasBindPhone:$hasBindPhone hasRealNameCertify:$hasRealNameCertify hasFaceCertify:$hasFaceCertify")
                notifyVerifyComplete(true)
                return
            }
            // The first unmet action in list order gets a dialog, and the return ends the whole
            // callback, so only one dialog is shown per dispatch.
            ServiceHub.getService(IUserService::class.java)?.querySwitchByScene(scene) {
                it?.let {
                    it.forEach {
                        when (it.action) {
                            0 -> {
                                if (hasBindPhone) {
                                    return@forEach
                                }
                                LogUtil.info(TAG, "realIdentifySwitchVerify bindPhone toBindPhonePage")
                                showBindPhoneDialog(it.skip, scene)
                                return@querySwitchByScene
                            }
                            1 -> {
                                if (hasRealNameCertify) {
                                    return@forEach
                                }
                                LogUtil.info(TAG, "realIdentifySwitchVerify toCertificationPage ${it.skip}")
                                showRealNameDialog(it.skip)
                                return@querySwitchByScene
                            }
                            2 -> {
                                if (hasFaceCertify) {
                                    return@forEach
                                }
                                LogUtil.info(TAG, "realIdentifySwitchVerify toCaldeTorPage ${it.skip}")
                                showFaceCertifyDialog(it.skip)
                                return@querySwitchByScene
                            }
                        }
                    }
                }
            }
        }
    }

    private fun showBindPhoneDialog(skip: Boolean, scene: Int) {
        // Scene 11 alone adds statistics events and a different bind source value. Other scenes
        // show the same dialog without them.
        val needStats = scene == 11

        if (needStats) ServiceHub.getService(IHiido::class.java)?.sendEvent(
                "510010", "0001", "3"
        )

        // With no live activity, no dialog is shown and the flow is neither continued nor
        // completed.
        AppManager.getNotDestroyedTopFragmentActivity()?.let {
            CommonDialog.Builder()
                    .content(ResourceUtil.getString(R.string.real_identify_dialog_bindphone))
                    .cancel(ResourceUtil.getString(R.string.cancel))
                    .confirmText(AppContextHolder.getString(R.string.dynamic_to_bind_phone))
                    .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                        override fun onConfirm() {
                            if (needStats) ServiceHub.getService(IHiido::class.java)?.sendEvent(
                                "510010", "0002", "3", "2"
                            )
                            // Confirm starts the bind flow, whose success event continues
                            // dispatch. It passes 9 for scene 11 and 0 otherwise.
                            ServiceHub.getService(IAccountService::class.java)?.oneKeyBind(it, if (scene == 11) 9 else 0)
                        }
                    })
                    .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                        override fun onCancel() {
                            if (needStats) ServiceHub.getService(IHiido::class.java)?.sendEvent(
                                "510010", "0002", "3", "1"
                            )
                            // Cancelling ends the whole flow with false.
                            notifyVerifyComplete(false)
                        }
                    })
                    .build()
                    .show(it.supportFragmentManager, "bindPhone")
        }
    }

    /**
     * Confirm opens the face page with the item's skip value, and its result event drives the next
     * dispatch. Cancel ends the flow with false. With no activity, nothing is shown.
     */
    private fun showFaceCertifyDialog(skip: Boolean) {
        AppManager.getNotDestroyedTopFragmentActivity()?.let {
            CommonDialog.Builder()
                    .content(ResourceUtil.getString(R.string.real_identify_dialog_realface))
                    .cancel(ResourceUtil.getString(R.string.cancel))
                    .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                        override fun onConfirm() {
                            ServiceHub.getService(ICaldeTorService::class.java)?.toCaldeTorPage(it, ICaldeTorService.From.REAL_IDENTIFY, skip)
                        }
                    })
                    .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                        override fun onCancel() {
                            notifyVerifyComplete(false)
                        }
                    })
                    .build()
                    .show(it.supportFragmentManager, "realFace")
        }
    }

    /**
     * Confirm opens the certification page from the DEFAULT source, forwarding the item's skip
     * value. Cancel ends the flow with false.
     */
    private fun showRealNameDialog(skip: Boolean) {
        AppManager.getNotDestroyedTopFragmentActivity()?.let {
            CommonDialog.Builder()
                    .content(ResourceUtil.getString(R.string.real_identify_dialog_realname))
                    .cancel(ResourceUtil.getString(R.string.cancel))
                    .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                        override fun onConfirm() {
                            ServiceHub.getService(ICertificationService::class.java)?.toCertificationPage(it, ICertificationService.CertificationFrom.DEFAULT, skip)
                        }
                    })
                    .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                        override fun onCancel() {
                            notifyVerifyComplete(false)
                        }
                    })
                    .build()
                    .show(it.supportFragmentManager, "realName")
        }
    }

    private fun notifyVerifyComplete(success: Boolean) {
        // Posted to Main so the callback runs on the main thread even when called from the IO
        // coroutine.
        GlobalScope.launch(Dispatchers.Main) {
            // Unsubscribing before the callback stops later events from restarting dispatch on
            // this finished instance.
            Sly.unSubscribe(this@RealIdentifySwitchVerify)
            LogUtil.info(TAG, "realIdentifySwitchVerify unSubscribe ${this@RealIdentifySwitchVerify}")
            verifyCompleteCallback?.invoke(success)
            // Cleared after use so a repeated completion invokes nothing.
            verifyCompleteCallback = null
        }
    }

    companion object {
        val TAG = "RealIdentifySwitchVerify"
    }
}
