/*
 * Turns a revoke request's result into the caller's optional callbacks. It logs each outcome under
 * the data source's tag and hands back the original Msg.
 */
package com.dorvarex.girgir.im.data.remote

import com.dorvarex.girgir.im.data.entity.Msg
import com.syroren.im.Error
import com.syroren.im.HMR
import app.log.LogFacade

internal class RevokeCompletion(
    private val source: IMRemoteDataSource,
    private val sucessCallback: ((msg: Msg) -> Unit)?,
    private val msg: Msg,
    private val failCallback: ((err: Error, msg: Msg) -> Unit)?
) : HMR.Completion {
    override fun onFailed(err: Error) {
        LogFacade.info(source.TAG, "onRevokeErr $err")
        // Both callbacks are nullable; when one is null, that outcome is only logged.
        failCallback?.invoke(err, msg)
    }

    override fun onSuccess() {
        LogFacade.info(source.TAG, "onRevokeSuc")
        sucessCallback?.invoke(msg)
    }
}
