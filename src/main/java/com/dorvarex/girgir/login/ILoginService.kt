/*
 * AccountServiceImpl reaches this contract through ServiceHub. It calls init with the app id of
 * the current environment, and calls login for both its login path and its phone-binding path.
 */
package com.dorvarex.girgir.login

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.girgir.proto.nano.GirgirUser
import tv.athena.thirdparty.api.ThirdPartyProduct

/**
 * Login entry of the app: sign-in SDK setup, the login screen, logout and kick-out.
 */
interface ILoginService {

    /** Sets up the sign-in SDK (Auth) with the service app id. */
    fun init(appId: Long)

    /** Opens the login screen. */
    fun login(context: Context?, hideBackPress: Boolean = false)

    fun showLogin(context: Context?)

    /**
     * Takes a nullable Activity, like login and showLogin take a nullable Context.
     */
    fun showLoginDialog(activity: Activity?)

    val isLogin: Boolean

    fun logout(context: Context?)

    /**
     * Observes a Boolean kick-out signal tied to owner's lifecycle.
     */
    fun observeKickOutLiveData(owner: LifecycleOwner, observer: Observer<Boolean>)

    fun consumeKickOutEvent()

    fun showKickOutDialog(activity: FragmentActivity, title: String, content: String, confirm: String)

    fun setLoginActExistStatus(exist: Boolean)

    fun setConfirmActivityExistStatus(exist: Boolean)

    fun isConfirmActivityClass(activity: Activity): Boolean

    /**
     * getLoginType has two overloads: one takes a nullable third-party product, the other takes a
     * user id.
     */
    fun getLoginType(product: ThirdPartyProduct?): Int

    fun getLoginType(uid: Long): Int

    fun toConfirmInfoActivity(activity: Activity, userInfo: GirgirUser.UserInfo, phoneNumber: String, loginType: Int)

    fun switchMobileOrGuestLoginType(activity: Activity)

    fun doRiskCheckHf(uid: Long, scene: String, show: Boolean)

    /**
     * Each kind carries a fixed int in value, from 0 for None up to 4 for ResetPassword.
     */
    enum class KickOutType(val value: Int) {
        None(0),
        MultiLogin(1),
        AccountCancel(2),
        Prohibition(3),
        ResetPassword(4)
    }
}
