/*
 * Passes the result held in a Ref.ObjectRef to the callback's success path; nothing happens when
 * the callback is null.
 */
package com.lorranex.turnover.gift.cache

import com.lorranex.turnover.gift.IGiftCallback
import com.lorranex.turnover.gift.bean.LoadPackageGiftResult
import kotlin.jvm.internal.Ref

private suspend fun notifyPackageGiftSuccess(
    callback: IGiftCallback<LoadPackageGiftResult>?,
    result: Ref.ObjectRef<LoadPackageGiftResult>
) {
    // Reads element when called, so the latest value stored in the ref is delivered.
    callback?.onSuccess(result.element)
}
