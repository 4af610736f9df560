package com.dorvarex.girgir.login

import android.app.Activity
import androidx.fragment.app.FragmentActivity

/**
 * Account features outside the login screen: SDK init after consent, phone binding.
 */
interface IAccountService {

    fun init()

    fun login(activity: FragmentActivity)

    fun openLogin(activity: FragmentActivity, requestCode: Int)

    /** One-key phone binding; false when it could not start. */
    fun oneKeyBind(activity: FragmentActivity, requestCode: Int = 0, skip: Int = 0, isFromRegister: Boolean = false): Boolean

    fun bindPhone(activity: Activity, requestCode: Int)

    fun getWxAppId(): String
}
