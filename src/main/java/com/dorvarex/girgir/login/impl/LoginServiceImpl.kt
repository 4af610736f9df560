/*
 * Sets up the sign-in SDK once, turns kick-out events into a LiveData value plus a reopened login
 * screen, and opens the login or registration info screens. The login screen reports its own
 * presence through setLoginActExistStatus, and login reads that flag to avoid opening it again.
 * Login types come from the third-party product or from the current IdGenerator account. Risk
 * checks go to Auth.risk when it exists.
 */
package com.dorvarex.girgir.login.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import auth.IdGenerator
import auth.UserSession
import axis.ServiceHub
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.login.activity.LoginActivity
import com.girgir.proto.nano.GirgirUser
import com.hydra.Hydra
import com.yy.platform.loginlite.AuthConfig
import com.yy.platform.loginlite.AuthCore
import com.yy.platform.loginlite.LoginRequestType
import event.KickOutEvent
import log.LogUtil
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.sly.Sly
import tv.athena.thirdparty.api.ThirdPartyProduct
import java.util.Locale

@ServiceRegister(serviceInterface = ILoginService::class)
class LoginServiceImpl : ILoginService {

    /** True while a kick-out has not been handled by the login screen. */
    private val kickOutLiveData = MutableLiveData<Boolean>()
    /**
     * Only setLoginActExistStatus sets this. While it is true, login, logout and
     * switchMobileOrGuestLoginType open no login screen.
     */
    private var loginActExist = false
    private var confirmActExist = false
    /**
     * Sets up the sign-in SDK once per process, over the app's long-lived connection, and starts
     * listening for kick-outs.
     */
    override fun init(appId: Long) {
        // Any call after AuthCore has an instance returns here, so both Auth.init and the Sly
        // subscription are skipped.
        if (AuthCore.getInstance() != null) return
        LogUtil.info(TAG, "init appId:$appId")
        // If the IHiido service or its hdid is missing, an empty string is passed on.
        val hdid = ServiceHub.getService(IHiido::class.java)?.getHdid() ?: ""
        Auth.init(
            appId.toString(),
            Locale.getDefault().language,
            "girgir",
            hdid,
            AuthConfig(LoginRequestType.SERVICE, Hydra.newIRPCServiceInstance()),
            emptyMap()
        )
        // Registers the @MessageBinding method onKickOut, so kick-outs that arrive after init
        // reach this instance.
        Sly.subscribe(this)
    }

    /**
     * A kick-out (the account signed in elsewhere) ends the session: the login screen opens and
     * tells why.
     */
    @MessageBinding
    fun onKickOut(event: KickOutEvent) {
        LogUtil.info(TAG, "onKickOut $event")
        // postValue works from any thread. Observers see true until consumeKickOutEvent posts
        // false.
        kickOutLiveData.postValue(true)
        LoginActivity.startLoginActivityWithKickOut(null, true, ILoginService.KickOutType.MultiLogin, false, null)
    }

    override fun login(context: Context?, hideBackPress: Boolean) {
        // Relies on the login screen calling setLoginActExistStatus; the flag keeps whatever value
        // it was last given.
        if (loginActExist) {
            LogUtil.info(TAG, "login: login page already shown")
            return
        }
        LoginActivity.startLoginActivity(context, hideBackPress, ILoginService.KickOutType.None.value, true, null)
    }

    override fun showLogin(context: Context?) {
        login(context)
    }

    override fun showLoginDialog(activity: Activity?) {
        login(activity)
    }

    override val isLogin: Boolean
        get() = UserSession.isLoggedIn()

    override fun logout(context: Context?) {
        // Signs out first, then reopens login with back press hidden. If the login screen is
        // already marked present, only the sign-out happens.
        Auth.logout()
        login(context, true)
    }

    override fun observeKickOutLiveData(owner: LifecycleOwner, observer: Observer<Boolean>) {
        kickOutLiveData.observe(owner, observer)
    }

    override fun consumeKickOutEvent() {
        kickOutLiveData.postValue(false)
    }

    override fun showKickOutDialog(activity: FragmentActivity, title: String, content: String, confirm: String) {
        // An empty confirm falls back to R.string.ok, and the dialog has no cancel button.
        CommonDialog.Builder()
            .title(title)
            .content(content)
            .confirmText(if (confirm.isEmpty()) activity.getString(R.string.ok) else confirm)
            .hideCancel(true)
            .gravity(Gravity.CENTER)
            .build()
            .show(activity)
    }

    override fun setLoginActExistStatus(exist: Boolean) {
        loginActExist = exist
    }

    override fun setConfirmActivityExistStatus(exist: Boolean) {
        confirmActExist = exist
    }

    /**
     * Compares the exact class name, so a subclass of the confirm screen does not match.
     */
    override fun isConfirmActivityClass(activity: Activity): Boolean = activity.javaClass.name == CONFIRM_INFO_ACTIVITY

    /** The login way of a login by product: QQ 7, WeChat 6, the phone ways as Auth last used. */
    override fun getLoginType(product: ThirdPartyProduct?): Int {
        return when (product) {
            ThirdPartyProduct.QQ -> 7
            ThirdPartyProduct.WECHAT -> 6
            else -> Auth.loginType
        }
    }

    /** The login way stored with the account of uid, 0 for another uid. */
    override fun getLoginType(uid: Long): Int {
        val account = IdGenerator.currentAccount()
        // Example: if the current account's userId is 42, uid 43 gives 0, while uid 42 gives that
        // account's loginWay.
        return if (account.userId == uid) account.loginWay else 0
    }

    override fun toConfirmInfoActivity(activity: Activity, userInfo: GirgirUser.UserInfo, phoneNumber: String, loginType: Int) {
        // The screen is started by class name. uno comes from the current IdGenerator account, not
        // from userInfo, and a null nickname or avatar is sent as an empty string.
        val intent = Intent().setClassName(activity, CONFIRM_INFO_ACTIVITY)
        intent.putExtra("uid", userInfo.uid)
        intent.putExtra("uno", IdGenerator.currentAccount().uno)
        intent.putExtra("nickname", userInfo.nickName ?: "")
        intent.putExtra("headUrl", userInfo.avatarUrl ?: "")
        intent.putExtra("phoneNumber", phoneNumber)
        intent.putExtra("loginType", loginType)
        activity.startActivity(intent)
    }

    /** Signs out the current (guest) account and opens the login screen for a phone login. */
    override fun switchMobileOrGuestLoginType(activity: Activity) {
        // The login screen therefore opens with back press hidden, unless it is already marked
        // present.
        logout(activity)
    }

    override fun doRiskCheckHf(uid: Long, scene: String, show: Boolean) {
        LogUtil.info(TAG, "doRiskCheckHf uid:$uid scene:$scene")
        // Does nothing when Auth.risk is null; show is passed on as 1 or 0.
        Auth.risk?.doRiskCheck("girgir", scene, 10_000L, null, if (show) 1 else 0)
    }

    companion object {
        private const val TAG = "LoginServiceImpl"

        /** The registration info screen a new user fills in after the first login. */
        const val CONFIRM_INFO_ACTIVITY = "com.dorvarex.girgir.login.activity.ConfirmInfoActivity"
    }
}
