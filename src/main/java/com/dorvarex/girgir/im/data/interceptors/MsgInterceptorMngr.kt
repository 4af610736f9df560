package com.dorvarex.girgir.im.data.interceptors

import com.dorvarex.girgir.im.data.entity.Msg
import com.syroren.im.Error

/**
 * Gate of outgoing messages before they are stored and sent. No interceptor is installed in this
 * app, so every message goes on; failCallback is what a stop would answer.
 */
object MsgInterceptorMngr {

    fun tryIntercept(
        msg: Msg,
        isRemote: Boolean?,
        failCallback: ((error: Error, msg: Msg?) -> Unit)?,
        proceed: () -> Unit
    ) {
        proceed()
    }
}
