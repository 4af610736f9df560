/*
 * Passes the result of a WeChat upload to a required lambda: null on a transport failure, the full
 * response otherwise. On success it also shows the server's message as a short toast whenever that
 * message is non-empty, whatever the code.
 */
package com.dorvarex.girgir.repository

import android.text.TextUtils

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.service.request.GirGirRpcService

import app.log.LogFacade

import tv.athena.service.api.ServiceFailResult

import rpc.ServiceResponse

class UploadUserWeChatCallback(private val callback: (GirgirUser.UploadUserWeChatResp?) -> Unit) : GirGirRpcService.CallBack<GirgirUser.UploadUserWeChatResp> {
    override fun get(): GirgirUser.UploadUserWeChatResp {
        return GirgirUser.UploadUserWeChatResp()
    }

    override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
        LogFacade.errorWithCause(UserRepository.tag,
            "uploadUserWeChat() onMessageFail: ", e)
        callback.invoke(null)
    }

    override fun onMessageSuccess(response: ServiceResponse<GirgirUser.UploadUserWeChatResp>) {
        val message = response.data

        LogFacade.info(UserRepository.tag,
            "uploadUserWeChat() onMessageSuccess message: $message")
        // All three branches pass the same response, so 2050, 0 and any other code reach the
        // caller alike, and the caller must read the code itself.
        when (message.code) {
            2050 -> callback.invoke(message)
            0     -> callback.invoke(message)
            else -> callback.invoke(message)
        }
        // The toast comes after the lambda returns and for any code, so a server error message is
        // shown too.
        if (!TextUtils.isEmpty(message.message)) {
            ToastUtils.showShortToast(message.message)
        }
    }

}
