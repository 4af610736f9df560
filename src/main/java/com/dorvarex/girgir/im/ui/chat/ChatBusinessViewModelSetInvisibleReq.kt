/*
 * Requests an invisible-status change and publishes it only when the request succeeds.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.impl.InvisibleManager

internal suspend fun ChatBusinessViewModel.setInvisibleReq(targetUid: Long, status: Int) {
    val suc = InvisibleManager.setInvisible(targetUid, status)
    if(suc) {
        // Status 1 maps to true, anything else to false.
        invisibleLiveData.value = status == 1
    }
}
