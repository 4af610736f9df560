package com.dorvarex.girgir.login.util

import kotlinx.coroutines.Deferred

/**
 * HTTP call that binds the one-key phone number (operator token) to the signed-in account.
 */
interface IBindPhoneHttpService {

    fun bindPhone(
        url: String,
        appId: String,
        accountId: Long,
        c: String,
        encryptType: String,
        loginAccessToken: String,
        appKey: String,
        timeStamp: Long,
        clientType: String,
        signature: String
    ): Deferred<BindPhoneResult?>?

    /** rescode 0: bound; 1: the number belongs to another account; other: failed. */
    class BindPhoneResult(val rescode: Int, val resmsg: String?)
}
