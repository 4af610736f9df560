/*
 * Events that `Auth` forwards: login success, failure, cancel, interception, verification-code
 * results and credit-login success; `bindDefault` has an empty default.
 */
package com.dorvarex.girgir.framework.auth

import auth.Account

/**
 * @title Auth监听器
 */
interface IAuthListener {
    fun onLoginSuccess(account: Account)

    fun bindDefault() {

    }

    fun onLoginFailed(result: AuthFailResult)
    fun onLoginCancel()

    /**
     * 拦截登陆[业务登录]
     */
    fun onLoginInterceptor(result: Account)

    fun onRequestVerificationCodeRes(failResult: AuthFailResult)

    fun onUdbCreditLoginSuccess()
}
