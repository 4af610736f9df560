/*
 * Asks the sign-in SDK, through Auth.loginWithPhoneCode, to send an SMS code to the given area
 * code and number.
 */
package com.dorvarex.girgir.login.impl

import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.login.IPhoneCodeModel
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IPhoneCodeModel::class)
class PhoneCodeModelImpl : IPhoneCodeModel {
    override fun requestSmsCode(areaCode: Int, phoneNum: String) {
        Auth.loginWithPhoneCode(areaCode, phoneNum, "")
    }
}
