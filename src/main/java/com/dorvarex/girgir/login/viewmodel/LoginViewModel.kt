package com.dorvarex.girgir.login.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import auth.Account
import axis.ServiceHub
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.auth.AuthFailResult
import com.dorvarex.girgir.framework.auth.IAuthListener
import com.dorvarex.girgir.login.IPhoneCodeModel
import com.dorvarex.girgir.login.util.InputValidator
import com.dorvarex.girgir.login.util.LastLoginStore
import com.dorvarex.girgir.login.util.LoginReportData
import com.dorvarex.girgir.repository.UserRepository
import com.girgir.proto.nano.GirgirUser
import log.LogUtil
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.ThirdPartyProduct

/**
 * State of the login screen: starts each kind of login through Auth and turns its answer into
 * the next screen (home, or ConfirmInfo for a new user) or an error shown on the page.
 */
class LoginViewModel : ViewModel(), IAuthListener {

    enum class LoginFrom { PHONE, PASSWORD, ONE_KEY, THIRD_PART }

    /** What the snackbar shows: a type and its format arguments. */
    class SnackbarInfo(val type: Int, vararg val args: Any)

    val jumpHome = MutableLiveData<Boolean>()
    val navigateToConfirmInfo = MutableLiveData<Boolean>()
    val authFailResult = MutableLiveData<AuthFailResult?>()
    val snackbarInfo = MutableLiveData<SnackbarInfo?>()
    val loadingState = MutableLiveData<Boolean?>()

    /** Error shown on the page: a state number and an optional message. 0 is no error. */
    val errorState = MutableLiveData<Pair<Int, String?>>()

    /** True once an SMS code was sent; false when sending failed. */
    val smsCodeSent = MutableLiveData<Boolean>()

    var userInfo: GirgirUser.UserInfo? = null
    var phoneNumber: String = ""
    var currentProduct: ThirdPartyProduct = ThirdPartyProduct.MOBILE
    var loginFrom: LoginFrom = LoginFrom.PHONE

    init {
        Auth.setEventListener(this, false)
    }

    override fun onCleared() {
        Auth.removeEventListener(this)
        super.onCleared()
    }

    fun setErrorState(state: Int, message: String? = null) {
        errorState.value = Pair(state, message)
    }

    fun resetLoginState() {
        errorState.value = Pair(0, null)
        authFailResult.value = null
        loadingState.value = false
    }

    /** A new intent brings the page back: listen again and clear an earlier error. */
    fun initNewIntent() {
        Auth.setEventListener(this, false)
        resetLoginState()
    }

    /**
     * Asks for an SMS code. The number is checked first; a wrong number sets error state 1 and
     * sends nothing.
     */
    fun requestSmsCode(areaCode: Int, phone: String): Boolean {
        if (!InputValidator.isPhoneNumber(phone)) {
            setErrorState(1)
            return false
        }
        phoneNumber = phone
        ServiceHub.getService(IPhoneCodeModel::class.java)?.requestSmsCode(areaCode, phone)
        return true
    }

    /**
     * Logs in with the phone number and the SMS code. A wrong number sets error state 1, a code of
     * the wrong form error state 2; neither reaches the sign-in SDK.
     */
    fun loginBySms(areaCode: Int, phone: String, smsCode: String): Boolean {
        if (!InputValidator.isPhoneNumber(phone)) {
            setErrorState(1)
            return false
        }
        if (!InputValidator.isSmsCodeLength(smsCode)) {
            setErrorState(2)
            return false
        }
        phoneNumber = phone
        loginFrom = LoginFrom.PHONE
        currentProduct = ThirdPartyProduct.MOBILE
        loadingState.value = true
        Auth.loginWithSms(areaCode, phone, smsCode, "")
        return true
    }

    /** Logs in with account and password; a password of the wrong length sets error state 4. */
    fun loginByPassword(account: String, password: String): Boolean {
        if (!InputValidator.isPasswordLength(password)) {
            setErrorState(4)
            return false
        }
        phoneNumber = account
        loginFrom = LoginFrom.PASSWORD
        currentProduct = ThirdPartyProduct.MOBILE
        loadingState.postValue(true)
        Auth.loginWithPassword(account, password)
        return true
    }

    /** One-key login: the operator token is handed to the sign-in SDK as a channel login. */
    fun loginByToken(token: String) {
        loginFrom = LoginFrom.ONE_KEY
        currentProduct = ThirdPartyProduct.MOBILE
        loadingState.postValue(true)
        Auth.loginWithChannel("jiguang", token, 0, "", "", "")
    }

    fun loginThirdParty(activity: AeFragmentActivity, product: ThirdPartyProduct) {
        loginFrom = LoginFrom.THIRD_PART
        currentProduct = product
        Auth.loginThirdParty(activity, product, "")
    }

    override fun onLoginSuccess(account: Account) {
        LogUtil.info(TAG, "onLoginSuccess uid:${account.userId} newUser:${account.isNewUser}")
        loadingState.postValue(false)
        val info = GirgirUser.UserInfo()
        info.uid = account.userId
        userInfo = info
        LastLoginStore.save(LoginReportData.loginWay, "")
        // A new user fills in the registration info first; everyone else goes home.
        if (account.isNewUser) {
            // The form offers random avatars first: they are fetched before it opens.
            UserRepository.fetchRandomAvatarInfo { navigateToConfirmInfo.postValue(true) }
        } else {
            jumpHome.postValue(true)
        }
    }

    override fun onLoginFailed(result: AuthFailResult) {
        LogUtil.info(TAG, "onLoginFailed $result")
        loadingState.postValue(false)
        authFailResult.postValue(result)
    }

    override fun onLoginCancel() {
        loadingState.postValue(false)
    }

    override fun onLoginInterceptor(result: Account) {
        onLoginSuccess(result)
    }

    override fun onRequestVerificationCodeRes(failResult: AuthFailResult) {
        val sent = failResult.failType == AuthFailResult.FailType.SUCCESS
        smsCodeSent.postValue(sent)
        if (!sent) {
            authFailResult.postValue(failResult)
        }
    }

    override fun onUdbCreditLoginSuccess() {
    }

    companion object {
        private const val TAG = "LoginViewModel"
    }
}
