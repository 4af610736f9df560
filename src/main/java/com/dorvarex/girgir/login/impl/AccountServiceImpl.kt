package com.dorvarex.girgir.login.impl

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.env.EnvManager
import auth.UserSession
import axis.ServiceHub
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.im.IIMChatService
import com.duowan.voice.zeus.LiveSdkInit
import com.dorvarex.girgir.login.BuildConfig
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.login.util.OneKeyManager
import com.dorvarex.girgir.service.IRPCService
import com.syroren.im.HMR
import com.norvino.zenlara.ZenlaRaSdk
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IAccountService::class)
class AccountServiceImpl : IAccountService {

    /**
     * Runs once privacy consent is given: opens the RPC channel (which the start leaves closed
     * without consent, SyncLaunchTaskMain.initService), sets up the sign-in SDK, the live platform client
     * (AsyncLaunchTaskMain.initLogin, likewise) and the one-key login SDK;
     * once a user is signed in (the main page calls this again), starts chat where its IM session is not
     * open (the start leaves it unset without consent, SyncLaunchTaskMain.initChat), and reopens a session
     * left open by another account with the signed-in uid.
     */
    override fun init() {
        ServiceHub.getService(IRPCService::class.java)?.initService()
        ServiceHub.getService(ILoginService::class.java)?.init(appId())
        LiveSdkInit.init()
        OneKeyManager.initJVerification()
        if (UserSession.getUid() > 0 && HMR.getState() != HMR.State.Opened) {
            ServiceHub.getService(IIMChatService::class.java)?.initGroupChat()
        } else if (UserSession.getUid() > 0 && HMR.getCurrentUser().id != UserSession.getUid()) {
            ZenlaRaSdk.onAppLogin(UserSession.getUid(), "cn", "")
        }
    }

    override fun login(activity: FragmentActivity) {
        ServiceHub.getService(ILoginService::class.java)?.login(activity)
    }

    /** The phone login page, for binding a phone number when one-key binding is not possible. */
    override fun openLogin(activity: FragmentActivity, requestCode: Int) {
        ServiceHub.getService(ILoginService::class.java)?.login(activity)
    }

    override fun oneKeyBind(activity: FragmentActivity, requestCode: Int, skip: Int, isFromRegister: Boolean): Boolean {
        if (!OneKeyManager.isOneKeyEnable()) {
            return false
        }
        OneKeyManager.oneKeyBindPhone(activity, requestCode)
        return true
    }

    override fun bindPhone(activity: Activity, requestCode: Int) {
        if (activity is FragmentActivity) {
            openLogin(activity, requestCode)
        }
    }

    override fun getWxAppId(): String = WX_APP_ID

    private fun appId(): Long {
        return when (EnvManager.getEnv()) {
            Env.TEST -> BuildConfig.service_appid_test
            Env.DEV -> BuildConfig.service_appid_dev
            else -> BuildConfig.service_appid_product
        }.toLong()
    }

    companion object {
        const val WX_APP_ID = "wx0000000000000000"
    }
}
