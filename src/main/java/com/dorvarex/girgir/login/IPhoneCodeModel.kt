package com.dorvarex.girgir.login

/**
 * Sends the SMS code for a phone login; the answer comes to the Auth listener.
 */
interface IPhoneCodeModel {
    fun requestSmsCode(areaCode: Int, phoneNum: String)
}
